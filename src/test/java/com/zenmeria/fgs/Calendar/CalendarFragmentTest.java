/*
 * Robolectric tests of the calendar tab. The first test signs in a guest, hosts CalendarFragment
 * in a bare AppCompatActivity and pumps the main looper until the server's events appear. It then
 * checks the row count and first title, taps the row and inspects the recorded web-screen intent.
 * The second test drives CalendarListAdapter directly, rebinding one holder to several positions
 * as recycling does. It checks that a type's header shows again on the first row of that type.
 */
package com.zenmeria.fgs.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.model.CalendarListBean;
import com.zenmeria.fgs.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarFragmentTest {

    @Test
    public void calendarTabListsTheMonthsEventsAndOpensOne() throws Exception {
        // Runs before the fragment is created, so its request carries the guest's stored session.
        TestBackend.signInGuest();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // Set before setup(), since the theme must be in place when the activity builds its views.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // commitNow attaches the fragment at once, so its list can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CalendarFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.calendarList);
        // Polls at most 500 times, 10 ms apart (about five seconds), and idles the main looper
        // each pass so a server reply posted there is applied. It stops once the first row is laid
        // out; if none appears, the assertion below fails.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("初一祈福", ((TextView) list.getChildAt(0).findViewById(R.id.site_text)).getText().toString());

        // Robolectric records the started activity instead of launching it, so the intent can be
        // read straight back.
        list.getChildAt(0).findViewById(R.id.item_lin).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // A default of -1 makes a missing extra fail instead of matching.
        assertEquals(CommonWebActivity.WEB_TYPE_CALENDAR, web.getIntExtra(CommonWebActivity.WEB_TYPE, -1));
        assertEquals("初一祈福", web.getStringExtra("web_title"));
    }

    @Test
    public void firstRowOfATypeShowsItsHeaderAgainWhenScrolledBackTo() {
        Fresco.initialize(RuntimeEnvironment.getApplication());
        List<CalendarListBean> events = new ArrayList<>();
        // Types 1, 1, 2: rows 0 and 1 share a type, so row 0 should carry the header and row 1
        // should not.
        for (int type : new int[]{1, 1, 2}) {
            CalendarListBean event = new CalendarListBean();
            event.setStartDate("2024-02-10");
            event.setEndDate("2024-02-10");
            event.setActionType(type);
            event.setActionTypeDesc("類型" + type);
            events.add(event);
        }
        CalendarListAdapter adapter = new CalendarListAdapter(RuntimeEnvironment.getApplication(), events);
        CalendarListAdapter.ViewHolderType holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        adapter.bindViewHolder(holder, 0);
        // Row 1 follows a row of the same type, so binding it hides the header.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.Desc_text.getVisibility());
        // The same holder, now showing GONE, is rebound to row 0, so binding must set the header
        // visible again rather than leave it hidden.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.Desc_text.getVisibility());
        assertEquals("類型1", holder.Desc_text.getText().toString());
    }
}
