/*
 * FrameLayout where the first child stays as the content and every other child is laid out side by
 * side just beyond the right edge. Dragging left scrolls the whole layout by up to the menus'
 * total width, which reveals them. A horizontal move of more than 8 px is taken from the children,
 * so taps still reach them. On release the menu snaps fully open if more than half shown,
 * otherwise it closes in five 30 ms steps.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row whose first child is the content and whose other children are a side menu on the right,
 * revealed by swiping the content to the left.
 */
public class SwipeMenuLayout extends FrameLayout {
    private float downX;
    private int menuWidth;

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Menus start at the layout's own width, just off-screen, so scrolling right by menuWidth
        // reveals them exactly.
        int x = right - left;
        menuWidth = 0;
        // Child 0 keeps the frame's normal layout; only the children after it are placed as menus.
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.layout(x, 0, x + menu.getMeasuredWidth(), menu.getMeasuredHeight());
            x += menu.getMeasuredWidth();
            menuWidth += menu.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The down position is recorded here because a child that takes the down event keeps this
        // layout's onTouchEvent from seeing it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) downX = event.getX();
        // Only a horizontal move over 8 px takes the gesture from the children; shorter moves are
        // still delivered as taps.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Also set here for touches that no child took.
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging left 60 px scrolls 60 px; the value is clamped to 0..menuWidth so the
                // content can't move right or past the menu.
                scrollTo((int) Math.max(0, Math.min(menuWidth, downX - event.getX())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // E.g. with a 200 px menu, a scroll of 120 opens it fully and 80 closes it.
                if (getScrollX() > menuWidth / 2) smoothOpen(); else smoothClose();
                return true;
            default:
                return false;
        }
    }

    private void smoothOpen() {
        scrollTo(menuWidth, 0);
    }

    /** Closes the menu without animation. */
    public void quickClose() {
        scrollTo(0, 0);
    }

    /** Closes the menu animated. */
    public void smoothClose() {
        // Each step is fixed up front: from 100 the steps are 80, 60, 40, 20 and 0, at 30 ms
        // intervals.
        final int start = getScrollX();
        for (int step = 1; step <= 5; step++) {
            final int x = start - start * step / 5;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTo(x, 0);
                }
            }, step * 30L);
        }
    }
}
