/*
 * Robolectric test of the unread-message flow. A guest is signed in and MainActivity is started
 * until its badge shows three unread. The bell's recorded intent is then used to open
 * NotificationActivity. Tapping the first message must open the detail screen with its title and
 * hide that row's unread dot. After MainActivity pauses and resumes, the badge must read two. The
 * helpers poll through TestBackend.waitFor, which idles the main looper until a condition holds or
 * ten seconds pass.
 */
package com.zenmeria.fgs.Notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.visit.TextContentDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Test
    public void bellShowsUnreadCountAndReadingAMessageMarksItAndLowersTheCount() throws Exception {
        User guest = TestBackend.signInGuest();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final TextView badge = main.get().findViewById(R.id.num_text);
        waitFor(badge, "3");

        main.get().findViewById(R.id.notification_icon).performClick();
        Intent toInbox = next(main.get(), NotificationActivity.class);
        // Built from the captured intent, so the activity receives whatever extras the bell tap
        // added.
        NotificationActivity inbox = Robolectric.buildActivity(NotificationActivity.class, toInbox).setup().get();
        final RecyclerView list = inbox.findViewById(R.id.notification_recy);
        // Waits until all three message rows are laid out, after the server reply arrives.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getChildCount() == 3;
            }
        });
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.read_circle_img).getVisibility());
        list.getChildAt(0).findViewById(R.id.item_rela).performClick();
        Intent detail = next(inbox, TextContentDetailActivity.class);
        assertEquals("歡迎使用", detail.getStringExtra("title"));
        // The dot in the same row is hidden at once, without reloading the list.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.read_circle_img).getVisibility());

        // Pausing and resuming makes MainActivity fetch the count again. One message is now read,
        // so the expected count drops from 3 to 2.
        main.pause().resume();
        waitFor(badge, "2");
    }

    /** Waits for the activity to start the given screen, passing over the others it starts (permission requests). */
    private static Intent next(final Activity activity, final Class<?> screen) {
        // A one-element array, because the anonymous class cannot assign a local variable.
        final Intent[] started = new Intent[1];
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each poll removes one intent from the shadow's queue, so non-matching intents
                // are dropped for good.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null
                        && started[0].getComponent().getClassName().equals(screen.getName());
            }
        });
        return started[0];
    }

    private static void waitFor(final TextView text, final String value) {
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both conditions are required, so a hidden badge still holding the expected text
                // does not count.
                return text.getVisibility() == View.VISIBLE && text.getText().toString().equals(value);
            }
        });
    }
}
