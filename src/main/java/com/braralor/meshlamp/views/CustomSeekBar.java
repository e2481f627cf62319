/*
 * Horizontal slider holding a position from 0 to 1, drawn as a grey track, a blue filled part up
 * to the position and a blue thumb. Every touch event moves the thumb to the finger and calls the
 * listener, with isFinal set on release or cancel. setPosition clamps the value, so dragging past
 * either end stays at 0 or 1.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal 0..1 slider.
 */
public class CustomSeekBar extends View {

    public interface OnPositionChangedListener {
        void onPositionChanged(float position, boolean isFinal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPositionChangedListener listener;
    /**
     * Always within 0..1, since every write goes through setPosition.
     */
    private float position;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public void setPosition(float position) {
        this.position = Math.max(0, Math.min(1, position));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(8);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy, getWidth(), cy, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawLine(0, cy, getWidth() * position, cy, paint);
        // The thumb radius is a quarter of the view's height.
        canvas.drawCircle(getWidth() * position, cy, cy / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout a width of 0 would divide by zero, so touches are refused.
        if (getWidth() <= 0) return false;
        // E.g. a touch at x = 150 on a 300 px wide bar gives 0.5; x = 400 is clamped to 1.
        setPosition(event.getX() / getWidth());
        boolean end = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        if (listener != null) listener.onPositionChanged(position, end);
        return true;
    }
}
