/*
 * Lays four custom views out at fixed sizes and feeds them synthetic touches. The colour picker
 * and slider must turn a touch point into a value, the swipe row must open and close, and the
 * click image must tell a tap from a held press. Results are caught in one-element arrays or a
 * StringBuilder, because the anonymous listeners can only write through such holders.
 */
package com.braralor.meshlamp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Without measure and layout the view stays 0 by 0, so every touch would fall outside it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void colorPickerReportsHueAndSaturationOfTheTouchPoint() {
        ColorPickView picker = new ColorPickView(context, null);
        layout(picker, 200, 200);
        final float[][] got = new float[1][];
        final boolean[] fin = new boolean[1];
        picker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean isFinal) {
                got[0] = hsv;
                fin[0] = isFinal;
            }
        });
        // The picker's centre is (100, 100). The point (100, 50) lies 50 px straight above it,
        // half of the 100 px half-width, so saturation is 0.5. Straight up is a quarter turn
        // counter-clockwise from the right, so hue is 0.25.
        touch(picker, MotionEvent.ACTION_DOWN, 100, 50);
        assertEquals(0.25, got[0][0], 0.002);
        assertEquals(0.5, got[0][1], 0.01);
        assertFalse(fin[0]);
        // (50, 100) lies straight left of centre, half a turn, so hue is 0.5. This up touch is the
        // one reported as final.
        touch(picker, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(0.5, got[0][0], 0.002);
        assertTrue(fin[0]);
    }

    @Test
    public void sliderReportsItsPositionAndClampsIt() {
        CustomSeekBar bar = new CustomSeekBar(context, null);
        layout(bar, 200, 40);
        final float[] got = new float[1];
        bar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isFinal) {
                got[0] = position;
            }
        });
        // x 50 on a 200 px bar gives 50 / 200 = 0.25.
        touch(bar, MotionEvent.ACTION_DOWN, 50, 20);
        assertEquals(0.25f, got[0], 0.001);
        // x 500 would give 2.5, but the position is clamped to 1.
        touch(bar, MotionEvent.ACTION_MOVE, 500, 20);
        assertEquals(1f, got[0], 0.001);
    }

    @Test
    public void swipeOpensTheMenuAndQuickCloseClosesIt() {
        SwipeMenuLayout row = new SwipeMenuLayout(context, null);
        row.addView(new TextView(context));
        TextView menu = new TextView(context);
        menu.setMinWidth(80);
        row.addView(menu);
        layout(row, 300, 48);
        touch(row, MotionEvent.ACTION_DOWN, 250, 20);
        // A 150 px drag to the left, wider than the 80 px menu, leaves the row scrolled open after
        // the up touch.
        touch(row, MotionEvent.ACTION_MOVE, 100, 20);
        touch(row, MotionEvent.ACTION_UP, 100, 20);
        assertTrue(row.getScrollX() > 0);
        // quickClose takes effect without idling the looper, so scrollX is 0 at once.
        row.quickClose();
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void clickImageTellsASingleClickFromALongPress() {
        CustomClickImageView image = new CustomClickImageView(context, null);
        final StringBuilder seen = new StringBuilder();
        image.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {
            public void onLongPress() { seen.append("L"); }
            public void onSingleClick() { seen.append("S"); }
            public void onPress() { seen.append("P"); }
        });
        touch(image, MotionEvent.ACTION_DOWN, 1, 1);
        touch(image, MotionEvent.ACTION_UP, 1, 1);
        touch(image, MotionEvent.ACTION_DOWN, 1, 1);
        // Advances the main looper's clock by one second and runs whatever falls due, so the press
        // still held at the next up counts as long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(image, MotionEvent.ACTION_UP, 1, 1);
        // A tap gives press then single click. The held press gives press then long press, with no
        // single click after it.
        assertEquals("PSPL", seen.toString());
    }
}
