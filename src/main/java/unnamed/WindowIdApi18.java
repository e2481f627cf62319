/*
 * Wraps the WindowId that the view reports at construction, with equality and hash code delegating
 * to it, so two wrappers are equal when their windows match.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;


public class WindowIdApi18 {
    public final WindowId mWindowId;

    public WindowIdApi18(View view) {
        mWindowId = view.getWindowId();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof WindowIdApi18) && ((WindowIdApi18) o).mWindowId.equals(mWindowId);
    }

    @Override
    public int hashCode() {
        return mWindowId.hashCode();
    }

}
