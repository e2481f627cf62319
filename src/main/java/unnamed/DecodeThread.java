/*
 * Runs a zxing decode handler on its own Looper thread. The constructor fills hints with the
 * formats to look for (1D, QR and Data Matrix when none are given), an optional character set and
 * the result point callback. run() builds a CaptureDecodeHandler with those hints and then opens
 * the latch, so getHandler blocks until the thread has started and reached that point.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

	public final CaptureActivity activity;
	public final Hashtable<DecodeHintType, Object> hints;
	public Handler handler;
	public final CountDownLatch handlerReady;

	public DecodeThread(CaptureActivity activity,
				 Vector<BarcodeFormat> decodeFormats, String characterSet,
				  ResultPointCallback resultPointCallback) {

		this.activity = activity;
		handlerReady = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(3);

		if (decodeFormats==null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS,decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}

		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				resultPointCallback);
	}

	// blocks until run() has created the handler
	public Handler getHandler() {
		try {
			// If the wait is interrupted, handler is returned as it stands and may still be null.
			handlerReady.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new CaptureDecodeHandler(activity, hints);
		handlerReady.countDown();
		Looper.loop();
	}

}
