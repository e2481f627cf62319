/*
 * Encodes text as a QR code with ZXing's Encoder, then scales the module grid into a BitMatrix of
 * at least the requested size. The five-argument encode checks its inputs, reads error correction
 * and margin from the hints, encodes, and passes the QRCode to scaleMatrix. The four-argument form
 * does the same with no hints.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrBarcodeWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    /**
     * Each module becomes a block of multiple by multiple pixels, with the scaled grid centred in
     * the output. With width and height 0, a 25-module code and a quiet zone of 4, the output is
     * 33x33, multiple is 1 and both paddings are (33 - 25) / 2 = 4.
     */
    public static BitMatrix scaleMatrix(QRCode qrCode, int outputWidth, int outputHeight,
                                        int quietZone) {
        ByteMatrix input = qrCode.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // Shifting quietZone left by one doubles it, counting the margin on both sides.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        // A requested size smaller than the code plus its margin is raised to that size, so the
        // output is never smaller than the bordered code.
        int outputWidth1 = Math.max(outputWidth, qrWidth);
        int outputHeight1 = Math.max(outputHeight, qrHeight);

        // Integer division picks the largest whole scale that fits both directions, and the
        // tighter direction decides.
        int multiple = Math.min(outputWidth1 / qrWidth, outputHeight1 / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth1 - inputWidth * multiple) / 2;
        int topPadding = (outputHeight1 - inputHeight * multiple) / 2;

        BitMatrix output = new BitMatrix(outputWidth1, outputHeight1);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only modules equal to 1 are set; every other output pixel, including the
                // padding, stays unset.
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Only negative sizes are rejected. A size of 0 yields the smallest output: the code plus
        // its margin at scale 1.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        // Defaults are level L and a margin of 4 modules. Hints replace either one through the
        // string form of their value, so an ErrorCorrectionLevel or its name such as H both work,
        // and the margin may be an Integer or a numeric String.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        // The same hints map is passed on to Encoder, so any other hint types reach ZXing's
        // encoding step too.
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return scaleMatrix(code, width, height, quietZone);
    }
}
