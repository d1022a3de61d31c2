/*
 * Stand-in for the printer maker's SDK (commonlib), not served by any registry: only the member
 * the app calls, written from its callers.
 */
package com.bixolon.commonlib.common;

public class BXLHelper {

    /**
     * The first length bytes as two-digit hex numbers, separated by spaces unless compact is true.
     */
    public static String Bytes2Hex(byte[] data, int length, boolean compact) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            if (i > 0 && !compact) sb.append(' ');
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
