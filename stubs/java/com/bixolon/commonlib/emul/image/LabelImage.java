/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: an image for a
 * label printer, wrapped in the graphic command of the label command set:
 * "GR" x,y,bytes per row,rows CR LF, then the rows of dots.
 */
package com.bixolon.commonlib.emul.image;

import java.nio.charset.StandardCharsets;

public class LabelImage extends ImageBuffer {

    private static LabelImage sInstance;

    public static synchronized LabelImage getInstance() {
        if (sInstance == null) sInstance = new LabelImage();
        return sInstance;
    }

    /**
     * Queues the loaded image at x, y (dots), width dots wide.
     *
     * @param dithering  1 to dither, 0 for a plain threshold
     * @param compress   not used: the rows go out uncompressed
     * @param threshold  gray level (0 to 255) below which a pixel prints at brightness 50
     * @param brightness 0 to 100, 50 neutral
     */
    public void MakeLD(int x, int y, int width, int dithering, int compress, int threshold, int brightness) {
        if (mImage == null) return;
        Dots dots = makeDots(width, brightness, threshold, dithering == 1);
        byte[] head = ("GR" + x + "," + y + "," + dots.widthBytes + "," + dots.height + "\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        mBuffer.write(head, 0, head.length);
        mBuffer.write(dots.data, 0, dots.data.length);
    }

    /** The same graphic as MakeLD; the stand-in has one graphic command. */
    public void MakeLC(int x, int y, int width, int dithering, int compress, int threshold, int brightness) {
        MakeLD(x, y, width, dithering, compress, threshold, brightness);
    }
}
