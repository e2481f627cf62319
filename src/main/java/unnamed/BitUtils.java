/*
 * Pulls bit ranges out of a byte and builds big-endian integers from runs of bytes, using only
 * shifts and masks.
 */
package unnamed;

public final class BitUtils {

    public static int getBits(byte origin, int beginIndex, int endIndex) {
        int value = 0;

        int length = endIndex - beginIndex + 1;
        int flag = (1 << length) - 1;

        // Bits beginIndex..endIndex keep their order: byte 0xB4 with range 2..4 takes bits 1,0,1
        // and gives 5.
        for (int i = endIndex, shift = length - 1; i >= beginIndex; i--, shift--) {
            value = (((origin >> i) & 0x01) << shift) + value;
        }

        value = value & flag;
        return value;
    }

    public static long bytesToLong(byte[] data, int beginIndex, int length) {

        long value = 0;
        int end = beginIndex + length;

        // The first byte is most significant, so bytes 0x01, 0x02 give 0x0102 = 258.
        for (int i = beginIndex, shift = length - 1; i < end; i++, shift--) {
            int b = data[i] & 0xFF;
            value += (long) b << 8 * shift;
        }
        return value;
    }

}
