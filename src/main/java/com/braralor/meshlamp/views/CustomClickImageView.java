/*
 * ImageView that turns raw touches into three callbacks: onPress at once on touch-down,
 * onLongPress after the system long-press timeout while still held, and onSingleClick on release
 * only if the long press had not fired. A cancel drops the pending long press without a click.
 * Finger movement never cancels either gesture.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that tells a press, a single click and a long press apart.
 */
public class CustomClickImageView extends AppCompatImageView {

    public interface OnPressEventListener {
        void onLongPress();

        void onSingleClick();

        void onPress();
    }

    private OnPressEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the delayed runnable so the following up event knows a long press already happened
     * and skips the click.
     */
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null) listener.onLongPress();
        }
    };

    public CustomClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPressEventListener(OnPressEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each new touch so an earlier long press doesn't suppress this click.
                longPressed = false;
                if (listener != null) listener.onPress();
                // The delay is the platform's standard long-press timeout, so this view matches
                // other long-press views.
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_UP:
                // Removing the runnable first means a quick release never triggers the long press
                // afterwards.
                handler.removeCallbacks(longPress);
                if (!longPressed && listener != null) listener.onSingleClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                return true;
            default:
                return true;
        }
    }
}
