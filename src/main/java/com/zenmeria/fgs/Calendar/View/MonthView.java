package com.zenmeria.fgs.Calendar.View;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A month as rows of seven days, Sunday first, with the neighbouring months' days filling the
 * first and last rows. Subclasses draw each cell: the selection, then (if the selection drawing
 * returns true, or the day is not selected) the scheme mark, then the day text.
 */
public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    /**
     * Shows year/month (1 to 12).
     */
    public void setup(int year, int month) {
        // The grid starts on the Sunday on or before the 1st, which may fall in the month before.
        java.util.Calendar first = weekStart(year, month, 1);
        java.util.Calendar last = new java.util.GregorianCalendar(year, month - 1, 1);
        int days = last.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        // The number of days of the month before in the first row: 0 when the 1st is a Sunday, 6
        // when it is a Saturday.
        int offset = last.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        // Rounds up to whole weeks. A 31-day month starting on a Saturday gives (6+31+6)/7 = 6
        // rows; 28 days starting on a Sunday give 4.
        int rows = (offset + days + 6) / 7;
        fillItems(first, rows * 7, year, month);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                // The scheme is drawn on the selected day only if onDrawSelected allows it and
                // there is one.
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            // The text is drawn for every cell and last, so it lies over the selection and the
            // mark.
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /**
     * Draws the selected day's background; true lets the scheme mark be drawn over it.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
