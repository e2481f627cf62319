package unnamed;

import android.app.Activity;

public final class StatusBarUtil {
    public static void setStatusBarColor2(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
