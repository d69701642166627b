package com.zenmeria.fgs.Calendar.View;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * What the month and week views share: a grid of day cells seven wide, the paints their
 * subclasses draw with, the selected day, the day marks and selection by touch.
 */
public abstract class BaseView extends View {

    /**
     * State a view shares with its subclass's drawing: the selected day (null when none).
     */
    public static class Delegate {
        public Calendar mSelectedCalendar;
    }

    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar);
    }

    protected Paint mCurMonthTextPaint;
    protected Paint mOtherMonthTextPaint;
    protected Paint mCurDayTextPaint;
    protected Paint mSchemeTextPaint;
    protected Paint mSelectTextPaint;
    protected Paint mSelectedPaint;

    protected int mItemWidth;
    protected int mItemHeight;

    /**
     * Baseline of the day number within a cell.
     */
    protected float mTextBaseLine;

    protected Delegate mDelegate = new Delegate();

    /**
     * The cells, row by row, Sunday first.
     */
    protected final List<Calendar> mItems = new ArrayList<>();

    private OnCalendarSelectListener selectListener;

    public BaseView(Context context) {
        super(context);
        // 15sp, so the text follows the user's font scale.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        mCurMonthTextPaint = textPaint(0xFF333333, textSize);
        mOtherMonthTextPaint = textPaint(0xFFBBBBBB, textSize);
        mCurDayTextPaint = textPaint(0xFFFFFFFF, textSize);
        mSchemeTextPaint = textPaint(0xFF333333, textSize);
        mSelectTextPaint = textPaint(0xFF333333, textSize);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFFD9B36C);

        // The cell height is fixed; the width comes from the view's width in onSizeChanged.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        // Centres the text vertically. With ascent -14 and descent 4, the text's middle is 5 above
        // the baseline, so the baseline is at half height plus 5.
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    private static Paint textPaint(int color, float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Fills the cells with count days from the given first day; days of year/month (1 to 12)
     * are the current month's.
     */
    void fillItems(java.util.Calendar first, int count, int year, int month) {
        // Today is read once per fill. The today mark moves only at the next fill.
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Cloned so the caller's calendar is not moved.
        java.util.Calendar day = (java.util.Calendar) first.clone();
        mItems.clear();
        for (int i = 0; i < count; i++) {
            Calendar cell = new Calendar(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                    day.get(java.util.Calendar.DAY_OF_MONTH));
            cell.setCurrentMonth(cell.getYear() == year && cell.getMonth() == month);
            cell.setCurrentDay(cell.getYear() == today.get(java.util.Calendar.YEAR)
                    && cell.getMonth() == today.get(java.util.Calendar.MONTH) + 1
                    && cell.getDay() == today.get(java.util.Calendar.DAY_OF_MONTH));
            mItems.add(cell);
            // add rolls over the month and year ends.
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        // The row count may change, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * The Sunday on or before year/month (1 to 12)/day.
     */
    static java.util.Calendar weekStart(int year, int month, int day) {
        java.util.Calendar start = new GregorianCalendar(year, month - 1, day);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this steps back 0 to 6 days; a
        // Wednesday (4) goes back 3.
        start.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - start.get(java.util.Calendar.DAY_OF_WEEK));
        return start;
    }

    /**
     * The cells shown, row by row.
     */
    public List<Calendar> getItems() {
        // The live list, not a copy.
        return mItems;
    }

    /**
     * Marks the shown days that are in schemes with their scheme and colour, and clears the
     * others.
     */
    public void setSchemes(List<Calendar> schemes) {
        // Every cell is cleared first so marks from an earlier month do not stay. If two schemes
        // match a day, the later one wins.
        for (Calendar cell : mItems) {
            cell.setScheme("");
            for (Calendar scheme : schemes) {
                if (cell.isSameDay(scheme)) {
                    cell.setScheme(scheme.getScheme());
                    cell.setSchemeColor(scheme.getSchemeColor());
                }
            }
        }
        invalidate();
    }

    public Calendar getSelectedCalendar() {
        return mDelegate.mSelectedCalendar;
    }

    public void setSelectedCalendar(Calendar calendar) {
        mDelegate.mSelectedCalendar = calendar;
        invalidate();
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.selectListener = listener;
    }

    boolean isSelected(Calendar cell) {
        // A null selection matches no cell.
        return cell.isSameDay(mDelegate.mSelectedCalendar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds up to whole rows: 35 cells give 5 rows and 36 give 6.
        int rows = (mItems.size() + 6) / 7;
        setMeasuredDimension(width, rows * mItemHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division can leave up to 6 pixels unused at the right.
        mItemWidth = w / 7;
    }

    /**
     * A tap selects the day under it and tells the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only when the finger lifts. mItemWidth is 0 until the first size change, so earlier
        // taps are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            // A tap in the leftover strip at the right counts as the last column.
            int column = Math.min(6, (int) (event.getX() / mItemWidth));
            // A tap below the last row gives an index past the end and is ignored.
            int index = (int) (event.getY() / mItemHeight) * 7 + column;
            if (index >= 0 && index < mItems.size()) {
                Calendar cell = mItems.get(index);
                setSelectedCalendar(cell);
                if (selectListener != null) {
                    selectListener.onCalendarSelect(cell);
                }
                performClick();
            }
        }
        // Returning true for every event is what lets the view receive the ACTION_UP that follows
        // ACTION_DOWN.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
