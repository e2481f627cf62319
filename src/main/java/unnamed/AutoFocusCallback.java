/*
 * Passes one camera auto-focus result to a Handler: setHandler stores the target Handler and
 * message code, and onAutoFocus posts a message whose object is the boxed success flag.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * <p>Callback for auto-focus events.</p>
 */
@SuppressWarnings("deprecation")
public final class AutoFocusCallback implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusCallback.class.getSimpleName();

  private Handler callbackHandler;
  private int messageWhat;

  public void setHandler(Handler callbackHandler, int messageWhat) {
    this.callbackHandler = callbackHandler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (callbackHandler != null) {
      Message message = callbackHandler.obtainMessage(messageWhat, success);
      // Deliver the focus result 1.5 seconds later
      callbackHandler.sendMessageDelayed(message, 1500);
      // Clearing the handler makes each setHandler call good for one result only; later callbacks
      // are just logged.
      callbackHandler = null;
    } else {
      Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
