/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: a buffer of
 * ESC/POS commands. Each Add* call appends the command's bytes; PopAll hands them over.
 */
package com.bixolon.commonlib.emul;

import java.io.ByteArrayOutputStream;

public class EscPosEmul {

    private static final byte ESC = 0x1B, GS = 0x1D;
    private static EscPosEmul sInstance;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public static synchronized EscPosEmul getInstance() {
        if (sInstance == null) sInstance = new EscPosEmul();
        return sInstance;
    }

    private void add(int... bytes) {
        for (int b : bytes) mBuffer.write(b);
    }

    public void PushBack(byte[] data, int length) {
        mBuffer.write(data, 0, length);
    }

    /** GS a n: automatic status back on (all statuses) or off. */
    public void AddGSa_AutoStatusBack(boolean on) {
        add(GS, 'a', on ? 0xFF : 0x00);
    }

    /** GS ! n: character size, width in the high nibble and height in the low one. */
    public void AddGSExMark_Size(byte size) {
        add(GS, '!', size);
    }

    /** ESC E n: emphasized on (1) or off (0). */
    public void AddESCE_Emphasized(byte on) {
        add(ESC, 'E', on);
    }

    /** GS B n: white/black reverse on (1) or off (0). */
    public void AddGSB_Reverse(byte on) {
        add(GS, 'B', on);
    }

    /** ESC - n: underline off (0), one dot (1) or two dots (2) thick. */
    public void AddESCDash_UnderLinethick(byte thickness) {
        add(ESC, '-', thickness);
    }

    /** ESC a n: left (0), center (1) or right (2). */
    public void AddESCa_Alignment(byte alignment) {
        add(ESC, 'a', alignment);
    }

    /** ESC d n: print and feed n lines. */
    public void AddESCd_LineFeed(long lines) {
        add(ESC, 'd', (int) Math.min(lines, 255));
    }

    /** GS V m n: feed and cut. */
    public void AddBSV_FeedCutting(byte mode, byte feed) {
        add(GS, 'V', mode, feed);
    }

    /** All queued bytes; the buffer is empty afterwards. */
    public byte[] PopAll() {
        byte[] data = mBuffer.toByteArray();
        mBuffer.reset();
        return data;
    }
}
