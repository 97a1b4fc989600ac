/*
 * Deletes one saved PDF and returns to the file list. onCreate builds the path from the epuzzle
 * extra under .MyDirName in the app's external files folder. The delete task removes the file off
 * the UI thread, and onPostExecute starts pdfList and finishes this activity.
 */
package com.privanor.mppolice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

public class pdfDelete extends AppCompatActivity {

    File file;
    String fileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w6);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        fileName= b.getString("epuzzle");
        // The extra is a path relative to the folder, possibly through subfolders, as pdfList
        // sends it.
        file = new File(this.getExternalFilesDir("") + "/.MyDirName/" + fileName);
        new delete().execute();

    }

    private class delete extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // pdfList is reopened whether or not the file existed or the delete succeeded.
            file.delete();
            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            Intent mainIntent = new Intent(pdfDelete.this,pdfList.class);
            pdfDelete.this.startActivity(mainIntent);
            pdfDelete.this.finish();

        }
    }




}
