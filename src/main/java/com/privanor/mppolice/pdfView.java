/*
 * Renders every page of the PDF named by the "epuzzle" extra from the ".MyDirName" folder with the
 * framework's PdfRenderer. Each page becomes a bitmap in its own ImageView, added in page order to
 * the "pages" layout. On an IOException the activity shows a toast and calls its own
 * onBackPressed, which always opens pdfList and finishes this activity.
 */
package com.privanor.mppolice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shows every page of the PDF named by the "epuzzle" extra, one image a page.
 */
public class pdfView extends AppCompatActivity {

    File file;
    String fileName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w7);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        fileName= b.getString("epuzzle");
        // The extra is a bare file name, taken as relative to ".MyDirName".
        file = new File(this.getExternalFilesDir("") + "/.MyDirName/" + fileName);
        LinearLayout pages = (LinearLayout) findViewById(R.id.pages);
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(descriptor);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The bitmap has the page's size at one pixel per point, so a 612 × 792 page takes
                // 612 × 792 × 4 = 1,938,816 bytes, and every page's bitmap stays in memory.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // A new ARGB bitmap starts fully transparent, so a white fill is needed to give
                // the page a paper background.
                bitmap.eraseColor(Color.WHITE);
                // Null clip and transform render the whole page scaled to the bitmap's full size.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page must be closed
                // before the next openPage.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setPadding(0, 0, 0, 8);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
            descriptor.close();
        } catch (IOException e) {
            Toast.makeText(this, "This paper could not be opened.", Toast.LENGTH_SHORT).show();
            // Leaves through the overridden back handler, so a failed open lands on pdfList.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {

        Intent mainIntent = new Intent(pdfView.this,pdfList.class);
        pdfView.this.startActivity(mainIntent);
        pdfView.this.finish();

    }
}
