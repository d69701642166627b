/*
 * Robolectric test of IndexMonthView for February 2024. It checks that the grid holds whole weeks
 * starting on a Sunday, with days of the adjacent months flagged as outside the month. It attaches
 * a scheme to one day, measures and lays out the view, and sends a tap to the second row. It then
 * checks that the listener gets the tapped grid item and that the selection carries its scheme.
 * Drawing at the end only has to finish without throwing.
 */
package com.zenmeria.fgs.Calendar.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexMonthViewTest {

    @Test
    public void laysOutMonthFromSundayAndSelectsTappedDay() {
        IndexMonthView view = new IndexMonthView(RuntimeEnvironment.getApplication());
        // February 2024 starts on a Thursday: 4 days of January, 29 of February, 2 of March.
        view.setup(2024, 2);
        // 4 + 29 + 2 = 35 cells, five rows of seven.
        assertEquals(35, view.getItems().size());
        Calendar first = view.getItems().get(0);
        assertEquals(1, first.getMonth());
        // Thursday 1 February leaves Sunday to Wednesday, 28 to 31 January, in the first row.
        assertEquals(28, first.getDay());
        assertFalse(first.isCurrentMonth());
        assertTrue(view.getItems().get(4).isCurrentMonth());
        assertEquals(1, view.getItems().get(4).getDay());

        Calendar marked = new Calendar(2024, 2, 8);
        marked.setScheme("Types");
        marked.setSchemeColor(0xFF8E6BBF);
        view.setSchemes(Collections.singletonList(marked));

        // Width exactly 700, height unspecified, so the view picks its own height from its row
        // count.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        assertEquals(5 * view.mItemHeight, view.getMeasuredHeight());

        final Calendar[] picked = new Calendar[1];
        view.setOnCalendarSelectListener(new BaseView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar) {
                picked[0] = calendar;
            }
        });
        // Second row, fifth column: Thursday 8 February.
        long now = SystemClock.uptimeMillis();
        // Row 1, column 4 gives index 1 × 7 + 4 = 11. Cell 4 is 1 February, so cell 11 is the 8th.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 450, view.mItemHeight + 10, 0));

        // assertSame: the listener must receive the grid's own item object, not an equal copy.
        assertSame(view.getItems().get(11), picked[0]);
        assertEquals(8, view.getSelectedCalendar().getDay());
        // The scheme given to setSchemes has reached the matching grid item.
        assertEquals("Types", view.getSelectedCalendar().getScheme());
        // The selected, marked day draws the highlight image and both dots.
        view.draw(new Canvas(Bitmap.createBitmap(700, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }
}
