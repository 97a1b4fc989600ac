/*
 * Downloads the URL passed as the "epuzzle" extra and saves it in the app's external files folder
 * under ".MyDirName". onCreate reads the extra and starts the fetch task. onPreExecute shows a
 * progress dialog, and doInBackground streams the response body to a file named from the response
 * headers. onPostExecute dismisses the dialog and then either toasts the error or opens pdfList;
 * the activity finishes in both cases. The task and the activity share the file and progressDialog
 * fields.
 */
package com.privanor.mppolice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the URL in the "epuzzle" extra into the ".MyDirName" folder, then shows the list.
 */
public class download extends AppCompatActivity {

    /**
     * Set by doInBackground once the file name is known; the catch block reads it to delete a
     * partly written file, and it stays null when the failure comes before naming.
     */
    File file;
    String url;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        url = b.getString("epuzzle");
        new fetch().execute(url);

    }

    private class fetch extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(download.this, "", "Downloading the paper...Kindly Wait", true);
        }

        /**
         * Returns null when the file is saved, else what went wrong. The name comes from the
         * response's headers, as a Drive download URL carries none.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // Any status other than 200 returns a message such as "HTTP 404" before a file is
                // created, so nothing is written for it.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "HTTP " + connection.getResponseCode();
                }
                // The name is guessed from Content-Disposition first: a header of attachment;
                // filename="paper.pdf" yields "paper.pdf".
                String fileName = URLUtil.guessFileName(params[0],
                        connection.getHeaderField("Content-Disposition"), connection.getContentType());
                file = new File(download.this.getExternalFilesDir("") + "/.MyDirName/" + fileName);
                // Creates ".MyDirName" on the first download; when the folder already exists,
                // nothing changes.
                file.getParentFile().mkdirs();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(file);
                // The finally block closes both streams whether the copy ends normally or throws,
                // so the file handle is released before the catch below deletes the file.
                try {
                    byte[] data = new byte[4096];
                    int count;
                    // read returns -1 at end of stream and may fill fewer than 4096 bytes, so only
                    // count bytes are written each time.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                } finally {
                    output.close();
                    input.close();
                }
                return null;
            } catch (IOException e) {
                // Removes a partly written file after a failed copy.
                if (file != null) {
                    file.delete();
                }
                return e.toString();
            } finally {
                // Runs on every exit, including the early return for a non-200 status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(download.this, "Download failed: " + result, Toast.LENGTH_LONG).show();
            } else {
                Intent mainIntent = new Intent(download.this,pdfList.class);
                download.this.startActivity(mainIntent);
            }
            // Runs in both branches, so this screen is not left on the back stack after the
            // download ends.
            download.this.finish();

        }
    }

}
