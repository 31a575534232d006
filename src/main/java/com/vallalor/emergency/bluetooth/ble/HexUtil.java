package com.vallalor.emergency.bluetooth.ble;

/**
 * Hex text of byte arrays, for the BLE logs.
 */
public class HexUtil {
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] DIGITS_UPPER = "0123456789ABCDEF".toCharArray();

    /**
     * Two hex digits per byte; null for a null array.
     */
    public static String encodeHex(byte[] data, boolean toLowerCase) {
        if (data == null) {
            return null;
        }
        char[] digits = toLowerCase ? DIGITS_LOWER : DIGITS_UPPER;
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = digits[(0xF0 & data[i]) >>> 4];
            out[j++] = digits[0x0F & data[i]];
        }
        return new String(out);
    }
}
