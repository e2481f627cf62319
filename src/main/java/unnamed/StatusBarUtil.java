/*
 * Sets the status bar colour of the activity's window; Window.setStatusBarColor exists from API
 * level 21.
 */
package unnamed;

import android.app.Activity;

public final class StatusBarUtil {
    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
