/*
 * Draws grid dividers for a RecyclerView. getItemOffsets reserves dividerSize pixels to the right
 * of and below each item, leaving out one side for the last row or column. onDraw paints strips
 * into those gaps beside every attached child. Row and column tests use adapter positions and the
 * span count of a GridLayoutManager or StaggeredGridLayoutManager, with 3 spans for any other
 * manager. Turning drawVerticalLines off drops the vertical strips and makes every item count as
 * last column.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

  /**
   * Thickness in pixels of both the reserved gap and each painted strip.
   */
  public int dividerSize = 2;
  public Paint paint;
  /**
   * Optional drawable painted beneath the paint fill; no constructor sets it, so it is drawn only
   * after being assigned.
   */
  public Drawable divider;

  public boolean drawVerticalLines = true;

  public GridDividerDecoration(Context context, int dividerSize, int dividerColor) {
    this.dividerSize = dividerSize;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(dividerColor);
    paint.setStyle(Paint.Style.FILL);
  }
  /**
   * Same as the other constructor, plus the choice of whether vertical strips and right gaps are
   * used.
   */
  public GridDividerDecoration(Context context, int dividerSize, int dividerColor, boolean drawVerticalLines) {
    this.dividerSize = dividerSize;
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(dividerColor);
    paint.setStyle(Paint.Style.FILL);
    this.drawVerticalLines = drawVerticalLines;
  }

  /**
   * A last-row item gets only a right gap, a last-column item only a bottom gap, and any other
   * item both; the last-row test wins, so the final item of a full grid still gets a right gap.
   */
  @Override public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    int spanCount = getSpanCount(parent);
    int childCount = parent.getAdapter().getItemCount();
    if (isLastRow(parent, itemPosition, spanCount, childCount)) {
      outRect.set(0, 0, dividerSize, 0);
    } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
      outRect.set(0, 0, 0, dividerSize);
    } else {
      outRect.set(0, 0, dividerSize, dividerSize);
    }
  }

  @Override public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    drawHorizontal(c, parent);
    drawVertical(c, parent);
  }

  public void drawHorizontal(Canvas c, RecyclerView parent) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = child.getLeft() - params.leftMargin;
      // The strip runs dividerSize past the right edge, so it also fills the corner where it meets
      // the vertical strip.
      final int right = child.getRight() + params.rightMargin + dividerSize;
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + dividerSize;
      if (divider != null) {
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
      if (paint != null) {
        c.drawRect(left, top, right, bottom, paint);
      }
    }
  }

  public void drawVertical(Canvas c, RecyclerView parent) {
    if(!drawVerticalLines)
      return;

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      final RecyclerView.LayoutParams params =
          (RecyclerView.LayoutParams) child.getLayoutParams();
      final int top = child.getTop() - params.topMargin;
      final int bottom = child.getBottom() + params.bottomMargin;
      // The vertical strip sits in the right gap, from the child's top to its bottom.
      final int left = child.getRight() + params.rightMargin;
      final int right = left + dividerSize;

      if (divider != null) {
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
      if (paint != null) {
        c.drawRect(left, top, right, bottom, paint);
      }

    }
  }

  public final int getSpanCount(RecyclerView parent) {
    // Fallback used when the layout manager is neither grid type.
    int spanCount = 3;
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
    }
    return spanCount;
  }

  public final boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
    // With vertical lines off every item counts as last column, so getItemOffsets reserves no
    // right gap outside the last row.
    if(!drawVerticalLines)
      return true;

    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      // For 3 spans, positions 2, 5, 8 and so on form the last column.
      if ((pos + 1) % spanCount == 0) {
        return true;
      }
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      if (orientation == StaggeredGridLayoutManager.VERTICAL) {
        if ((pos + 1) % spanCount == 0) {
          return true;
        }
      } else {
        // The start of the last, partial or full, group of spanCount. With 10 items and 3 spans
        // this gives 9, and with 9 items 6, so position 9 or 6 onward counts as last.
        childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
        if (pos >= childCount)
          return true;
      }
    }
    return false;
  }

  public final boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      // Start of the final row: with 7 items and 3 spans, 7 - 1 = 6, so only position 6 is last;
      // with 6 items it is 3, covering positions 3 to 5.
      childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
      if (pos >= childCount)
        return true;
    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
      final int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
      if (orientation == StaggeredGridLayoutManager.VERTICAL) {
        childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
        if (pos >= childCount)
          return true;
      } else {
        // In a horizontal staggered grid the last row is tested by position modulo spanCount, the
        // same test a vertical grid uses for its last column.
        if ((pos + 1) % spanCount == 0) {
          return true;
        }
      }
    }
    return false;
  }

}
