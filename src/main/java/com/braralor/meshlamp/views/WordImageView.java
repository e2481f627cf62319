/*
 * ImageView that draws its content description as white centred text over its image, with a dark
 * shadow so the text shows on any background. Without a content description it draws only the
 * image.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Placeholder art for an image button that has no picture of its own: it draws its content
 * description, a word from strings.xml, over its image.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // A dark outline keeps the word readable on any image and beside it.
        paint.setShadowLayer(3, 0, 0, Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 scaled pixels, so the label follows the user's font-size setting.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            // ascent is negative, so (height − ascent − descent) / 2 puts the baseline where the
            // glyphs' middle meets the view's centre.
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f,
                    (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        }
    }
}
