/*
 * Stand-in for the printer maker's PDF library (pdflib), not served by any registry: opens PDF
 * documents and renders their pages into Android bitmaps. Apache PDFBox does the reading and
 * rendering; the pixels are copied into the Bitmap.
 */
package com.bixolon.pdflib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bixolon.pdflib.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfCore {

    private static final float POINTS_PER_INCH = 72f;
    private int mDpi = 72;

    public PdfCore(Context context) {
    }

    /**
     * Reads the document from the descriptor. A file that does not open as a PDF gives a document
     * with no pages.
     */
    public PdfDocument newDocument(ParcelFileDescriptor descriptor, String password) throws IOException {
        PDDocument document;
        try {
            byte[] data = new FileInputStream(descriptor.getFileDescriptor()).readAllBytes();
            document = password == null ? Loader.loadPDF(data) : Loader.loadPDF(data, password);
        } catch (IOException e) {
            document = null;
        }
        return new PdfDocument(document);
    }

    /** The resolution that page sizes and rendering use. */
    public void setDpi(int dpi) {
        mDpi = dpi;
    }

    public int getPageCount(PdfDocument document) {
        return document == null || document.mDocument == null ? 0 : document.mDocument.getNumberOfPages();
    }

    /** The page's size in pixels at the set resolution. */
    public Size getPageSize(PdfDocument document, int index) {
        PDRectangle box = document.mDocument.getPage(index).getCropBox();
        return new Size(Math.round(box.getWidth() * mDpi / POINTS_PER_INCH),
                Math.round(box.getHeight() * mDpi / POINTS_PER_INCH));
    }

    /** Checks that the page exists; pages are rendered straight from the document. */
    public void openPage(PdfDocument document, int index) {
        document.mDocument.getPage(index);
    }

    /** Releases the document. */
    public void closeDocument(PdfDocument document) {
        try {
            if (document.mDocument != null) document.mDocument.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Renders the page scaled to width x height pixels into the bitmap at x, y. */
    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int index, int x, int y, int width, int height)
            throws IOException {
        PDRectangle box = document.mDocument.getPage(index).getCropBox();
        BufferedImage image = new PDFRenderer(document.mDocument)
                .renderImage(index, width / box.getWidth(), ImageType.RGB);
        int rows = Math.min(height, image.getHeight());
        int columns = Math.min(width, image.getWidth());
        int[] row = new int[columns];
        for (int r = 0; r < rows; r++) {
            image.getRGB(0, r, columns, 1, row, 0, columns);
            bitmap.setPixels(row, 0, columns, x, y + r, columns, 1);
        }
    }
}
