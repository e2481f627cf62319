/*
 * Renders bytes as upper-case hex with two digits per byte, so {0x0A, 0xFF} gives "0AFF".
 */
package unnamed;

public final class HexUtils {
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
