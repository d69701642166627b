/*
 * Draws each day cell of a month grid: the day number, a filled circle behind today, a bitmap
 * highlight behind a selected day that is not today, and one or two small dots near the cell
 * bottom for days with a scheme. The three draw callbacks share mSchemeBasicPaint and change its
 * colour while drawing. onDrawScheme and onDrawText first set it to the day's scheme colour, but
 * onDrawSelected draws with whatever colour it last held.
 */
package com.zenmeria.fgs.Calendar.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zenmeria.fgs.R;

public class IndexMonthView extends MonthView {

    /**
     * Dip sizes are converted once here. At density 2, mPadding is 8px, mH 4px, mW 16px and mRadio
     * 6px.
     */
    private int mPadding;
    private int mH;
    private int mW;
    private Bitmap bitmap;
    private int mRadius,mRadio;

    private Paint mSchemeBasicPaint, mCurrentDayPaint;

    public IndexMonthView(Context context) {
        super(context);

        mSchemeBasicPaint = new Paint();
        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xFF333333);
        mSchemeBasicPaint.setFakeBoldText(true);

        mCurrentDayPaint = new Paint();
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(getResources().getColor(R.color.currentDayColor));

        mPadding = dipToPx(getContext(),4);
        mH = dipToPx(getContext(),2);
        mW = dipToPx(getContext(),8);
        // Decoded once and then scaled into each selected cell, so it is not decoded again on
        // every draw.
        bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.dayhighlight);
        mRadio = dipToPx(getContext(), 3);
    }

    /**
     * 选中状态：非当天绘制高亮图，当天绘制圆点标记
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {

        // Only a day that is not today gets the bitmap. A selected today instead gets its scheme
        // dots redrawn, because its circle comes from onDrawText.
        if (!calendar.isCurrentDay()){
            Rect rect1=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            // The highlight is inset by mPadding on each side. Its height is derived from
            // mItemWidth, not mItemHeight, ending 2*mPadding short of a square.
            Rect rect2=new Rect( mPadding+x, y, mItemWidth + x - mPadding,mItemWidth + y - mPadding*2);
            canvas.drawBitmap(bitmap, rect1, rect2, mSelectedPaint);
        } else if (calendar.getScheme().equals("Types")) {
            // Dots sit mH*3.5+mPadding above the cell bottom: 14+8=22px at density 2. With
            // "Types", a cell 100px wide puts the first dot at x+40 and the second mW*1.5=24px
            // further right at x+64.
            canvas.drawCircle(x + mItemWidth / 2.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
            // This leaves the shared paint set to the second type colour until a later call resets
            // it.
            mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
            canvas.drawCircle(x + mItemWidth / 2.5f + mW*1.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
        } else {
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
        }

        return true;
    }

    /**
     * 圆点标记
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        // The colour is reset from the day's scheme so that a colour left by an earlier cell does
        // not leak into this one.
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        if (calendar.getScheme().equals("Types")) {
            canvas.drawCircle(x + mItemWidth / 2.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
            mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
            canvas.drawCircle(x + mItemWidth / 2.5f + mW*1.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
        } else {
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
        }
    }

    /**
     * 绘制文本
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        float cy = y + mItemHeight / 2.4f;
        // The text is shifted up by an eighth of the cell height, leaving room for the dots below.
        int top = y - mItemHeight / 8;
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());

        /** 当前day的圆圈*/
        if (calendar.isCurrentDay()) {
            // Integer division runs before the multiply, so cells 100 by 90 give 90/5*2 = 36px.
            mRadius =Math.min(mItemWidth, mItemHeight) / 5 * 2;
            canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);
        }

        if (isSelected) {
            // A selected today keeps the today text paint; any other selected day uses the
            // selection paint.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : //当前day字体颜色
                            mSelectTextPaint);//点击颜色
            if (hasScheme) {
                if (calendar.getScheme().equals("Types")) {
                    canvas.drawCircle(x + mItemWidth / 2.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
                    mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
                    canvas.drawCircle(x + mItemWidth / 2.5f + mW*1.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
                } else {
                    canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
                }
            }
        } else if (hasScheme) {

            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            if (calendar.getScheme().equals("Types")) {
                canvas.drawCircle(x + mItemWidth / 2.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
                mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
                canvas.drawCircle(x + mItemWidth / 2.5f + mW*1.5f, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
            } else {
                canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight- mH*3.5f-mPadding, mRadio, mSchemeBasicPaint);
            }

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint : //当前day字体颜色
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);//本月与上下月day字体颜色
        }
    }

    /**
     * The +0.5 rounds to the nearest pixel before the cast truncates: 4dip at density 2.75 gives
     * 11.5, which becomes 11.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
