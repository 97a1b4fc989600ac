/*
 * Robolectric tests that drive the app through its activities. launch starts the launcher activity
 * named in the manifest, and follow starts whichever activity the previous one requested. Other
 * helpers read WebView state, log messages and list rows. Analytics and ad behaviour is checked
 * through the messages logged under the "Tracker", "AdView" and "InterstitialAd" tags. The
 * download test serves files from a local HttpServer. All tests share the ".MyDirName" folder and
 * the static mainPage.previous history, which setUp clears.
 */
package com.privanor.mppolice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The page the tests expect mainPage to load first when its history is empty.
     */
    private static final String HOME = "https://drive.google.com/drive/folders/past-year-papers";
    /**
     * A minimal PDF text with two page objects. ShadowPdfRenderer counts "/Type /Page" not
     * followed by a letter, so the "/Pages" object is skipped and the count is 2.
     */
    private static final String TWO_PAGES = "%PDF-1.4\n"
            + "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private File folder;

    @Before
    public void setUp() {
        // Each AsyncTask runs its background step at once; its result still waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mainPage.previous.clear();
        // The same folder path that download and pdfView build.
        folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("") + "/.MyDirName/");
        folder.mkdirs();
    }

    /** Starts the launcher activity that the manifest names, as Android does. */
    private mainPage launch() throws Exception {
        // Resolved from the manifest, so the test follows whichever activity is declared as
        // launcher.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privanor.mppolice");
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mainPage page = (mainPage) Robolectric.buildActivity(launcher, intent).setup().get();
        // the storage permission request goes out as an activity of its own
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivity().getAction());
        return page;
    }

    /** Starts the activity that {@code from} asked for last, checking that it is {@code next}. */
    private <T extends Activity> T follow(Activity from, Class<T> next) {
        // getNextStartedActivity removes the intent it returns, so each call to follow consumes
        // one start request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(next, intent).setup().get();
        // Because setUp runs background steps at once, idling here also delivers onPostExecute; a
        // downloaded file is therefore complete when follow returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView web(mainPage page) {
        return page.findViewById(R.id.webview);
    }

    private static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Creates any subfolder in the name, such as "term".
     */
    private void write(String name, String text) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private pdfList openList() throws Exception {
        mainPage page = launch();
        page.findViewById(R.id.button).performClick();
        assertTrue(page.isFinishing());
        pdfList list = follow(page, pdfList.class);
        // Makes the ListView build its row views, so getChildAt and item clicks can find them.
        shadowOf((ListView) list.findViewById(R.id.mainListView)).populateItems();
        return list;
    }

    private static TextView tapRow(pdfList list, String name) {
        ListView rows = list.findViewById(R.id.mainListView);
        int position = shadowOf(rows).findIndexOfItemContainingText(name);
        shadowOf(rows).performItemClick(position);
        // A child index equals the adapter position only while the list is not scrolled.
        return (TextView) rows.getChildAt(position);
    }

    private static Set<String> rows(pdfList list) {
        ListView rows = list.findViewById(R.id.mainListView);
        Set<String> names = new HashSet<>();
        // Reads the adapter rather than the views, so rows scrolled off screen are included.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add((String) rows.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void startLoadsHomeAsksForStorageAndReports() throws Exception {
        mainPage page = launch();

        assertEquals("Past Year Papers", page.getTitle().toString());
        assertEquals(HOME, shadowOf(web(page)).getLastLoadedUrl());
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // Exactly one screen view is logged, under the screen name set just before it.
        assertEquals(Arrays.asList("screenview MP Police P mainPage"), logged("Tracker"));
        assertEquals(Arrays.asList("loadAd"), logged("AdView"));
        assertTrue(logged("InterstitialAd").contains("loadAd"));

        // With a non-empty history, launching loads the last entry instead of the home page.
        mainPage.previous.add(HOME + "/paper");
        assertEquals(HOME + "/paper", shadowOf(web(launch())).getLastLoadedUrl());
    }

    @Test
    public void progressSetsButtonHistoryAndHomeControls() throws Exception {
        mainPage page = launch();
        WebView web = web(page);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Button request = page.findViewById(R.id.button6);

        chrome.onProgressChanged(web, 30);
        assertEquals(30, ((ProgressBar) page.findViewById(R.id.progressBar2)).getProgress());
        assertTrue(request.getText().toString().startsWith("Loading..."));

        chrome.onProgressChanged(web, 80);
        // Progress at 80 and then 100 for the same page leaves a single history entry, so a page
        // already last in history is not added again.
        chrome.onProgressChanged(web, 100);
        assertEquals("Request Other Papers-Select Gmail", request.getText().toString());
        assertEquals(Arrays.asList(HOME), mainPage.previous);
        assertEquals(View.VISIBLE, page.findViewById(R.id.button).getVisibility());

        web.loadUrl(HOME + "/");
        chrome.onProgressChanged(web, 80);
        assertEquals(Arrays.asList(HOME, HOME + "/"), mainPage.previous);
        // On any page other than the home page, the text and the list button are hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.TextView01).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void onlyDrivePagesLoadInside() throws Exception {
        mainPage page = launch();
        WebViewClient client = shadowOf(web(page)).getWebViewClient();

        // False keeps the load inside the WebView; true hands the URL off.
        assertFalse(client.shouldOverrideUrlLoading(web(page), "https://drive.google.com/file/d/1/view"));
        assertFalse(client.shouldOverrideUrlLoading(web(page), "https://doc-0s-docs.googleusercontent.com/x"));
        assertTrue(client.shouldOverrideUrlLoading(web(page), "https://www.example.com/drive"));
        assertTrue(client.shouldOverrideUrlLoading(web(page), "tel:100"));
    }

    @Test
    public void loadErrorShowsBundledPage() throws Exception {
        mainPage page = launch();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        shadowOf(web(page)).getWebViewClient().onReceivedError(web(page), -2, "offline", HOME);

        assertEquals("file:///android_asset/custom_url_error.html", shadowOf(web(page)).getLastLoadedUrl());
        // Checks that the bundled error page exists and has content: read returns its first byte.
        assertTrue(page.getAssets().open("custom_url_error.html").read() > 0);
    }

    @Test
    public void backGoesToPreviousPageOrAsksForRating() throws Exception {
        mainPage page = launch();
        // Back pops the last entry and loads the one before it.
        mainPage.previous.addAll(Arrays.asList(HOME, HOME + "/a"));
        page.onBackPressed();
        assertEquals(HOME, shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(Arrays.asList(HOME), mainPage.previous);

        // With one entry left, back asks for a rating instead.
        page.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("RATE US", shadowOf(dialog).getTitle().toString());
        // The negative button opens the store page and thanks the user but keeps the activity; the
        // positive button, checked below, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.privanor.mppolice",
                store.getDataString());
        assertEquals("Thank you for your Rating", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        page.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void everyFourthNavigationShowsTheInterstitial() throws Exception {
        mainPage page = launch();
        WebView web = web(page);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Three navigations, each reaching progress 80, must not show the interstitial.
        for (int i = 1; i <= 3; i++) {
            web.loadUrl(HOME + "/" + i);
            chrome.onProgressChanged(web, 80);
        }
        assertFalse(logged("InterstitialAd").contains("show"));

        web.loadUrl(HOME + "/4");
        chrome.onProgressChanged(web, 80);
        List<String> ads = logged("InterstitialAd");
        // The first "show" is the second-to-last message, and a fresh "loadAd" follows it.
        assertEquals(ads.size() - 2, ads.indexOf("show"));
        assertEquals("loadAd", ads.get(ads.size() - 1));
    }

    @Test
    public void requestButtonMailsOrTellsThereIsNoMailApp() throws Exception {
        mainPage page = launch();
        page.findViewById(R.id.button6).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Checks the single recipient, subject and body of the mail intent wrapped in the chooser.
        assertArrayEquals(new String[] {"requests@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Requesting Paper", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("MP Police Papers"));

        // From here, startActivity throws ActivityNotFoundException when no activity resolves the
        // intent, which sends the click down the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        page.findViewById(R.id.button6).performClick();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheServedFileUnderItsHeaderNameOrTellsOfFailure() throws Exception {
        byte[] body = TWO_PAGES.getBytes(StandardCharsets.ISO_8859_1);
        // Port 0 picks a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/uc", exchange -> {
            // A query containing "missing" gets a 404 with no body (length -1).
            if (exchange.getRequestURI().getQuery().contains("missing")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", "application/pdf");
                // The URL path carries no file name, so download must take it from this header.
                exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"paper.pdf\"");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/uc?export=download&id=";
            mainPage page = launch();
            // Finishing a page load on a download URL makes mainPage start download with that URL.
            shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), base + "1");
            download fetch = follow(page, download.class);
            assertArrayEquals(body, Files.readAllBytes(new File(folder, "paper.pdf").toPath()));
            assertTrue(fetch.isFinishing());
            assertEquals(new HashSet<>(Arrays.asList("paper.pdf")), rows(follow(fetch, pdfList.class)));

            shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), base + "missing");
            fetch = follow(page, download.class);
            assertTrue(fetch.isFinishing());
            // A failed download opens no list.
            assertNull(shadowOf(fetch).getNextStartedActivity());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
            // Only paper.pdf remains: the failed fetch left no file behind.
            assertEquals(1, folder.list().length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void listShowsPdfsOfFolderAndSubfoldersAndMarksTheTappedRow() throws Exception {
        write("a.pdf", TWO_PAGES);
        write("term/b.pdf", TWO_PAGES);
        // A file in a subfolder is listed by its bare name, and the .txt file is left out.
        write("notes.txt", "not a paper");
        pdfList list = openList();
        assertEquals(new HashSet<>(Arrays.asList("a.pdf", "b.pdf")), rows(list));

        TextView first = tapRow(list, "a.pdf");
        assertEquals(Color.MAGENTA, ((ColorDrawable) first.getBackground()).getColor());
        TextView second = tapRow(list, "b.pdf");
        // Tapping another row turns the earlier one white again.
        assertEquals(Color.WHITE, ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.MAGENTA, ((ColorDrawable) second.getBackground()).getColor());

        list.onBackPressed();
        assertTrue(list.isFinishing());
        // Back from the list must open mainPage.
        follow(list, mainPage.class);
    }

    @Test
    public void openShowsEveryPageAfterTheInterstitialOrTheDelay() throws Exception {
        write("a.pdf", TWO_PAGES);
        pdfList list = openList();
        tapRow(list, "a.pdf");
        list.findViewById(R.id.o).performClick();
        // With an interstitial loaded, opening shows it first; its close then starts the viewer.
        assertTrue(logged("InterstitialAd").contains("show"));
        pdfView viewer = follow(list, pdfView.class);
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.pages)).getChildCount());
        viewer.onBackPressed();
        list = follow(viewer, pdfList.class);

        // with no interstitial loaded, the viewer opens 500 ms later
        shadowOf((ListView) list.findViewById(R.id.mainListView)).populateItems();
        tapRow(list, "a.pdf");
        // A new InterstitialAd never loaded, so isLoaded is false and the delayed path is taken.
        list.mInterstitialAd = new InterstitialAd(list);
        list.findViewById(R.id.o).performClick();
        // peek leaves the intent in place, which lets follow read it after the delay.
        assertNull(shadowOf(list).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        follow(list, pdfView.class);
    }

    @Test
    public void viewerTellsOfAFileItCannotOpen() {
        // No such file exists, so ParcelFileDescriptor.open throws FileNotFoundException, which is
        // an IOException.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pdfView.class).putExtra("epuzzle", "gone.pdf");
        pdfView viewer = Robolectric.buildActivity(pdfView.class, intent).setup().get();
        assertEquals("This paper could not be opened.", ShadowToast.getTextOfLatestToast());
        follow(viewer, pdfList.class);
    }

    @Test
    public void deleteRemovesTheSelectedFileAndListsTheRest() throws Exception {
        write("a.pdf", TWO_PAGES);
        Set<String> names = new HashSet<>();
        // Twenty extra files make the list taller than the screen, so it can scroll.
        for (int i = 0; i < 20; i++) {
            write("p" + i + ".pdf", TWO_PAGES);
            names.add("p" + i + ".pdf");
        }
        pdfList list = openList();
        tapRow(list, "a.pdf");
        list.findViewById(R.id.d).performClick();
        pdfDelete delete = follow(list, pdfDelete.class);

        assertFalse(new File(folder, "a.pdf").exists());
        list = follow(delete, pdfList.class);
        assertEquals(names, rows(list));

        // a scroll hands the tapped row's view on to another file; the tapped file is still the one deleted
        ListView rows = list.findViewById(R.id.mainListView);
        shadowOf(rows).performItemClick(0);
        TextView row = (TextView) rows.getChildAt(0);
        String tapped = row.getText().toString();
        // Scrolling by nearly a full height recycles row 0's view for another file, so the tapped
        // TextView now shows other text.
        rows.scrollListBy(rows.getHeight() - 1);
        assertNotEquals(tapped, row.getText().toString());
        list.findViewById(R.id.d).performClick();
        names.remove(tapped);
        // The deleted file is the one tapped, not the one the recycled view now shows.
        assertEquals(names, rows(follow(follow(list, pdfDelete.class), pdfList.class)));
    }
}
