/*
 * Tests the news list at the bottom of the home tab. openNews scrolls to the end, replays a finger
 * drag through the scroll view's touch listener, and waits until the list holds three items. One
 * test opens a news item in WebActivity. One binds a dated item and then an item with an
 * unparseable date into the same row, which must come out with empty date fields. One checks that
 * the lottery item shows a register dialog to a guest and opens a signed lottery URL once the user
 * type is 1.
 */
package com.zenmeria.fgs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.Views;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.main.WebActivity;
import com.zenmeria.fgs.server.model.News;
import com.zenmeria.fgs.widget.DialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void pullingUpTheHomeTabShowsTheNewsAndANewsItemOpensItsPage() {
        TestBackend.signInGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openNews(main);
        assertEquals("春季祈福法會將於本月舉行",
                ((android.widget.TextView) Views.item(list, 0).findViewById(R.id.news_title_view)).getText().toString());

        Views.item(list, 0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Only the end of the URL is checked, since the host depends on the configured file URL.
        assertTrue(web.getStringExtra("web_url").endsWith("/web/news-1.html"));
    }

    @Test
    public void aNewsItemWithoutAReadableDateShowsNoDateInAReusedRow() {
        List<News> items = new ArrayList<>();
        // One date that can be parsed and one that cannot; the second must overwrite what the
        // first left in the row.
        for (String date : new String[] {"2024-03-05", "soon"}) {
            News news = new News();
            news.setInfoDate(date);
            // The image URL points at a packaged drawable by resource id, so binding needs no
            // network image.
            news.setImageUrl("res:///" + R.drawable.register);
            items.add(news);
        }
        NewsRecyclerViewAdapter adapter = new NewsRecyclerViewAdapter(items, null);
        // The FrameLayout serves only as the parent for inflating the row; one holder is reused
        // for both bindings.
        NewsRecyclerViewAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals("2024", row.mYearView.getText().toString());
        adapter.bindViewHolder(row, 1);
        // Concatenating year, month and day checks all three at once: they must all be empty
        // strings.
        assertEquals("", row.mYearView.getText().toString() + row.mMonthView.getText() + row.mDayView.getText());
    }

    @Test
    public void theLotteryAsksGuestsToRegisterAndSignsMembersIn() {
        TestBackend.signInGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openNews(main);

        Views.item(list, 1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogView);
        // The guest's tap shows a dialog and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        PreferenceManager pm = PreferenceManager.getInstance(main);
        // Setting user type 1 turns the same signed-in user into a member without a new sign-in.
        pm.putLoginUserType(1);
        Views.item(list, 1).performClick();
        String url = shadowOf(main).getNextStartedActivity().getStringExtra("web_url");
        // The sign is expected as 32 hex characters; the URL is passed as the message so a failure
        // shows it.
        assertTrue(url, url.matches(".*/web/lottery\\.html\\?uid=" + pm.getLoginUserId() + "&sign=[0-9a-fA-F]{32}&lang=zh_HK"));
    }

    /** Pulls the home tab up at its end, as a finger would, and waits for the news list. */
    private static RecyclerView openNews(MainActivity main) {
        View scroll = main.findViewById(R.id.scroll_view);
        // A very large offset clamps to the end of the scroll view, the position the pull-up works
        // from.
        scroll.scrollTo(0, 100000);
        View.OnTouchListener finger = shadowOf(scroll).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y 800, moves to 700 and then, as a batched sample, to 400, and
        // lifts at 400: a 400 px upward pull.
        finger.onTouch(scroll, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 700, 0);
        move.addBatch(t + 20, 500, 400, 1, 1, 0);
        finger.onTouch(scroll, move);
        finger.onTouch(scroll, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the permission requests of the start.
        shadowOf(main).clearNextStartedActivities();
        final RecyclerView list = main.findViewById(R.id.list);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits for exactly three items; the tests then use positions 0 (news) and 1
                // (lottery).
                return list.getAdapter().getItemCount() == 3;
            }
        });
        return list;
    }
}
