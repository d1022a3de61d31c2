/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: what the POS and
 * label image classes share. An image is loaded, scaled to the print width in dots and turned
 * into 1-bit dots, by a brightness threshold or by dithering.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

abstract class ImageBuffer {

    protected Bitmap mImage;
    protected final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /** false when bitmap is null */
    public boolean Load(Bitmap bitmap) {
        mImage = bitmap;
        return bitmap != null;
    }

    /** false when nothing decodes from the file */
    public boolean Load(String path) {
        return Load(path == null ? null : BitmapFactory.decodeFile(path));
    }

    /** All queued bytes; the buffer is empty afterwards. */
    public byte[] PopAll() {
        byte[] data = mBuffer.toByteArray();
        mBuffer.reset();
        return data;
    }

    /** Rows of 1-bit dots, most significant bit first, 1 = black. */
    static class Dots {
        int widthBytes, height;
        byte[] data;
    }

    /**
     * Scales the loaded image to width dots (its own width when width <= 0; the height keeps the
     * proportions) and makes dots of it. Brightness 50 keeps the threshold; each step above makes
     * the print lighter, each step below darker. Transparent pixels count as white.
     */
    Dots makeDots(int width, int brightness, int threshold, boolean dithering) {
        if (width <= 0) width = mImage.getWidth();
        int height = Math.max(1, Math.round((float) mImage.getHeight() * width / mImage.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(mImage, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        float limit = threshold + (50 - brightness) * 255f / 100f;
        float[] gray = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float a = Color.alpha(p) / 255f;
            float lum = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            gray[i] = lum * a + 255 * (1 - a);
        }

        Dots dots = new Dots();
        dots.widthBytes = (width + 7) / 8;
        dots.height = height;
        dots.data = new byte[dots.widthBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean black = gray[i] < limit;
                if (black) dots.data[y * dots.widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                if (dithering) {
                    // Floyd-Steinberg: pass the error on to the pixels not yet done
                    float error = gray[i] - (black ? 0 : 255);
                    if (x + 1 < width) gray[i + 1] += error * 7 / 16;
                    if (y + 1 < height) {
                        if (x > 0) gray[i + width - 1] += error * 3 / 16;
                        gray[i + width] += error * 5 / 16;
                        if (x + 1 < width) gray[i + width + 1] += error / 16;
                    }
                }
            }
        }
        return dots;
    }
}
