/*
 * Decodes camera preview frames into barcode results on the looper thread this handler is attached
 * to. Message 201 carries a frame's bytes in obj, with its width and height in arg1 and arg2. The
 * luminance plane is rotated a quarter turn, cropped through CameraManager's source, binarized and
 * passed to a multi-format reader. The result and a rendered bitmap go to the activity's handler
 * as message 102, and a failed decode sends 103. Message 202 stops the looper.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.Hashtable;

/**
 * 解码处理器 调用zxing解码库
 *
 */
public final class CaptureDecodeHandler extends Handler {

    public static final String TAG = CaptureDecodeHandler.class.getSimpleName();

    public final CaptureActivity captureActivity;
    public final MultiFormatReader reader;

    public CaptureDecodeHandler(CaptureActivity captureActivity, Hashtable<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        // Hints are fixed for the handler's lifetime; each frame reuses this one reader.
        reader.setHints(hints);
        this.captureActivity = captureActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 201:
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case 202:
                // Quitting the current looper ends the decode thread's loop, so frames queued
                // after 202 are never decoded.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * 解码相机图像
     *
     * @param data 视频流数据
     * @param width 宽
     * @param height 高
     */
    public final void decodeFrame(byte[] data, int width, int height) {
        long start = System.currentTimeMillis();
        Result rawResult = null;

        // Only the first width*height bytes are copied, so any bytes of data past the luminance
        // plane stay zero in rotatedData.
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) moves to row x, column height-1-y, which is a clockwise turn. With
                // width 4 and height 3, source index 0 (x=0, y=0) lands at 0*3+3-0-1 = 2, and
                // index 11 (x=3, y=2) lands at 3*3+3-2-1 = 9.
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // 交换宽高
        int tmp = width;
        // Rows of the rotated buffer are the old height long, so the source must be built with the
        // swapped sizes or its stride will not match.
        width = height;
        height = tmp;

        CroppedLuminanceSource source = CameraManager.get().buildLuminanceSource(rotatedData, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = reader.decodeWithState(image);
        } catch (ReaderException re) {
            // continue
        } finally {
            // Reset runs in finally so the reader starts clean for the next frame, whether
            // decoding succeeded or threw.
            reader.reset();
        }

        if (rawResult != null) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "Found barcode (" + (end - start) + " ms):\n" + rawResult.toString());
            Message message = Message.obtain(captureActivity.getHandler(), 102, rawResult);
            Bundle bundle = new Bundle();
            bundle.putParcelable("barcode_bitmap", source.renderBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(captureActivity.getHandler(), 103);
            message.sendToTarget();
        }
    }

}
