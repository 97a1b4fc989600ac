/*
 * Hosts the home screen, a WebView that keeps only Drive and googleusercontent addresses inside
 * itself, with buttons that open the saved-file list or send a paper request by email. The
 * WebChromeClient progress callback tracks navigation. Once a page passes 50 percent, it appends
 * the page's original URL to the static previous list, counts navigations, and shows a loaded
 * interstitial when the count is a multiple of four. onBackPressed walks that same list backwards,
 * and onCreate reloads its last entry, so the history outlives a finish and restart of this
 * activity in the same process. A finished page whose URL contains "download" is handed to the
 * download activity.
 */
package com.privanor.mppolice;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

public class mainPage extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Static, so the history survives this activity being finished and started again, for example
     * when pdfList sends the user back. Each entry is an original URL recorded by
     * onProgressChanged, and consecutive duplicates are collapsed.
     */
    static List<String> previous = new ArrayList<String>();
    private WebView mWebview;
    private LinearLayout textLayout;
    private ProgressBar progressBar;
    /**
     * Original URL of the page being loaded, refreshed on each progress callback above 50 percent.
     * It can be null before the first page commits.
     */
    private String currentUrl;
    /**
     * Start page taken from the url string resource. When currentUrl equals it, the header text
     * and both buttons are shown; otherwise they are hidden.
     */
    private String homeUrl;
    Button requestButton;
    Button listButton;
    private String h = "";
    /**
     * Size of previous after the latest progress callback. lastPageCount holds the size from the
     * callback before it, and any difference between the two counts as one navigation in navCount.
     */
    int pageCount=0;
    int lastPageCount=0;
    /**
     * Back presses also raise this count, so they count toward the interstitial.
     */
    int navCount=0;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;

    /**
     * Collects whichever of the two storage permissions is not yet granted and asks for only those
     * in one request, using pdfList's request code. If both are already granted, no request is
     * made.
     */
    private void checkAndRequestPermissions() {
        //the function returns 0 if the permisson is granted else returns -1
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    pdfList.REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w2);
        // Starts the storage permission check through PermissionTask. The empty string argument is
        // not read.
        new PermissionTask().execute("");

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        String appName=getApplicationInfo().loadLabel(getPackageManager()).toString();
        // Cuts the label to at most 11 characters. A 20-character label keeps indices 0 to 10, and
        // a 7-character label is kept whole.
        if(appName.length() >=11)
            appName=appName.substring(0,11);

        mTracker.setScreenName(appName+" mainPage");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mWebview = (WebView) findViewById(R.id.webview);
        mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
        // Pages loaded after this call can reach the interface object under the name androidm.
        mWebview.addJavascriptInterface(new MyJavaScriptInterface(), "androidm");
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

// Create an ad.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.in_ad_unit_id));
        // Each time the interstitial is closed, a new one is requested, so isLoaded can be true at
        // the next multiple of four.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time navCount reaches four.
        requestNewInterstitial();
        textLayout = (LinearLayout) findViewById(R.id.TextView01);
        setTitle("Past Year Papers");
        requestButton = (Button) findViewById(R.id.button6);
        listButton = (Button) findViewById(R.id.button);
        listButton.setVisibility(View.VISIBLE);
        listButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /* Create an Intent that will start the Menu-Activity. */
                        Intent mainIntent = new Intent(mainPage.this,pdfList.class);
                        mainPage.this.startActivity(mainIntent);
                        // Finishes this activity after opening the list. pdfList's back handler
                        // starts a fresh mainPage, which resumes from the last entry in previous.
                        mainPage.this.finish();}
                });
        requestButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String appName=getApplicationInfo().loadLabel(getPackageManager()).toString();
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        // The body names the app by its full label, which is not truncated here.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[] { "requests@mail.example" });
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Requesting Paper");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "Requested from: "+appName+"\n Which papers you need:");
                        // If starting the chooser throws ActivityNotFoundException, a toast is
                        // shown instead.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                        } catch (android.content.ActivityNotFoundException ex) {
                            Toast.makeText(mainPage.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {

                // only Drive and Google content pages are loaded inside the WebView
                if(url.toLowerCase().startsWith("https://drive") || url.toLowerCase().contains("googleusercontent"))
                {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("Listeners",url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("Listenerf",url);
                // Any finished page whose URL contains download anywhere, including the query,
                // starts the download activity with the URL under the epuzzle key. The WebView
                // stays on that page.
                if(url.contains("download"))
                {  Log.i("Listenerf",url);
                    Intent mainIntent = new Intent(mainPage.this,download.class);
                    mainIntent.putExtra("epuzzle", url);
                    startActivity(mainIntent);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Replaces the failed page with a bundled error page from the assets.
                view.loadUrl("file:///android_asset/custom_url_error.html");
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setBackgroundColor(Color.BLACK);
        homeUrl=getResources().getString(R.string.url);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                // At or below 50 percent, only the loading text is set. Above it, the bookkeeping
                // runs, and it can run several times for one page because each later progress step
                // triggers it again.
                if (progress > 50) {

                    // getOriginalUrl gives the URL first requested for this page, before any
                    // redirects.
                    currentUrl = mWebview.getOriginalUrl();
                    URLUtil.guessFileName(currentUrl, "c", "d");

                    lastPageCount=pageCount;
                    if(currentUrl!=null)
                        Log.i("dd",currentUrl);

                    // Adds the URL only when it differs from the last entry. Callbacks at 60, 80
                    // and 100 percent for one page therefore leave a single entry.
                    if(currentUrl != null && (previous.isEmpty() || !(previous.get(previous.size() - 1)).equals(currentUrl))) {
                        previous.add(currentUrl);
                    }
                    pageCount=previous.size();
                    // Counts only when the list size changed since the previous callback. Growing
                    // from 2 to 3 adds one. After a back press shrinks the list from 3 to 2, the
                    // next callback sees 2 against 3 and counts again.
                    if(pageCount!=lastPageCount)
                        navCount++;
                    // show an interstitial on every fourth navigation
                    if(navCount>0 && navCount%4==0)
                    {
                        // The condition stays true on later callbacks of the same page until
                        // navCount moves on. If no ad is loaded, nothing is shown.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    if(currentUrl != null) {

                        // Exact string comparison, so the home URL with any extra query or
                        // trailing slash counts as another page.
                        if (currentUrl.equals(homeUrl)) {
                            textLayout.setVisibility(View.VISIBLE);
                            requestButton.setVisibility(View.VISIBLE);
                            listButton.setVisibility(View.VISIBLE);
                        } else {
                            textLayout.setVisibility(View.INVISIBLE);
                            requestButton.setVisibility(View.INVISIBLE);
                            listButton.setVisibility(View.INVISIBLE);
                        }
                    }

                    requestButton.setText("Request Other Papers-Select Gmail");
                } else
                    requestButton.setText("Loading...Don't Panic You Have Plenty of Time Remaining");
            }
        });




        // Reopening the activity resumes at the last recorded page rather than at home, because
        // previous is static.
        if (previous.size() > 0) {
            mWebview.loadUrl(previous.get(previous.size() - 1));

        } else {

            mWebview.loadUrl(homeUrl);
        }
    }

    /**
     * Back loads the second-to-last entry in previous and drops the last one. With fewer than two
     * entries, it shows a dialog whose buttons open the store listing or finish the activity. Any
     * exception thrown here is logged with the list size and not rethrown.
     */
    @Override public void onBackPressed() {
        try {
            navCount++;
            int psize = previous.size();

            if (psize >= 2) {

                // Loads the earlier page before removing the current one. With A, B and C in the
                // list, it loads B and leaves A and B, and the next progress callback finds B
                // already last and does not add it again.
                mWebview.loadUrl(previous.get(psize - 2));
                previous.remove(psize - 1);

            } else {
                AlertDialog.Builder alertDialogBuilder;
                // Below Honeycomb, the builder takes no theme. From Honeycomb on, it uses the
                // device-default light dialog theme.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    alertDialogBuilder = new AlertDialog.Builder(this);
                else
                    alertDialogBuilder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog);

                alertDialogBuilder.setTitle("RATE US");
                alertDialogBuilder.setMessage("Please Rate the App On Playstore.It Would Take Only Few Seconds");

                alertDialogBuilder.setNegativeButton("RATE US",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Store listing address built from this app's package name.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName()));
                        startActivity(intent);
                        Toast.makeText(mainPage.this, "Thank you for your Rating", Toast.LENGTH_SHORT).show();

                    }
                });

                alertDialogBuilder.setPositiveButton("QUIT",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mainPage.this.finish();
                    }
                });

                alertDialogBuilder.show();
            }
            Log.d("bbjbjk", "hjhj");
        }catch(Exception e){
            Log.i(previous.size()+"", "onBackPressed");
        }
    }

    /**
     * Loads a fresh interstitial with an empty request. It is called at start-up and after each
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Object exposed to page scripts as androidm. onUrlChange only logs the string it receives.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        public void onUrlChange(String string) {
            Log.i("hydrated", "onUrlChange"+string);
        }


    }
    /**
     * Runs checkAndRequestPermissions from doInBackground. The other callbacks are empty, and the
     * result is always null.
     */
    private class PermissionTask extends AsyncTask<String, Integer, String> {

        private Context context;

        @Override

        protected void onPreExecute() {

            //this method will be running on UI thread

        }

        @Override

        protected String doInBackground(String... params) {
            checkAndRequestPermissions();

            return null;

        }

        @Override

        protected void onProgressUpdate(Integer... progress) {

            //this method will be running on UI thread

        }

        @Override

        protected void onPostExecute(String result) {

        }

    }


}
