/*
 * Stand-in for the printer maker's PDF library (pdflib), not served by any registry: a page size
 * in pixels.
 */
package com.bixolon.pdflib.util;

public class Size {

    private final int mWidth, mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
