/*
 * Finishes the wrapped Activity from three entry points: a dialog button click, a dialog cancel,
 * or being run as a Runnable. All three go through run().
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/** 结束 Activity */
public final class FinishActivityListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

    public final Activity activity;

    public FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        run();
    }

    public void run() {
        activity.finish();
    }
}
