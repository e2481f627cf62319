/*
 * Converts a string to a fixed-length byte array in the platform default charset, padded with
 * zeros or cut to length.
 */
package unnamed;

public final class ByteUtils {
    /** The string's bytes, padded with 0 or cut to length. */
    public static byte[] stringToBytes(String s, int length) {
        byte[] out = new byte[length];
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, out, 0, Math.min(length, bytes.length));
        return out;
    }
}
