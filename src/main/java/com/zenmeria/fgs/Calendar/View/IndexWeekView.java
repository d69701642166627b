/*
 * Draws one week row of a calendar. Each day cell gets its day number, a filled circle behind
 * today, and one or two small dots when the day has a scheme. A selected day that is not today
 * gets a highlight bitmap, but only in the selected month; if it is today it gets a circle
 * instead. The constructor converts fixed dp sizes to pixels once and decodes the bitmap once.
 * After that, the draw calls only work out positions from the cell origin x and the inherited cell
 * width and height.
 */
package com.zenmeria.fgs.Calendar.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.zenmeria.fgs.R;

public class IndexWeekView extends WeekView {

    /**
     * 小圆点半径
     */
    private int mRadio;

    /**
     * 原点半径
     */
    private int mRadius;

    /**
     * 画本月的标记画笔
     */
    private Paint mSchemeBasicPaint = new Paint();
    private Paint mCurrentDayPaint = new Paint();

    /**
     * Pixel sizes from dp, set in the constructor: mPadding (4dp) insets the highlight and lifts
     * the dots, mH (2dp) sets the dots' height, and mW (8dp) sets the gap to the second dot.
     */
    private int mPadding;
    private int mH;
    private int mW;

    private Bitmap bitmap;

    public IndexWeekView(Context context) {
        super(context);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setColor(0xFF333333);
        mSchemeBasicPaint.setFakeBoldText(true);
        mPadding = dipToPx(getContext(), 4);
        mH = dipToPx(getContext(), 2);
        mW = dipToPx(getContext(), 8);

        //今天高亮圈圈
        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(getResources().getColor(R.color.currentDayColor));

        //选择高亮背景图片
        bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.dayhighlight);

        mRadio = dipToPx(getContext(), 3);
    }

    /**
     * dp to px
     *
     * @param context 上下文
     * @param dpValue dp value
     * @return return px
     */
    private static int dipToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel: at density 2.75, 4dp gives 4 * 2.75 + 0.5 = 11.5, which
        // truncates to 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        Log.d("calendarFGS", "onDrawSelected");
        if (!calendar.isCurrentDay()) {

            Log.d("calendarMonth:", mDelegate.mSelectedCalendar.getMonth()+"");
            Log.d("calendarMonth:", calendar.getMonth()+"");
            // The bitmap is drawn only when this day is in the same month as the stored selected
            // calendar. Its box is inset by mPadding on both sides and ends 3 * mPadding above the
            // cell bottom, so the bitmap is stretched to fit it.
            if(mDelegate.mSelectedCalendar.getMonth() == calendar.getMonth()) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dest = new Rect(mPadding + x, 0, x + mItemWidth - mPadding, mItemHeight - mPadding * 3);

                canvas.drawBitmap(bitmap, src, dest, mSelectedPaint);
            }
        } else {
            // The integer division runs first: for an 84 by 100 px cell, 84 / 5 = 16, and 16 * 2
            // gives 32 px. This matches the today circle in onDrawText.
            mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
            canvas.drawCircle(x + mItemWidth / 2,
                    mItemHeight / 2.4f, mRadius, mSelectedPaint);
        }

        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        Log.d("calendarFGS", "onDrawScheme");

        // The color is reset on every call because the two-dot branch leaves the paint set to
        // calendar_type2.
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        if (calendar.getScheme().equals("Types"))
        {
            // The scheme "Types" gets two dots. The first uses the scheme color at 2/5 of the cell
            // width; the second uses calendar_type2 and sits 1.5 * mW to the right. Both sit mH *
            // 3.5 + mPadding (about 11dp) above the cell bottom.
            canvas.drawCircle(x + mItemWidth / 2.5f,
                    mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
            mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
            canvas.drawCircle(x + mItemWidth / 2.5f + mW * 1.5f,
                    mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
        }
        else
        {
            canvas.drawCircle(x + mItemWidth / 2,
                    mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
        }



    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme,
                              boolean isSelected) {
        Log.d("onDrawText", "onDrawSelected");
        int cx = x + mItemWidth / 2;
        // Lifts the text above the inherited baseline by an eighth of the cell height, for example
        // 10 px for an 80 px cell.
        int top = -mItemHeight / 8;

        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // The today circle is drawn before the text so the number appears on top of it.
        if (calendar.isCurrentDay()) {
            mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
            canvas.drawCircle(cx,
                    mItemHeight / 2.4f, mRadius, mCurrentDayPaint);
        }

        if (isSelected) {
            // A selected day outside the selected calendar's month is always drawn with the
            // current-day text paint.
            if (mDelegate.mSelectedCalendar.getMonth() == calendar.getMonth()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        mTextBaseLine + top,
                        calendar.isCurrentDay() ? this.mCurDayTextPaint :
                                mSelectTextPaint);
            } else {
                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        mTextBaseLine + top,
                        this.mCurDayTextPaint);
            }

            // The dots repeat the positions used in onDrawScheme, so selected and unselected days
            // place them alike.
            if (hasScheme) {
                if (calendar.getScheme().equals("Types")) {
                    canvas.drawCircle(x + mItemWidth / 2.5f,
                            mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
                    mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
                    canvas.drawCircle(x + mItemWidth / 2.5f + mW * 1.5f,
                            mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
                } else {
                    canvas.drawCircle(x + mItemWidth / 2,
                            mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
                }
            }
        }
        else {
            // For an unselected scheme day the text paint is chosen in this order: today's paint,
            // then the scheme paint for the current month, else the month text paint.
            if (hasScheme) {
                Log.d("calendarday:", "qqqqqqqqqqq");
                /* 当前月的? 设置颜色 */
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx,
                        mTextBaseLine + top,
                        calendar.isCurrentDay() ? this.mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mSchemeTextPaint : mCurMonthTextPaint);

                if (calendar.getScheme().equals("Types")) {
                    canvas.drawCircle(x + mItemWidth / 2.5f,
                            mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
                    mSchemeBasicPaint.setColor(getResources().getColor(R.color.calendar_type2));
                    canvas.drawCircle(x + mItemWidth / 2.5f + mW * 1.5f,
                            mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
                } else {
                    canvas.drawCircle(x + mItemWidth / 2,
                            mItemHeight - mH * 3.5f - mPadding, mRadio, mSchemeBasicPaint);
                }
            } else {
                Log.d("calendarday:", "sasasas");
                // A day with no scheme uses the current-day paint if it is today, else the month
                // text paint.
                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        mTextBaseLine + top,
                        calendar.isCurrentDay() ? this.mCurDayTextPaint : mCurMonthTextPaint);
            }
        }
    }

    /**
     * Left empty, so no preview hook work is added.
     */
    @Override
    protected void onPreviewHook() {
    }
}
