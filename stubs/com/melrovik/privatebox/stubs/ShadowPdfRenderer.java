/*
 * Gives PdfRenderer answers taken from the raw file text: the constructor counts page objects and
 * keeps one size, which each Page reads through its renderer's shadow.
 */
package com.melrovik.privatebox.stubs;

// STAND-IN (tests only): Robolectric has no PDF renderer (android.graphics.pdf.PdfRenderer's
// natives do nothing there). This shadow reads the page count and the first page box from the
// PDF file itself and renders every page blank (white) at the requested bitmap size.
// Tests register it with @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class}).

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    /**
     * Only the first [0 0 w h] array in the file counts, with fractions dropped, so every page
     * reports that one size, or 612x792 when none is found.
     */
    private static final Pattern BOX = Pattern.compile("\\[\\s*0\\s+0\\s+(\\d+)(?:\\.\\d*)?\\s+(\\d+)(?:\\.\\d*)?\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private int pageCount;
    private int pageWidth = 612;
    private int pageHeight = 792;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] data;
        try (InputStream in = new FileInputStream(input.getFileDescriptor())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher pages = PAGE.matcher(text);
        while (pages.find()) {
            pageCount++;
        }
        Matcher box = BOX.matcher(text);
        if (box.find()) {
            pageWidth = Integer.parseInt(box.group(1));
            pageHeight = Integer.parseInt(box.group(2));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ReflectionHelpers.ClassParameter.from(PdfRenderer.class, realRenderer),
                ReflectionHelpers.ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private PdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = renderer;
            this.index = index;
        }

        private ShadowPdfRenderer owner() {
            return Shadow.extract(renderer);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return owner().pageWidth;
        }

        @Implementation
        protected int getHeight() {
            return owner().pageHeight;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Clip, transform and render mode are ignored, and the whole bitmap turns white.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
