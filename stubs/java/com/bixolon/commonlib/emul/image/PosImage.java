/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: an image for a
 * POS printer, wrapped in the ESC/POS raster command (GS v 0).
 */
package com.bixolon.commonlib.emul.image;

public class PosImage extends ImageBuffer {

    private static PosImage sInstance;

    public static synchronized PosImage getInstance() {
        if (sInstance == null) sInstance = new PosImage();
        return sInstance;
    }

    /**
     * Queues the loaded image as raster dots: ESC a alignment, then GS v 0 with the rows.
     *
     * @param width      print width in dots
     * @param alignment  0 left, 1 center, 2 right
     * @param brightness 0 to 100, 50 neutral
     * @param compress   not used: the rows go out uncompressed
     * @param threshold  gray level (0 to 255) below which a pixel prints at brightness 50
     * @param dithering  1 to dither, 0 for a plain threshold
     * @param height     -1: the height keeps the image's proportions
     */
    public void MakeRLE(int width, int alignment, int brightness, int compress, int threshold, int dithering, int height) {
        if (mImage == null) return;
        Dots dots = makeDots(width, brightness, threshold, dithering == 1);
        mBuffer.write(new byte[]{0x1B, 'a', (byte) alignment}, 0, 3);
        byte[] head = {0x1D, 'v', '0', 0, (byte) dots.widthBytes, (byte) (dots.widthBytes >> 8),
                (byte) dots.height, (byte) (dots.height >> 8)};
        mBuffer.write(head, 0, head.length);
        mBuffer.write(dots.data, 0, dots.data.length);
    }
}
