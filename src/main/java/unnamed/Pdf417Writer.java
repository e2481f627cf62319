package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

    @Override
    public bc encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        } else {
            ng encoder = new ng();
            int margin = 30;
            int errorCorrection = 2;

            if (hints != null) {
                if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                    encoder.h(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                    encoder.i(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
                }
                if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                    mg dimensions = (mg) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                    encoder.j(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
                }
                margin = hints.containsKey(EncodeHintType.MARGIN) ? Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString()) : margin;
                errorCorrection = hints.containsKey(EncodeHintType.ERROR_CORRECTION) ? Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString()) : errorCorrection;
                if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                    encoder.k(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
                }
            }

            return encodeToMatrix(encoder, contents, errorCorrection, width, height, margin);
        }
    }

    public static bc encodeToMatrix(ng encoder, String contents, int errorCorrection, int width, int height, int margin) throws WriterException {
        encoder.e(contents, errorCorrection);
        byte[][] originalScale = encoder.f().b(1, 4);
        boolean flip = height > width != originalScale[0].length < originalScale.length;
        if (flip) {
            originalScale = rotate90(originalScale);
        }
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scale = Math.min(scaleX, scaleY);
        if (scale > 1) {
            byte[][] scaledMatrix = encoder.f().b(scale, scale << 2);
            if (flip) {
                scaledMatrix = rotate90(scaledMatrix);
            }
            return buildBitMatrix(scaledMatrix, margin);
        } else {
            return buildBitMatrix(originalScale, margin);
        }
    }

    public static bc buildBitMatrix(byte[][] matrix, int margin) {
        int fullWidth = matrix[0].length + 2 * margin;
        int fullHeight = matrix.length + 2 * margin;
        bc bitMatrix = new bc(fullWidth, fullHeight);
        bitMatrix.b();

        for (int i = 0, y = bitMatrix.h() - margin - 1; i < matrix.length; i++, y--) {
            byte rowBits[] = matrix[i];
            for (int x = 0; x < matrix[0].length; x++) {
                byte bit = rowBits[x];
                if (bit == 1) {
                    bitMatrix.m(margin + x, y);
                }
            }
        }
        return bitMatrix;
    }

    public static byte[][] rotate90(byte[][] matrix) {

        int height = matrix.length;
        int width = matrix[0].length;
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
