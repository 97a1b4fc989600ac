/*
 * Lists the PDFs saved under .MyDirName in the app's external files folder and lets the user open
 * or delete one. onCreate creates the adapter and starts SearchPdfsTask. That task's background
 * step fills paths and the adapter in matching order through findPdfs; then onPostExecute attaches
 * the adapter and installs the row click handler. Tapping a row stores its relative path in
 * selectedName and binds the open and delete buttons. Open shows the interstitial if it is loaded,
 * and the interstitial's close handler launches pdfView; otherwise open launches pdfView half a
 * second later. Back always returns to mainPage.
 */
package com.privanor.mppolice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;

public class pdfList extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    File pdfDir;
    /**
     * Path of each found PDF relative to pdfDir, kept at the same index as its name in listAdapter
     * so one row position indexes both.
     */
    ArrayList<String> paths = new ArrayList<>();
    private ListView mainListView;
    ProgressDialog progressDialog;
    private ArrayAdapter<String> listAdapter;
    Handler handler;
    /**
     * Request code also used by mainPage when it asks for storage permissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private AdView mAdView;
    InterstitialAd mInterstitialAd;
    TextView selectedTextView;
    /**
     * Row highlighted by the previous tap, which the next tap resets to white.
     */
    TextView previousSelectedView;
    String selectedName;

    int check=0;
    /**
     * Walks the tree recursively and fills paths with each file's path below pdfDir and the adapter
     * with its bare name. Files with the same name in different subfolders appear twice. A missing
     * or unreadable directory is skipped.
     */
    void findPdfs(File root, ArrayList<String> paths) {
        File[] files = root == null ? null : root.listFiles();
        if (files == null)
            return;
        for (File f : files)
            if (f.isDirectory())
                findPdfs(f, paths);
            else if (f.getAbsolutePath().contains(".pdf")&& f.isFile()) {
                // Drops pdfDir's path and one separator. With pdfDir at /x/.MyDirName and a file
                // at /x/.MyDirName/a/b.pdf, the entry is a/b.pdf.
                paths.add(f.getPath().substring(pdfDir.getPath().length() + 1));
                listAdapter.add(f.getName());
            }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w5);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();

        String appName=getApplicationInfo().loadLabel(getPackageManager()).toString();
        if(appName.length() >=11)
            appName=appName.substring(0,11);

        mTracker.setScreenName(appName + " pdfList");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mainListView = (ListView) findViewById(R.id.mainListView);
        handler=new Handler();
        new mainPage();
// Create an ad.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.in_ad_unit_id));
        // Closing the ad loads another and opens pdfView for selectedName. This is how the open
        // button proceeds when an ad was shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                /* Create an Intent that will start the Menu-Activity. */
                Intent i = new Intent(pdfList.this,pdfView.class);
                i.putExtra("epuzzle",selectedName);
                startActivity(i);
                pdfList.this.finish();
            }
        });
        requestNewInterstitial();

        // The adapter must exist before the scan starts, because findPdfs adds to it.
        listAdapter=new ArrayAdapter<String>(this, R.layout.row);
        // App-specific external folder. If this is null, findPdfs returns at once and the list
        // stays empty.
        pdfDir=this.getExternalFilesDir(".MyDirName/");

        new SearchPdfsTask().execute("");

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Back starts a fresh mainPage, which reopens the last page in its static history, and
     * finishes this list.
     */
    @Override
    public void onBackPressed() {

        Log.i("pdfmenu","ddd");
        Intent mainIntent = new Intent(pdfList.this,mainPage.class);
        pdfList.this.startActivity(mainIntent);
        pdfList.this.finish();

    }
    private class SearchPdfsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            //show a progress dialog
            progressDialog = ProgressDialog.show(pdfList.this, "", "Searching all the pdf files...Kindly Wait", true);
        }

        @Override
        protected String doInBackground(String... params) {
            findPdfs(pdfDir, paths);
            return null;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            // The adapter is attached only after the scan ends, so the list appears complete at
            // once.
            mainListView.setAdapter( listAdapter );

            mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                    // highlight the tapped row and clear the previous highlight
                    selectedTextView = (TextView)( item.findViewById(R.id.rowTextView) );
                    // The position maps straight into paths because both were filled in the same
                    // order.
                    selectedName = paths.get(position);
                    selectedTextView.setBackgroundColor(Color.MAGENTA);
                    if(previousSelectedView!=null){
                        previousSelectedView.setBackgroundColor(Color.WHITE);
                    }
                    previousSelectedView=selectedTextView;
                    // The buttons get listeners only here, so before the first tap they have none
                    // from this class. Each tap replaces them, and they read the current
                    // selectedName when pressed.
                    Button openButton = (Button) findViewById(R.id.o);
                    Button deleteButton = (Button) findViewById(R.id.d);
                    openButton.setOnClickListener(
                            new Button.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                    else {
                                        // Without a loaded ad, the button is disabled and pdfView
                                        // opens 500 milliseconds later.
                                        v.setEnabled(false);
                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Intent i = new Intent(pdfList.this,pdfView.class);
                                                        i.putExtra("epuzzle",selectedName);
                                                        startActivity(i);
                                                        pdfList.this.finish();
                                                    }
                                                }, 500);
                                    }
                                }
                            });

                    deleteButton.setOnClickListener(
                            new Button.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The path below the folder is passed. pdfDelete rebuilds
                                    // the full path from it.
                                    Intent i = new Intent(pdfList.this,pdfDelete.class);
                                    i.putExtra("epuzzle",selectedName);
                                    startActivity(i);
                                    pdfList.this.finish();

                                }
                            });

                }
            });


        }
    }

}
