/*
 * Finds PDF417 barcodes in a binarized image by scanning rows for the start and stop guard
 * patterns. detect runs findVertices on the black matrix and, if nothing turns up, once more on a
 * rotated copy. findVertices calls detectRowVertices for each candidate, which runs findRowVertex
 * first for the start pattern and then for the stop pattern from where the start pattern ended.
 * findRowVertex follows a pattern down the rows with findGuardPattern, which scores runs of pixels
 * with patternMatchVariance, and each barcode becomes an array of eight points whose slots are set
 * by LEFT_ROW_MAP and RIGHT_ROW_MAP.
 */
package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Pdf417Detector {
    /**
     * The start pattern's top-left, top-right, bottom-left and bottom-right go to slots 0, 4, 1
     * and 5, and the stop pattern's go to 6, 2, 7 and 3, so slots 0 to 3 are the outer corners and
     * slots 4 to 7 are the inner pattern edges.
     */
    public static final int[] LEFT_ROW_MAP = {0, 4, 1, 5};
    public static final int[] RIGHT_ROW_MAP = {6, 2, 7, 3};
    /**
     * Bar and space widths in modules, starting with a bar: 17 modules for the start pattern and
     * 18 for the stop pattern.
     */
    public static final int[] START_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
    public static final int[] STOP_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};

    /**
     * points must hold at least indices.length entries; each one is written to the slot its index
     * names.
     */
    public static void copyToIndices(ResultPoint[] result, ResultPoint[] points, int[] indices) {
        for (int i = 0; i < indices.length; i++) {
            result[indices[i]] = points[i];
        }
    }

    public static PDF417DetectorResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple) throws NotFoundException {
        BitMatrix bitMatrix = image.getBlackMatrix();
        List<ResultPoint[]> barcodeCoordinates = findVertices(multiple, bitMatrix);
        if (barcodeCoordinates.isEmpty()) {
            // nothing found: search again on a transformed copy of the matrix
            bitMatrix = bitMatrix.clone();
            bitMatrix.rotate180();
            barcodeCoordinates = findVertices(multiple, bitMatrix);
        }
        return new PDF417DetectorResult(bitMatrix, barcodeCoordinates);
    }

    /**
     * After a hit, multiple mode resumes at the stop pattern's top-right (slot 2), or at the start
     * pattern's top-right (slot 4) when no stop pattern was found.
     */
    public static List<ResultPoint[]> findVertices(boolean multiple, BitMatrix bitMatrix) {
        List<ResultPoint[]> barcodeCoordinates = new ArrayList<>();
        int row = 0;
        int column = 0;
        boolean foundBarcodeInRow = false;
        while (row < bitMatrix.getHeight()) {
            ResultPoint[] vertices = detectRowVertices(bitMatrix, row, column);
            // A row counts as empty only when slots 0 and 3 are both null; an empty search ends
            // the loop unless a barcode was added since the last jump down.
            if (vertices[0] == null && vertices[3] == null) {
                if (!foundBarcodeInRow) {
                    break;
                }
                // continue below the lowest barcode found so far
                foundBarcodeInRow = false;
                column = 0;
                for (ResultPoint[] coordinates : barcodeCoordinates) {
                    if (coordinates[1] != null) {
                        // Example: bottoms at y 120 and 130 with row at 80 give row 130, then 135
                        // after the step below.
                        row = (int) Math.max(row, coordinates[1].getY());
                    }
                    if (coordinates[3] != null) {
                        row = Math.max(row, (int) coordinates[3].getY());
                    }
                }
                row += 5;
                continue;
            }
            foundBarcodeInRow = true;
            barcodeCoordinates.add(vertices);
            if (!multiple) {
                break;
            }
            if (vertices[2] != null) {
                column = (int) vertices[2].getX();
                row = (int) vertices[2].getY();
            } else {
                column = (int) vertices[4].getX();
                row = (int) vertices[4].getY();
            }
        }
        return barcodeCoordinates;
    }

    /**
     * Scans one row from column toward width and returns the start x and end x of the first
     * stretch matching pattern, or null; counters is a scratch buffer of pattern.length entries,
     * and isWhite false makes the first run black.
     */
    public static int[] findGuardPattern(BitMatrix bitMatrix, int column, int row, int width, boolean isWhite, int[] pattern, int[] counters) {
        Arrays.fill(counters, 0, counters.length, 0);
        int pixelDrift = 0;
        // Step back up to 3 columns while the pixel is set, so the first counted run starts at its
        // real edge.
        while (bitMatrix.get(column, row) && column > 0 && pixelDrift++ < 3) {
            column--;
        }
        int patternLength = pattern.length;
        int counterPosition = 0;
        int x = column;
        int patternStart = x;
        for (; x < width; x++) {
            if (bitMatrix.get(x, row) != isWhite) {
                counters[counterPosition]++;
            } else {
                if (counterPosition == patternLength - 1) {
                    // Each run may stray at most 0.8 of a module width, and the mean deviation per
                    // pixel must stay below 0.42.
                    if (patternMatchVariance(counters, pattern, 0.8f) < 0.42f) {
                        return new int[]{patternStart, x};
                    }
                    // On no match, the first bar and space are dropped so the window still starts
                    // on a bar, and patternStart moves past them: counters [10, 2, ...] move it by
                    // 12.
                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                // The pixel that ended the previous run is the first pixel of the new one.
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        // A pattern ending at the row's edge is checked once more, with x - 1 as its last column.
        if (counterPosition == patternLength - 1 && patternMatchVariance(counters, pattern, 0.8f) < 0.42f) {
            return new int[]{patternStart, x - 1};
        }
        return null;
    }

    /**
     * Steps down 5 rows at a time until the pattern appears, climbs back to the first row that has
     * it, then follows it down while both ends stay within 4 pixels of the previous match. It
     * returns top-left, top-right, bottom-left and bottom-right, or all null.
     */
    public static ResultPoint[] findRowVertex(BitMatrix bitMatrix, int height, int width, int startRow, int startColumn, int[] pattern) {
        ResultPoint[] result = new ResultPoint[4];
        int[] counters = new int[pattern.length];
        boolean found = false;
        for (; startRow < height; startRow += 5) {
            int[] location = findGuardPattern(bitMatrix, startColumn, startRow, width, false, pattern, counters);
            if (location != null) {
                // walk upwards to the first row that still holds the pattern
                while (startRow > 0) {
                    int[] previousRowLocation = findGuardPattern(bitMatrix, startColumn, --startRow, width, false, pattern, counters);
                    if (previousRowLocation == null) {
                        startRow++;
                        break;
                    }
                    location = previousRowLocation;
                }
                result[0] = new ResultPoint(location[0], startRow);
                result[1] = new ResultPoint(location[1], startRow);
                found = true;
                break;
            }
        }
        int stopRow = startRow + 1;
        if (found) {
            int[] previousRowLocation = {(int) result[0].getX(), (int) result[1].getX()};
            int skippedRowCount = 0;
            for (; stopRow < height; stopRow++) {
                int[] location = findGuardPattern(bitMatrix, previousRowLocation[0], stopRow, width, false, pattern, counters);
                if (location != null
                        && Math.abs(previousRowLocation[0] - location[0]) < 5
                        && Math.abs(previousRowLocation[1] - location[1]) < 5) {
                    previousRowLocation = location;
                    skippedRowCount = 0;
                } else {
                    // Up to 26 misses in a row are tolerated; the 27th ends the scan.
                    if (skippedRowCount > 25) {
                        break;
                    }
                    skippedRowCount++;
                }
            }
            // Whether the loop stops on a miss or at the bottom, this lands on the last row that
            // matched: after 26 misses plus the breaking one, stopRow moves back 27.
            stopRow -= skippedRowCount + 1;
            result[2] = new ResultPoint(previousRowLocation[0], stopRow);
            result[3] = new ResultPoint(previousRowLocation[1], stopRow);
        }
        // Patterns spanning fewer than 10 rows are dropped; when nothing was found the difference
        // is 1, so the result is cleared in that case too.
        if (stopRow - startRow < 10) {
            Arrays.fill(result, null);
        }
        return result;
    }

    public static ResultPoint[] detectRowVertices(BitMatrix bitMatrix, int startRow, int startColumn) {
        int height = bitMatrix.getHeight();
        int width = bitMatrix.getWidth();
        ResultPoint[] result = new ResultPoint[8];
        copyToIndices(result, findRowVertex(bitMatrix, height, width, startRow, startColumn, START_PATTERN), LEFT_ROW_MAP);
        // The stop pattern search begins at the start pattern's top-right; if no start pattern was
        // found, it uses the caller's row and column.
        if (result[4] != null) {
            startColumn = (int) result[4].getX();
            startRow = (int) result[4].getY();
        }
        copyToIndices(result, findRowVertex(bitMatrix, height, width, startRow, startColumn, STOP_PATTERN), RIGHT_ROW_MAP);
        return result;
    }

    public static float patternMatchVariance(int[] counters, int[] pattern, float maxIndividualVariance) {
        int numCounters = counters.length;
        int total = 0;
        int patternLength = 0;
        for (int i = 0; i < numCounters; i++) {
            total += counters[i];
            patternLength += pattern[i];
        }
        // Fewer pixels than modules means a module would be narrower than one pixel, so this is
        // scored as no match.
        if (total < patternLength) {
            return Float.POSITIVE_INFINITY;
        }
        // For START_PATTERN with runs summing to 34 pixels, a module is 2 pixels wide and each run
        // may deviate by at most 1.6; the result is the summed deviation divided by 34, and any
        // run beyond that limit gives infinity.
        float unitBarWidth = (float) total / patternLength;
        float maxVariance = maxIndividualVariance * unitBarWidth;
        float totalVariance = 0.0f;
        for (int i = 0; i < numCounters; i++) {
            int counter = counters[i];
            float scaledPattern = pattern[i] * unitBarWidth;
            float variance;
            if (counter > scaledPattern) {
                variance = counter - scaledPattern;
            } else {
                variance = scaledPattern - counter;
            }
            if (variance > maxVariance) {
                return Float.POSITIVE_INFINITY;
            }
            totalVariance += variance;
        }
        return totalVariance / total;
    }
}
