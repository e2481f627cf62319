package unnamed;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Map;

public final class QrCodeDecoder {

    public final pc rsDecoder;

    public QrCodeDecoder() {
        rsDecoder = new pc(nc.l);
    }

    public void correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
        int numCodewords = codewordBytes.length;

        int[] codewordsInts = new int[numCodewords];
        for (int i = 0; i < numCodewords; i++) {
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        try {
            rsDecoder.a(codewordsInts, codewordBytes.length - numDataCodewords);
        } catch (ReedSolomonException ignored) {
            throw ChecksumException.getChecksumInstance();
        }

        for (int i = 0; i < numDataCodewords; i++) {
            codewordBytes[i] = (byte) codewordsInts[i];
        }
    }

    public dc decode(bc bits, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException {
        sg parser = new sg(bits);
        FormatException formatException = null;
        ChecksumException checksumException = null;

        try {
            return decodeBitMatrix(parser, hints);
        } catch (FormatException e) {
            formatException = e;
        } catch (ChecksumException e) {
            checksumException = e;
        }

        // Retry with the matrix read mirrored
        try {
            parser.f();
            parser.g(true);
            parser.e();
            parser.d();
            parser.b();
            dc result = decodeBitMatrix(parser, hints);
            result.m(new xg(true));
            return result;
        } catch (FormatException | ChecksumException e) {
            if (formatException != null) {
                throw formatException;
            }
            throw checksumException;
        }
    }

    public dc decodeBitMatrix(sg parser, Map<DecodeHintType, ?> hints) throws FormatException, ChecksumException {

        yg version = parser.e();

        ErrorCorrectionLevel ecLevel = parser.d().d();

        byte[] codewords = parser.c();
        tg[] dataBlocks = tg.b(codewords, version, ecLevel);

        int totalBytes = 0;
        for (tg dataBlock : dataBlocks) {
            totalBytes += dataBlock.c();
        }
        byte[] resultBytes = new byte[totalBytes];
        int resultOffset = 0;

        for (tg dataBlock : dataBlocks) {
            byte[] codewordBytes = dataBlock.a();
            int numDataCodewords = dataBlock.c();
            correctErrors(codewordBytes, numDataCodewords);
            for (int i = 0; i < numDataCodewords; i++) {
                resultBytes[resultOffset++] = codewordBytes[i];
            }
        }

        return ug.a(resultBytes, version, ecLevel, hints);
    }
}
