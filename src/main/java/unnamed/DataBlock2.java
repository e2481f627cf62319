package unnamed;

/**
 * A block of data codewords together with its error-correction codewords.
 * Each block is represented by an instance of this class.
 *
 */
public final class DataBlock2 {

    public final int dataCodewords;
    public final byte[] bytes;

    public DataBlock2(int dataCodewords, byte[] bytes) {
        this.dataCodewords = dataCodewords;
        this.bytes = bytes;
    }

    /**
     * <p>When multiple data blocks are used, they are interleaved.
     * That is, the first byte of data block 1 to n is written, then the second bytes, and so on. This
     * method will separate the data into original blocks.</p>
     *
     * @param rawCodewords bytes as read directly from the symbol
     * @param version      version of the symbol
     * @return {@link DataBlock2}s containing original bytes, "de-interleaved" from representation in the
     *         symbol
     */
    public static DataBlock2[] getDataBlocks(byte[] rawCodewords, VersionInfo version) {

        // Figure out the number and size of data blocks used by this version
        VersionInfo.ECBlocks ecBlocks = version.getECBlocks();

        // First count the total number of data blocks
        int totalBlocks = 0;
        // The blocks are counted first so the result array can be sized.
        VersionInfo.ECBlock[] ecBlockArray = ecBlocks.getBlocks();
        for (VersionInfo.ECBlock ecBlock : ecBlockArray) {
            totalBlocks += ecBlock.getCount();
        }

        // Now establish DataBlock2s of the appropriate size and number of data codewords
        DataBlock2[] result = new DataBlock2[totalBlocks];
        int numResultBlocks = 0;
        for (VersionInfo.ECBlock ecBlock: ecBlockArray) {
            for (int i = 0; i < ecBlock.getCount(); i++) {
                int numDataCodewords = ecBlock.getDataCodewords();
                // Every block gets the same number of EC codewords; only the data count differs
                // between ECBlock groups.
                int numBlockCodewords = ecBlocks.getECCodewords() + numDataCodewords;
                result[numResultBlocks++] = new DataBlock2(numDataCodewords, new byte[numBlockCodewords]);
            }
        }

        // Position of the last data byte in each block
        int shorterBlocksTotalCodewords = result[0].bytes.length;
        // This is D - 1 for D data codewords per shorter block. Example: D=10 and E=4 give 9.
        int longerBlocksStartAt = result[0].bytes.length - 1 - ecBlocks.getECCodewords();
        int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.getECCodewords();

        // First fill out the data bytes before the last one in every block
        int rawCodewordsOffset = 0;
        // Interleaved: raw byte k goes to block k % n at index k / n, for the first D - 1 data
        // bytes.
        for (int i = 0; i < longerBlocksStartAt; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                result[j].bytes[i] = rawCodewords[rawCodewordsOffset++];
            }
        }
        // Fill out the last data byte; version 24 only has it in the first 8 blocks
        boolean specialVersion = version.getVersionNumber() == 24;
        // For version 24, only blocks 0 to 7 receive a byte at index D - 1. The remaining blocks
        // hold one data byte fewer.
        int numLongerBlocks = specialVersion ? 8 : numResultBlocks;
        for (int j = 0; j < numLongerBlocks; j++) {
            result[j].bytes[longerBlocksStartAt] = rawCodewords[rawCodewordsOffset++];
        }
        // Now add in error correction blocks
        int max = result[0].bytes.length;
        // The EC bytes fill indexes D to D+E-1. For version 24 each round starts at block 8 and
        // wraps, and blocks after 7 store one index lower.
        for (int i = shorterBlocksNumDataCodewords; i < max; i++) {
            for (int j = 0; j < numResultBlocks; j++) {
                int jOffset = specialVersion ? (j + 8) % numResultBlocks : j;
                int iOffset = specialVersion && jOffset > 7 ? i - 1 : i;
                result[jOffset].bytes[iOffset] = rawCodewords[rawCodewordsOffset++];
            }
        }

        // Every raw codeword must be consumed. Leftover input raises IllegalArgumentException, and
        // too little input fails earlier on an array index.
        if (rawCodewordsOffset != rawCodewords.length) {
            throw new IllegalArgumentException();
        }

        return result;
    }

    public int getNumDataCodewords() {
        return dataCodewords;
    }

    public byte[] getBytes() {
        return bytes;
    }

}
