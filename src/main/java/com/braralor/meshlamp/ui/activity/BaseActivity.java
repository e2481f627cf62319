/*
 * Common base for the app's screens: it keeps one reusable loading dialog, posts toasts through
 * the shared main-thread handler, and lays content out behind the system bars on every resume.
 * When created through the persistable onCreate form while the selected index is -1, it also opens
 * MainActivity with page_type 9.
 */
package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ws.mesh.custom.kewazi.R;

import unnamed.LightAppState;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    private AlertDialog mBuilder;

    public void dismiss() {

        if (mBuilder != null && mBuilder.isShowing()) {
            mBuilder.dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {

        super.onCreate(savedInstanceState, persistentState);

        // The redirect does not finish this activity, so it keeps running underneath MainActivity.
        if (LightAppState.getInstance().getSelectedIndex()==-1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("page_type", 9);
            startActivity(intent);
        }

    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Passing null clears every pending callback and message on the shared handler, including
        // delayed work or toasts posted by other screens.
        LightAppState.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRestart() {

        super.onRestart();

    }

    @Override
    public void onResume() {

        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    public void showDialog() {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this).create();
        }
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }

        // The custom layout is set after show(), replacing the AlertDialog's own content, and the
        // empty drawable drops its default background.
        Window window = mBuilder.getWindow();
        if (window != null) {
            window.setContentView(com.ws.mesh.custom.kewazi.R.layout.login_network_custom_dialog_view);
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    public void showToast(final String message, final boolean longDuration) {

        // Posting lets callers on any thread show a toast, and the application context ties it to
        // no single activity.
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LightAppState.app, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void showToast(final String message) {

        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LightAppState.app, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
