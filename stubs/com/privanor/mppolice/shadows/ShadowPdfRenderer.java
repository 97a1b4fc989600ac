// Plain stand-in for the framework's PDF renderer, whose native part Robolectric lacks. It is no
// renderer: it counts the page objects in the file, gives each page the size of a letter sheet at
// 72 dpi, and leaves the Bitmap it is given as it is. robolectric.properties registers it.
package com.privanor.mppolice.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    @RealObject
    private PdfRenderer realRenderer;
    private int pageCount;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The stream is left open: closing it would close the caller's descriptor.
        byte[] data = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        Matcher pages = PAGE.matcher(new String(data, StandardCharsets.ISO_8859_1));
        while (pages.find()) {
            pageCount++;
        }
        if (pageCount == 0) {
            throw new IOException("not a PDF document");
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        try {
            Constructor<PdfRenderer.Page> page =
                    PdfRenderer.Page.class.getDeclaredConstructor(PdfRenderer.class, int.class);
            page.setAccessible(true);
            return page.newInstance(realRenderer, index);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 612;
        }

        @Implementation
        protected int getHeight() {
            return 792;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
