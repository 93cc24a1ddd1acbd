/*
 * Stand-in for the device's native PDF renderer under Robolectric, which has none: a shadow of
 * android.graphics.pdf.PdfRenderer and its Page that reads the file with Apache PDFBox and draws
 * the page into the Android bitmap. Only the members that GuidelineViewerActivity calls are here.
 * Registered in src/test/resources/robolectric.properties.
 */
package stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject PdfRenderer real;
    PDDocument document;
    boolean pageOpen;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Not closed here: the caller keeps and closes the descriptor, as with the real renderer.
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        document = Loader.loadPDF(in.readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (document == null) {
            throw new IllegalStateException("Already closed");
        }
        if (pageOpen) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        PdfRenderer.Page page = Shadow.newInstance(PdfRenderer.Page.class,
                new Class<?>[] {PdfRenderer.class, int.class}, new Object[] {real, index});
        ShadowPage shadow = Shadow.extract(page);
        shadow.owner = this;
        shadow.index = index;
        shadow.box = document.getPage(index).getCropBox();
        pageOpen = true;
        return page;
    }

    @Implementation
    protected void close() {
        try {
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        document = null;
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        ShadowPdfRenderer owner;
        int index;
        PDRectangle box;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return Math.round(box.getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(box.getHeight());
        }

        /** Draws the whole page scaled to the whole bitmap; the app passes no clip or matrix. */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            BufferedImage image;
            try {
                image = new PDFRenderer(owner.document).renderImage(index,
                        Math.max((float) w / getWidth(), (float) h / getHeight()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = target.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            bitmap.setPixels(target.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
            owner.pageOpen = false;
        }
    }
}
