package unnamed;

public final class BitUtils {

    public static int getBits(byte origin, int beginIndex, int endIndex) {
        int length = endIndex - beginIndex + 1;
        return (origin >> beginIndex) & ((1 << length) - 1);
    }

    public static long bytesToLong(byte[] data, int beginIndex, int length) {

        long value = 0;
        int end = beginIndex + length;

        for (int i = beginIndex, shift = length - 1; i < end; i++, shift--) {
            int b = data[i] & 0xFF;
            value += (long) b << 8 * shift;
        }
        return value;
    }

}
