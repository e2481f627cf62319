/*
 * Renders text as a PDF417 barcode in a zxing BitMatrix. encode checks the format, applies any
 * hints to a PDF417 encoder, and passes it, with the margin and error-correction level, to
 * encodeToMatrix. That method builds the symbol and uses rotate90 to match the requested
 * orientation. It then picks the largest whole-number scale that fits, and buildBitMatrix copies
 * the modules into a matrix with a blank border.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        } else {
            PDF417 encoder = new PDF417();
            // Defaults used when no hint overrides them: a 30-module margin and error-correction
            // level 2.
            int margin = 30;
            int errorCorrection = 2;

            if (hints != null) {
                if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                    // Hint values are read through toString, so strings such as "true" or "TEXT"
                    // work as well as Boolean or Compaction values.
                    encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                    encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                    // This hint is cast directly rather than parsed, so its value has to be a
                    // Dimensions instance.
                    Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                    encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
                }
                margin = hints.containsKey(EncodeHintType.MARGIN) ? Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString()) : margin;
                errorCorrection = hints.containsKey(EncodeHintType.ERROR_CORRECTION) ? Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString()) : errorCorrection;
                if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                    encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
                }
            }

            return encodeToMatrix(encoder, contents, errorCorrection, width, height, margin);
        }
    }

    public static BitMatrix encodeToMatrix(PDF417 encoder, String contents, int errorCorrection, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrection);
        // Base matrix with each module 1 wide and 4 high, used only to decide orientation and
        // scale.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        // Rotate when the request's shape differs from the barcode's. For example, a 100-wide,
        // 400-high request with a 200-wide, 40-high matrix gets rotated.
        boolean flip = height > width != originalScale[0].length < originalScale.length;
        if (flip) {
            originalScale = rotate90(originalScale);
        }
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        // The smaller ratio keeps the whole symbol inside the box. With a scale of 1 or 0 the
        // unscaled matrix is used, so the result can be larger than requested.
        int scale = Math.min(scaleX, scaleY);
        if (scale > 1) {
            // Rebuilt at the chosen scale with the same 1:4 module shape, so scale 3 gives 3 by 12
            // cells per module; it must be rotated again because it is a fresh matrix.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (flip) {
                scaledMatrix = rotate90(scaledMatrix);
            }
            return buildBitMatrix(scaledMatrix, margin);
        } else {
            return buildBitMatrix(originalScale, margin);
        }
    }

    public static BitMatrix buildBitMatrix(byte[][] matrix, int margin) {
        int fullWidth = matrix[0].length + 2 * margin;
        int fullHeight = matrix.length + 2 * margin;
        BitMatrix bitMatrix = new BitMatrix(fullWidth, fullHeight);
        bitMatrix.clear();

        // Rows are filled from the bottom up, so matrix row 0 lands on the last row above the
        // bottom margin.
        for (int i = 0, y = bitMatrix.getHeight() - margin - 1; i < matrix.length; i++, y--) {
            byte rowBits[] = matrix[i];
            for (int x = 0; x < matrix[0].length; x++) {
                byte bit = rowBits[x];
                // Only the value 1 sets a bit; any other byte leaves the cell clear.
                if (bit == 1) {
                    bitMatrix.set(margin + x, y);
                }
            }
        }
        return bitMatrix;
    }

    public static byte[][] rotate90(byte[][] matrix) {

        int height = matrix.length;
        int width = matrix[0].length;
        // The result swaps the dimensions, and source row x becomes column height-1-x, which turns
        // the matrix clockwise.
        byte[][] rotated = new byte[width][height];
        for (int x = 0; x < height; x++) {
            int offset = height - x - 1;

            for (int y = 0; y < width; y++) {
                rotated[y][offset] = matrix[x][y];
            }
        }
        return rotated;
    }
}
