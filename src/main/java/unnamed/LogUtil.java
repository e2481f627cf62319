/*
 * Static wrappers around android.util.Log under one shared tag; debug and info pass only when
 * enabled is true, errors always pass.
 */
package unnamed;

import android.util.Log;

public class LogUtil {

    public static boolean enabled;
    public static String TAG = "WeSmart";

    public static void logDebug(String msg) {
        if (!enabled) return;
        Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        if (!enabled) return;
        Log.i(TAG, msg);
    }
}
