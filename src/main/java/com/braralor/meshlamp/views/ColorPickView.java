/*
 * Custom view that draws either a hue/saturation colour wheel or a two-colour white disc, with a
 * point marking the current colour. Touch turns the finger's offset from the centre into hue from
 * its angle and saturation from its distance, capped at 1. It then calls the listener on every
 * move and flags the up or cancel event as final. Internally the hue is in degrees; setPoint takes
 * degrees, but the listener receives the hue divided by 360, e.g. 90° is reported as 0.25.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.AngleUtils;

/**
 * A colour wheel (or a warm/cool disc) with a draggable point. The point's angle is the hue and
 * its distance from the centre the saturation; value is always 1. setPoint takes the hue in
 * degrees (as MeshUtils.rgbToHsv gives it); the listener gets it as a fraction of the circle
 * (as AlarmBitmaps.HsvColor takes it).
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(float[] hsv, boolean isFinal);
    }

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private boolean colorWheel = true;
    private boolean coolWhite;
    /**
     * Kept as hue in degrees, saturation 0..1 and value fixed at 1; starts at the centre, which
     * means white.
     */
    private float[] hsv = {0, 0, 1};

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(4);
        pointPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** true shows the colour wheel, false the warm/cool disc. */
    public void setBackgroundImg(boolean colorWheel) {
        this.colorWheel = colorWheel;
        invalidate();
    }

    /** Which of the two single-white discs the warm/cool disc shows. */
    public void setCWBgImg(boolean coolWhite) {
        this.coolWhite = coolWhite;
        // Picking a white disc also switches away from the colour wheel.
        colorWheel = false;
        invalidate();
    }

    /** Puts the point at hue (0..360) and saturation (0..1). */
    public void setPoint(float[] hsv) {
        // Saturation is clamped to 0..1 so the point stays inside the disc; the hue is stored as
        // given.
        this.hsv = new float[]{hsv[0], Math.max(0, Math.min(1, hsv[1])), 1};
        invalidate();
    }

    /**
     * Half the shorter side, so the disc always fits the view; it is 0 before layout.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        // Nothing is drawn before the view has a size.
        if (r <= 0) return;
        if (colorWheel) {
            int[] colors = new int[7];
            // Hues 0, 300, 240, 180, 120, 60, 0: the sweep runs clockwise on screen, so hue
            // increases counter-clockwise and ends where it started for a seamless ring.
            for (int i = 0; i < 7; i++) colors[i] = Color.HSVToColor(new float[]{(360 - i * 60) % 360, 1, 1});
            wheelPaint.setShader(new SweepGradient(cx, cy, colors, null));
            canvas.drawCircle(cx, cy, r, wheelPaint);
            // After the hue ring is drawn, the shared drawCircle below paints this
            // white-to-transparent overlay on top, fading saturation to 0 at the centre.
            wheelPaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        } else {
            wheelPaint.setShader(new LinearGradient(cx - r, cy, cx + r, cy, coolWhite ? Color.WHITE : 0xFFFFB74D,
                    0xFFB3E5FC, Shader.TileMode.CLAMP));
        }
        canvas.drawCircle(cx, cy, r, wheelPaint);
        // The hue is negated because screen y grows downward; this puts the point
        // counter-clockwise, matching the wheel and the flipped dy in onTouchEvent.
        double angle = Math.toRadians(-hsv[0]);
        // Point position: hue 0 at saturation 0.5 lands at (cx + r/2, cy), halfway to the right
        // edge.
        canvas.drawCircle(cx + (float) (Math.cos(angle) * hsv[1] * r), cy + (float) (Math.sin(angle) * hsv[1] * r), 12, pointPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = radius();
        if (r <= 0) return false;
        // dy is measured upward so the angle runs counter-clockwise as on the drawn wheel.
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        float hue = (float) AngleUtils.toDegrees(dx, dy);
        // Negative angles are moved into 0..360, e.g. −90 becomes 270; a touch outside the disc
        // still counts, with saturation held at 1.
        hsv = new float[]{hue < 0 ? hue + 360 : hue, (float) Math.min(1, Math.hypot(dx, dy) / r), 1};
        invalidate();
        boolean end = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        if (listener != null) listener.onColorChanged(new float[]{hsv[0] / 360f, hsv[1], hsv[2]}, end);
        return true;
    }
}
