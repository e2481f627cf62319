/*
 * View that draws a grey ring, a coloured arc over it covering the progress share of the circle,
 * and a line of text in its middle. The text colour is also used for the arc. progress is clamped
 * to 0..100 and each unit spans 3.6 degrees, starting from the top and running clockwise.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0..100), with a text in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private String text = "";
    private int textColor = Color.BLACK;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetRingProgressBar() {
        progress = 0;
        text = "";
        invalidate();
    }

    public void setText(String text, int color) {
        this.text = text;
        this.textColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so the arc never overlaps itself.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8 px is taken off the radius so the 8 px wide stroke stays inside the view.
        float r = Math.min(getWidth(), getHeight()) / 2f - 8;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(textColor);
        // Starts at −90°, the top; progress 25 sweeps 90°, a quarter of the ring ending at the
        // right.
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90, progress * 3.6f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The text size scales with the ring, and the baseline r/6 below the centre roughly
        // centres the text vertically.
        paint.setTextSize(r / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, cx, cy + r / 6, paint);
    }
}
