/*
 * Robolectric test that walks from the home area pager into an area's visit screen and through its
 * spot list, using synthetic touch events for swipes. A fixed screen qualifier keeps the layout
 * stable, and the home pager is measured by hand so its first page has a child to click. Each list
 * change is awaited with waitForFirst, which polls until the first row shows a given spot name.
 * One swipe is dispatched through the activity onto the area picture; the other is fed straight to
 * the header's touch listener.
 */
package com.zenmeria.fgs.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.Views;
import com.zenmeria.fgs.main.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VisitActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aHomeAreaListsItsSpotsASwipeShowsTheNextAreaAndASpotOpensItsPage() {
        TestBackend.signInGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = main.findViewById(R.id.viewPager);
        // Each poll advances the main looper's clock by 100 ms. Without moving the clock, a
        // delayed post on the main looper never becomes due.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The home pager is built 500 ms after the areas arrive.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return pager.getAdapter() != null;
            }
        });
        // ViewPager creates its page views while measuring, so this exact 1080 by 800 measure
        // makes child 0 exist. The click then goes to the first area's picture.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.getChildAt(0).findViewById(R.id.iv_item).performClick();
        Intent visit = shadowOf(main).getNextStartedActivity();
        // The home click must start VisitActivity. Its intent is reused to build that screen.
        assertEquals(VisitActivity.class.getName(), visit.getComponent().getClassName());

        VisitActivity area = Robolectric.buildActivity(VisitActivity.class, visit).setup().get();
        RecyclerView spots = area.findViewById(R.id.scenicSpotCardViewList);
        // The first area is expected to list 大雄寶殿 first.
        waitForFirst(spots, "大雄寶殿");

        // A left swipe on the area picture moves to the next area and lists its spots.
        View picture = area.findViewById(R.id.viewPager);
        // The activity routes touches by window position, so the gesture is placed from the
        // picture's on-screen origin, at its vertical middle.
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        int y = at[1] + picture.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // x runs 300, 250, 150, 50, 50 from the picture's left edge, which is 250 px leftward over
        // 40 ms (event i is stamped t + 10·i).
        int[] xs = {300, 250, 150, 50, 50};
        for (int i = 0; i < xs.length; i++) {
            // i = 0 gives DOWN, i = 4 (the last) gives UP, and 1 to 3 give MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            area.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, at[0] + xs[i], y, 0));
        }
        // After the left swipe, the next area's first spot is expected to be 蓮花池.
        waitForFirst(spots, "蓮花池");

        Views.item(spots, 0).performClick();
        Intent spot = shadowOf(area).getNextStartedActivity();
        assertEquals(ScenicSpotIntroduceActivity.class.getName(), spot.getComponent().getClassName());
        // The clicked spot opens ScenicSpotIntroduceActivity with id 103.
        assertEquals(103, spot.getIntExtra("scenic_spot_id", -1));

        // A right swipe on the header goes back one area; a tap after it stays there.
        View.OnTouchListener header = shadowOf((View) area.findViewById(R.id.recyclerViewHeader)).getOnTouchListener();
        // A drag rightward from 50 to 300, then a tap at 400. The pager moved to item 1 on the
        // left swipe, so ending at item 0 means the drag went back one area and the tap moved
        // nothing.
        int[][] touches = {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300},
                {MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] touch : touches) {
            header.onTouch(null, MotionEvent.obtain(t, t, touch[0], touch[1], y, 0));
        }
        assertEquals(0, ((ViewPager) picture).getCurrentItem());
    }

    /** Waits until the list's first spot is the given one. */
    private static void waitForFirst(final RecyclerView spots, final String name) {
        // The count is checked first, so row 0 is read only once the list has one.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return spots.getAdapter().getItemCount() > 0 && name.equals(
                        ((TextView) Views.item(spots, 0).findViewById(R.id.scenicSpotsName)).getText().toString());
            }
        });
    }
}
