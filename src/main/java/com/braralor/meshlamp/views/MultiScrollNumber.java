/*
 * TextView that counts up from the last number it was set to up to a new target, one step every 50
 * ms, by posting one delayed runnable per value. Going from 3 to 6 shows 3, 4, 5 and 6 at 0, 50,
 * 100 and 150 ms. A target below the current number schedules nothing, so the text stays as it is
 * while the stored number drops.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A counter that counts up to the number it is given.
 */
public class MultiScrollNumber extends AppCompatTextView {
    private int number;

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(final int target) {
        removeCallbacks(null);
        for (int n = number; n <= target; n++) {
            final int shown = n;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setText(String.valueOf(shown));
                }
            }, (n - number) * 50L);
        }
        // Stored at once, so a second call before the posts finish counts from this target rather
        // than from what is shown.
        number = target;
    }
}
