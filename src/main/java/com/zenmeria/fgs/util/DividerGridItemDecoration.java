package com.zenmeria.fgs.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin lines between the cells of a grid: one on the right and one below every cell, in the
 * theme's list divider.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Null when the theme has no list divider; then cells get no offsets and nothing is drawn.
     */
    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // The right offset leaves room for the vertical line and the bottom offset for the
        // horizontal one; onDraw paints into exactly these gaps.
        outRect.set(0, 0, size(divider.getIntrinsicWidth()), size(divider.getIntrinsicHeight()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Same sizes as getItemOffsets, so the lines fill the space reserved there and no more.
        int width = size(divider.getIntrinsicWidth());
        int height = size(divider.getIntrinsicHeight());
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The edges include the child's margins, so the lines sit outside the margins, in the
            // offset gap.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // below the cell, across its width and the vertical line's
            divider.setBounds(left, bottom, right + width, bottom + height);
            divider.draw(c);
            // right of the cell
            divider.setBounds(right, top, right + width, bottom);
            divider.draw(c);
        }
    }

    /**
     * Colour drawables have no size of their own: they are drawn one pixel thick.
     */
    private static int size(int intrinsic) {
        return intrinsic > 0 ? intrinsic : 1;
    }
}
