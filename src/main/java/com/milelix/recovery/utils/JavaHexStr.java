package com.milelix.recovery.utils;

public class JavaHexStr {
    /**
     * Bytes as upper-case hex text, two digits a byte, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    public static String bcd2Str(byte[] bytes) {
        // A null array throws here. An empty array gives "".
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF stops a negative byte from sign-extending, so (byte) 0xFF prints
            // "FF" rather than a long negative value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
