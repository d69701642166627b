/*
 * Tests the practice alarm list, its setting screen, the alarm broadcast receiver and the alarm
 * row adapter. Server-backed tests sign in a guest, open PracticeAlarmActivity and run the main
 * looper and its clock in 100 ms steps through waitUntil until the five-row list is drawn; changes
 * made on screen are then checked by reading the guest's clock list back from the server through
 * clocks and clock. The alarm tests look at ShadowAlarmManager to see that AlarmManagerBroadcast
 * is scheduled, and scheduled again after it fires or receives any broadcast.
 */
package com.zenmeria.fgs.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.homepage.AlarmManagerBroadcast;
import com.zenmeria.fgs.server.PracticeClockAPI;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.PracticeClockBean;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PracticeAlarmActivityTest {

    @Test
    public void alarmWithoutTimeIsSetOnItsScreenThenSwitchedOff() throws Exception {
        TestBackend.get();
        User guest = TestBackend.signInGuest();
        final PracticeAlarmActivity alarms = Robolectric.buildActivity(PracticeAlarmActivity.class).setup().get();
        final RecyclerView list = alarms.findViewById(R.id.clock_recy);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Five clock rows from the server, with at least one drawn, are needed before the
                // first row can be tapped.
                return list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0;
            }
        });

        ((Switch) list.getChildAt(0).findViewById(R.id.btnSwitch)).performClick();
        // Switching on a row with no time set starts the setting screen; its intent is taken here
        // and used to build a real PracticeAlarmSettingActivity.
        Intent toSetting = shadowOf(alarms).getNextStartedActivity();
        final PracticeAlarmSettingActivity setting = Robolectric.buildActivity(PracticeAlarmSettingActivity.class, toSetting).setup().get();
        // One tap on minute up, then confirm; the list check further down expects the time to end
        // in :15.
        setting.findViewById(R.id.minute_up_img).performClick();
        setting.findViewById(R.id.confirm).performClick();
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return setting.isFinishing();
            }
        });
        // Robolectric does not pass the result between the two separately built activities, so
        // receiveResult hands result code 17 to the list.
        assertEquals(17, shadowOf(setting).getResultCode());
        shadowOf(alarms).receiveResult(toSetting, 17, null);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((TextView) list.getChildAt(0).findViewById(R.id.time_text)).getText().toString().endsWith(":15");
            }
        });
        // The first row is expected switched on once the time is set.
        Switch first = list.getChildAt(0).findViewById(R.id.btnSwitch);
        assertTrue(first.isChecked());

        // Clicking again switches the alarm off; the server must report status 0 while keeping the
        // :15 time.
        first.performClick();
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // clock(guest) fetches from the server on each poll, so the check sees the
                // server's current status.
                return clock(guest).getStatus() == 0;
            }
        });
        assertTrue(clock(guest).getActivedTime().endsWith(":15:00"));
    }

    @Test
    public void twoRowsSwitchedBeforeTheFirstReplyKeepTheirOwnStatus() throws Exception {
        // The first two clocks get times 06:00:00 and 06:01:00 on the server before the screen
        // opens (i fills the minute digit), so both start with a time.
        final User guest = TestBackend.signInGuest();
        PracticeClockAPI api = ServiceFactory.getInstance().getPracticeClockAPI();
        for (int i = 0; i < 2; i++) {
            api.UpdatePracticeClock((long) guest.getUserId(), guest.getSession(), "zh", "0", clocks(guest).get(i).getId(),
                    "2024-01-01 06:0" + i + ":00").execute();
        }
        PracticeAlarmActivity alarms = Robolectric.buildActivity(PracticeAlarmActivity.class).setup().get();
        final RecyclerView list = alarms.findViewById(R.id.clock_recy);
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getAdapter().getItemCount() == 5 && list.getChildCount() > 1;
            }
        });

        // Both switches are turned on before the server answers the first one.
        synchronized (TestBackend.get()) {
            for (int i = 0; i < 2; i++) {
                ((Switch) list.getChildAt(i).findViewById(R.id.btnSwitch)).performClick();
            }
        }
        waitUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each row's own request must take effect: both server clocks at status 1.
                return clocks(guest).get(0).getStatus() == 1 && clocks(guest).get(1).getStatus() == 1;
            }
        });
        // One more second of looper time lets late list refreshes run, so a refresh that reset a
        // switch would show in the checks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 2; i++) {
            assertTrue(((Switch) list.getChildAt(i).findViewById(R.id.btnSwitch)).isChecked());
        }
    }

    @Test
    public void practiceTabArmsTheClockAlarmWhichReArmsItself() {
        TestBackend.get();
        TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        // A bare AppCompatActivity hosts PracticeFragment; the app theme is set before setup
        // because AppCompat views need an AppCompat theme.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PracticeFragment()).commitNow();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Adding the practice tab schedules an alarm whose PendingIntent targets
        // AlarmManagerBroadcast.
        ShadowAlarmManager.ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
        assertEquals(AlarmManagerBroadcast.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Idling the main looper after the alarm fires lets the receiver run, and it must leave an
        // alarm scheduled.
        alarmManager.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alarmManager.getScheduledAlarms().isEmpty());
    }

    @Test
    public void anyBroadcastReArmsTheAlarmForThisReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        // An intent with the unrelated action "other" still makes the receiver schedule its own
        // alarm; no backend or sign-in is used.
        new AlarmManagerBroadcast().onReceive(app, new Intent("other"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals(AlarmManagerBroadcast.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void recycledAlarmRowShowsItsOwnTimeAndReportsNoSwitch() {
        List<PracticeClockBean> clocks = new ArrayList<>();
        // Builds two clocks in order: status 1 at 15:06, then status 0 at 15:05, the minute digit
        // being 5 + status.
        for (int status = 1; status >= 0; status--) {
            PracticeClockBean clock = new PracticeClockBean();
            clock.setActivedTime("2024-01-01 15:0" + (5 + status) + ":00");
            clock.setStatus(status);
            clocks.add(clock);
        }
        PracticeClockAdapter adapter = new PracticeClockAdapter(RuntimeEnvironment.getApplication(), clocks);
        // One holder is bound twice, to row 0 and then to row 1, as a recycled view would be.
        PracticeClockAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        final List<Integer> switched = new ArrayList<>();
        adapter.setOnItemListener(new PracticeAItemListener() {
            @Override
            public void OnSwitchClickListener(View view, int position, boolean isChecked) {
                switched.add(position);
            }

            @Override
            public void OnItemClickListener(View view, int position) {
            }
        });
        adapter.bindViewHolder(row, 0);
        // Row 0's 15:06 is shown in 12-hour form as 3:06, and row 1 must replace it with 3:05.
        assertEquals("3:06", row.time_text.getText().toString());
        adapter.bindViewHolder(row, 1);
        assertEquals("3:05", row.time_text.getText().toString());
        // Rebinding a checked row to an unchecked one changes the switch's state, which must not
        // reach the listener as a user click.
        assertTrue(switched.isEmpty());
    }

    /**
     * First clock of the guest, read again from the server on each call.
     */
    private static PracticeClockBean clock(User guest) {
        return clocks(guest).get(0);
    }

    /**
     * Fetches the guest's clock list synchronously with language "zh"; an IOException fails the
     * test as an IllegalStateException.
     */
    private static List<PracticeClockBean> clocks(User guest) {
        try {
            return ServiceFactory.getInstance().getPracticeClockAPI()
                    .getPracticeClockList((long) guest.getUserId(), guest.getSession(), "zh").execute().body().getResult();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }


    /** Runs the main looper, its clock included (the screens post delayed messages), until the condition holds. */
    private static void waitUntil(final BooleanSupplier condition) {
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.getAsBoolean();
            }
        });
    }
}
