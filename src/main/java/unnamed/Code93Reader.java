/*
 * Reads Code 93 from one binarized row. findStartPattern slides a six-run window along the row
 * until its widths normalize to the asterisk pattern. decodeRow then reads six runs at a time,
 * turns each group into a 9-bit pattern with toPattern, and looks it up with patternToChar until a
 * second asterisk ends the symbol. After verifyChecksums accepts the two check characters, they
 * are cut off and decodeExtended expands the a–d shift pairs. Both row methods fill the instance's
 * counters array, and decodeRow reuses the result builder, so calls on one instance must not
 * overlap.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Arrays;
import java.util.Map;

/**
 * <p>Decodes Code 93 barcodes.</p>
 */
public final class Code93Reader extends OneDReader {

    // Note that 'abcd' are dummy characters in place of control characters.
    public static final char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".toCharArray();
    /**
     * Entry i is the 9-bit pattern of ALPHABET[i], so both arrays must keep the same 48-entry
     * order. Every value lies between 0x100 and 0x1FF, so its top bit is always a bar.
     */
    public static final int[] CHARACTER_ENCODINGS = {
            0x114, 0x148, 0x144, 0x142, 0x128, 0x124, 0x122, 0x150, 0x112, 0x10A, // 0-9
            0x1A8, 0x1A4, 0x1A2, 0x194, 0x192, 0x18A, 0x168, 0x164, 0x162, 0x134, // A-J
            0x11A, 0x158, 0x14C, 0x146, 0x12C, 0x116, 0x1B4, 0x1B2, 0x1AC, 0x1A6, // K-T
            0x196, 0x19A, 0x16C, 0x166, 0x136, 0x13A, 0x12E, 0x1D4, 0x1D2, 0x1CA, // U-$
            0x16E, 0x176, 0x1AE, 0x126, 0x1DA, 0x1D6, 0x132, 0x15E,              // /-*
    };
    /**
     * Index 47 is '*' in ALPHABET, so this is the pattern that both starts and stops a symbol.
     */
    public static final int ASTERISK_ENCODING = CHARACTER_ENCODINGS[47];

    /**
     * Cleared at the start of each decodeRow and holding the raw characters, including check
     * characters, until the row is finished.
     */
    public final StringBuilder result = new StringBuilder(20);

    /**
     * Widths of six consecutive runs, alternating bar and space. findStartPattern leaves its last
     * window here, and decodeRow zeroes the array before reusing it.
     */
    public final int[] counters = new int[6];

    /**
     * Checks the second-to-last character first, weighted over the data only, and then the last
     * one, whose weighted sum also covers that first check character. The input needs at least two
     * characters. For "124B": '2'×1 + '1'×2 = 4 gives '4', and then '4'×1 + '2'×2 + '1'×3 = 11
     * gives 'B', so both checks pass.
     */
    public static void verifyChecksums(CharSequence s) throws ChecksumException {
        int length = s.length();
        verifyChecksum(s, length - 2, 20);
        verifyChecksum(s, length - 1, 15);
    }

    /**
     * @param s string-form data to verify
     * @param checkPosition location of first check character
     * @param weightMax maximum weight to use
     * @throws ChecksumException if the checksum doesn't match
     */
    public static void verifyChecksum(CharSequence s,
                                      int checkPosition,
                                      int weightMax) throws ChecksumException {
        int total = 0;
        int weight = 1;
        // Weights start at 1 next to the check character and grow leftward, wrapping back to 1
        // after weightMax (20 or 15). With checkPosition 0 the loop never runs and the total stays
        // 0.
        for (int i = checkPosition - 1; i >= 0; i--) {
            total += weight * "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(s.charAt(i));
            weight++;
            if (weight > weightMax) {
                weight = 1;
            }
        }
        // The check character must be the alphabet entry at the weighted sum modulo 47, which can
        // fall on any of the first 47 entries, including a shift letter but never '*'.
        if (s.charAt(checkPosition) != ALPHABET[total % 47]) {
            throw ChecksumException.getChecksumInstance();
        }
    }

    /**
     * Copies characters through unchanged except a shift letter 'a' to 'd', which joins with the
     * following character to form a single output character. A shift whose partner is outside its
     * accepted range throws FormatException.
     */
    public static String decodeExtended(CharSequence encoded) throws FormatException {
        int length = encoded.length();
        StringBuilder decoded = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = encoded.charAt(i);
            if (c >= 'a' && c <= 'd') {
                // A shift as the last character has no partner to combine with.
                if (i >= length - 1) {
                    throw FormatException.getFormatInstance();
                }
                char next = encoded.charAt(i + 1);
                char decodedChar = '\0';
                switch (c) {
                    case 'a':
                        if (next >= 'A' && next <= 'Z') {
                            // 'a' followed by 'A'..'Z' gives codes 1..26, for example 'A' (65)
                            // minus 64 = 1.
                            decodedChar = (char) (next - 64);
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    case 'b':
                        if (next >= 'A' && next <= 'E') {
                            // Each 'b' sub-range maps to a different block: 'A' gives 27, 'F'
                            // gives 59 (';'), 'K' gives 91 ('['), and 'P' gives 123 ('{').
                            decodedChar = (char) (next - 38);
                        } else if (next >= 'F' && next <= 'J') {
                            decodedChar = (char) (next - 11);
                        } else if (next >= 'K' && next <= 'O') {
                            decodedChar = (char) (next + 16);
                        } else if (next >= 'P' && next <= 'S') {
                            decodedChar = (char) (next + 43);
                        } else if (next >= 'T' && next <= 'Z') {
                            // Every partner from 'T' to 'Z' gives the same code, 127.
                            decodedChar = 127;
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    case 'c':
                        if (next >= 'A' && next <= 'O') {
                            // 'A'..'O' give codes 33..47, for example 'A' gives '!' and 'O' gives
                            // '/'. 'Z' is the only other partner accepted.
                            decodedChar = (char) (next - 32);
                        } else if (next == 'Z') {
                            decodedChar = ':';
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                    case 'd':
                        if (next >= 'A' && next <= 'Z') {
                            // Lowercase letters, for example 'd' then 'A' gives 'a'.
                            decodedChar = (char) (next + 32);
                        } else {
                            throw FormatException.getFormatInstance();
                        }
                        break;
                }
                decoded.append(decodedChar);
                // Skips the partner character that was just consumed, so it is not emitted a
                // second time.
                i++;
            } else {
                decoded.append(c);
            }
        }
        return decoded.toString();
    }

    /**
     * Linear search whose index is shared with ALPHABET. A pattern that matches no entry,
     * including the -1 that toPattern returns for bad widths, throws NotFoundException.
     */
    public static char patternToChar(int pattern) throws NotFoundException {
        for (int i = 0; i < CHARACTER_ENCODINGS.length; i++) {
            if (CHARACTER_ENCODINGS[i] == pattern) {
                return ALPHABET[i];
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Scales the run widths so they total 9 modules and writes each run as that many bits: 1s for
     * bars, 0s for spaces. Counters {1,1,1,1,1,4} stay as they are and give binary 101010000.
     */
    public static int toPattern(int[] counters) {
        int max = counters.length;
        int sum = 0;
        for (int i : counters) {
            sum += i;
        }
        // Normalize counts to pattern
        int pattern = 0;
        for (int i = 0; i < max; i++) {
            // Rounding happens per run, so a noisy group can total more or less than 9 modules.
            // Its pattern then matches no table entry.
            int scaled = Math.round(counters[i] * 9.0f / sum);
            // A run narrower than half a module or wider than 4 modules means this is not a Code
            // 93 character.
            if (scaled <= 0 || scaled > 4) {
                return -1;
            }
            // Even indexes are bars because every window begins on a black run.
            if ((i & 0x01) == 0) {
                for (int j = 0; j < scaled; j++) {
                    pattern = (pattern << 1) | 0x01;
                }
            } else {
                pattern <<= scaled;
            }
        }
        return pattern;
    }

    @Override
    public Result decodeRow(int rowNumber,
                            BitArray row,
                            Map<DecodeHintType,?> hints)
            throws NotFoundException, ChecksumException, FormatException {

        // start holds the first pixel of the start pattern and the pixel just after it.
        int[] start = findStartPattern(row);
        // Skips any white space after the start pattern so that the first recorded run is a bar.
        int nextStart = row.getNextSet(start[1]);
        int end = row.getSize();

        int[] counters = this.counters;
        Arrays.fill(counters, 0);
        StringBuilder result = this.result;
        result.setLength(0);

        while (true) {
            // Fills all six counters from nextStart. The loop has no exit other than the stop
            // asterisk or an exception, and ZXing's recordPattern throws NotFoundException when
            // the row ends before six runs are read.
            OneDReader.recordPattern(row, nextStart, counters);
            int pattern = toPattern(counters);
            if (pattern < 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            char decodedChar = patternToChar(pattern);
            result.append(decodedChar);
            // Start pixel plus the six widths gives the first pixel after this character.
            int nextStartSum = nextStart;
            for (int counter : counters) {
                nextStartSum += counter;
            }
            // Kept so the right end point can be placed at the middle of the stop pattern.
            int lastStart = nextStart;
            nextStart = row.getNextSet(nextStartSum);
            if (decodedChar == '*') {
                // The stop asterisk itself is not part of the text.
                result.deleteCharAt(result.length() - 1);
                int lastPatternSize = 0;
                for (int counter : counters) {
                    lastPatternSize += counter;
                }
                // A terminating bar must follow the stop pattern
                if (nextStart == end || !row.get(nextStart)) {
                    throw NotFoundException.getNotFoundInstance();
                }

                int length = result.length();
                if (length < 2) {
                    // false positive -- need at least 2 checksum digits
                    throw NotFoundException.getNotFoundInstance();
                }
                // Runs before the check characters are trimmed, because both checks read them.
                verifyChecksums(result);
                // Remove checksum digits
                result.setLength(length - 2);

                // Expanded only after trimming, so shift letters inside the check characters never
                // produce output.
                String resultString = decodeExtended(result);

                // Midpoint of the start pattern, for example a start of {10, 19} gives 14.5.
                float left = (float) (start[1] + start[0]) / 2.0f;
                float right = lastStart + lastPatternSize / 2.0f;
                ResultPoint[] resultPoints = new ResultPoint[] {
                        new ResultPoint(left, rowNumber),
                        new ResultPoint(right, rowNumber),
                };

                // The Result carries no raw bytes, only the decoded text, its two end points and
                // the format.
                return new Result(
                        resultString,
                        null,
                        resultPoints,
                        BarcodeFormat.CODE_93
                );
            }
        }
    }

    /**
     * Returns the first pixel of the start pattern and the pixel just after its last run. Only
     * runs that end in a color change are tested, so a pattern that touches the end of the row is
     * never found.
     */
    public final int[] findStartPattern(BitArray row) throws NotFoundException {
        int rowOffset = row.getSize();
        // Starts on the first black pixel so that counters[0] always measures a bar.
        int nextStart = row.getNextSet(0);

        int[] counters = this.counters;
        Arrays.fill(counters, 0);
        int[] theCounters = counters;
        int patternLength = theCounters.length;
        boolean isWhite = false;
        int counterPosition = 0;
        int patternStart = nextStart;

        for (int i = nextStart; i < rowOffset; i++) {
            // True while the pixel has the color of the current run, black when isWhite is false
            // and white when it is true.
            if (row.get(i) ^ isWhite) {
                theCounters[counterPosition]++;
            } else {
                // Six runs are complete, so the window is tested before it moves on.
                if (counterPosition == patternLength - 1) {
                    if (toPattern(theCounters) == ASTERISK_ENCODING) {
                        return new int[] { patternStart, i };
                    }
                    // Drops the oldest bar and space so that the window still begins on a bar, and
                    // moves patternStart past their widths.
                    patternStart += theCounters[0] + theCounters[1];
                    System.arraycopy(theCounters, 2, theCounters, 0, counterPosition - 1);
                    theCounters[counterPosition - 1] = 0;
                    theCounters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The pixel that broke the previous run is the first pixel of the next one.
                theCounters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

}
