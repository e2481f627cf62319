/*
 * Shared helpers for pages: every toast method funnels into one overload that posts to
 * LightAppState.mainHandler, and the loading helpers act only when the host is a BaseActivity.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.braralor.meshlamp.ui.activity.BaseActivity;

/**
 * Base of every page. Toasts are posted to the main thread with the application context, so
 * pages may call them from any thread; the loading dialog is the host BaseActivity's.
 */
public abstract class BaseFragment extends Fragment {

    public void showToast(final String text) {
        showToast(text, false);
    }

    public void showToast(final int resId) {
        // The string is resolved with the application context rather than the fragment's own.
        showToast(LightAppState.app.getString(resId), false);
    }

    public void showToast(final String text, final boolean longDuration) {
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LightAppState.app, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLoading(Context context) {
        // Any other context, or null, is ignored, so no dialog is shown.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showDialog();
        }
    }

    public void hideLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismiss();
        }
    }
}
