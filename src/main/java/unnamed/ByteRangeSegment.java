package unnamed;

/**
 * A range of bytes.
 *
 */
public final class ByteRangeSegment extends CodeSegment {

    /**
     * Offset within the data of the first byte of this range.
     */
    public final short start;
    /**
     * The length of the range in bytes.
     */
    public final short length;

    public ByteRangeSegment(CodeSegment previous, int start, int length) {
        super(previous);
        // Both values are narrowed to short, so callers must keep them within the signed 16-bit
        // range.
        this.start = (short) start;
        this.length = (short) length;
    }

    /**
     * Write the bytes corresponding to this segment and some
     * appropriate escapes into the output buffer.
     */
    @Override
    public void writeTo(BitRow output, byte[] allData) {
        for (int i = 0; i < length; i++) {
            // For 32 to 62 bytes a second header before byte 31 carries the remainder. Example: 40
            // bytes gives escape, 31, 31 bytes, escape, 9, 9 bytes. Above 62, one 16-bit header
            // holds length - 31, so 100 writes 69.
            if (i == 0 || (i == 31 && length <= 62)) {
                // Escape value 31 in five bits, then the length:
                // 16 bits above 62 bytes, otherwise 5 bits
                output.appendBits(31, 5);
                if (length > 62) {
                    output.appendBits(length - 31, 16);
                } else if (i == 0) {
                    output.appendBits(Math.min(length, 31), 5);
                } else {
                    output.appendBits(length - 31, 5);
                }
            }
            byte value = allData[start + i];
            output.appendBits(value, 8);
        }
    }

    @Override
    public String toString() {
        // Shows the inclusive offset range: start 5 and length 3 print "<5::7>".
        return "<" + start + "::" + (start + length - 1) + ">";
    }

}
