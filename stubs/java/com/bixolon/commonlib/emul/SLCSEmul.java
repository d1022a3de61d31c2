/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: a buffer of label
 * printer commands. Each command is two letters, its parameters separated by commas and CR LF;
 * PopAll hands the queued commands over.
 */
package com.bixolon.commonlib.emul;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class SLCSEmul {

    /** Paper types. */
    public static final int GAP = 'G';
    public static final int CONTINUOUS = 'C';
    public static final int BLACKMARK = 'B';

    /** Print orientations. */
    public static final int TOP2BOTTOM = 'T';
    public static final int BOTTOM2TOP = 'B';

    /** Device fonts, smallest first. */
    public static final int DF_ENG_9X15 = '0';
    public static final int DF_ENG_12X20 = '1';
    public static final int DF_ENG_16X25 = '2';
    public static final int DF_ENG_22X34 = '3';
    public static final int DF_ENG_28X44 = '4';

    public static final int ROTATE_0 = 0;

    private static SLCSEmul sInstance;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public static synchronized SLCSEmul getInstance() {
        if (sInstance == null) sInstance = new SLCSEmul();
        return sInstance;
    }

    private void command(String text) {
        byte[] bytes = (text + "\r\n").getBytes(StandardCharsets.US_ASCII);
        mBuffer.write(bytes, 0, bytes.length);
    }

    public void AddSetDensity(int density) {
        command("SD" + density);
    }

    /** speed: 0 (2.5 ips) to 6 (8.0 ips) */
    public void AddSetSpeed(int speed) {
        command("SS" + speed);
    }

    /** width in dots */
    public void AddSetPaperWidth(int width) {
        command("SW" + width);
    }

    /** length and gap in dots, paper GAP, CONTINUOUS or BLACKMARK, offset in dots */
    public void AddSetPaperLength(int length, int gap, int paper, int offset) {
        command("SL" + length + "," + gap + "," + (char) paper + "," + offset);
    }

    public void AddSetMargin(int x, int y) {
        command("SM" + x + "," + y);
    }

    public void AddSetOrientation(int orientation) {
        command("SO" + (char) orientation);
    }

    public void AddSetPrintingType(byte paper) {
        command("ST" + (char) paper);
    }

    public void AddSetOffset(int offset) {
        command("SF" + offset);
    }

    /** Text in a device font at x, y (dots), encoded in the given code page. */
    public void AddDeviceFont(int x, int y, byte font, int widthScale, int heightScale, String rightSpace,
                              int rotation, boolean reverse, boolean bold, String text, int codePage) {
        String head = "TX" + x + "," + y + "," + (char) font + "," + widthScale + "," + heightScale + ","
                + rightSpace + "," + rotation + "," + (reverse ? 'R' : 'N') + "," + (bold ? 'B' : 'N') + ",'";
        byte[] bytes = head.getBytes(StandardCharsets.US_ASCII);
        mBuffer.write(bytes, 0, bytes.length);
        bytes = text.getBytes(Charset.forName("Cp" + codePage));
        mBuffer.write(bytes, 0, bytes.length);
        command("'");
    }

    /** Prints what has been drawn: sets of labels, copies of each. */
    public void AddPrints(int sets, int copies) {
        command("P" + sets + "," + copies);
    }

    /** All queued bytes; the buffer is empty afterwards. */
    public byte[] PopAll() {
        byte[] data = mBuffer.toByteArray();
        mBuffer.reset();
        return data;
    }
}
