package com.zenmeria.fgs.Calendar.View;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One week, Sunday to Saturday, in a single row. Drawing goes as in MonthView, after
 * onPreviewHook.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    /**
     * Shows the week holding year/month (1 to 12)/day; days of that month are the current
     * month's.
     */
    public void setup(int year, int month, int day) {
        // A week can span two months; only days of the given month count as current.
        fillItems(weekStart(year, month, day), 7, year, month);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs once per drawing, before any cell.
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            // A single row, so every cell is drawn at the top and no y is passed.
            int x = i * mItemWidth;
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = isSelected(calendar);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                // Same rule as MonthView: false from onDrawSelected hides the scheme on the
                // selected day.
                drawScheme = onDrawSelected(canvas, calendar, x, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    /**
     * Called before each drawing of the week.
     */
    protected void onPreviewHook() {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
