/*
 * A RelativeLayout that measures itself as a square whose side equals the width it is offered.
 */
package com.zenmeria.fgs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    public SquareRelativeLayout(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize yields the spec size for EXACTLY and AT_MOST but 0 for UNSPECIFIED,
        // giving a 0 x 0 square.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // With a width of 300, any height spec becomes EXACTLY 300, so children lay out in a 300 x
        // 300 area.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
