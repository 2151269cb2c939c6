/*
 * Each byte becomes two lower-case hex digits, high nibble first, looked up in DIGITS.
 */
package util;

/**
 * Lower-case hex text of bytes.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign-extended bits, so a byte of -1 gives "ff".
            text[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            text[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(text);
    }
}
