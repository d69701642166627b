/*
 * Beacon tests go through the SDK: enter(uid) turns Bluetooth on, starts ranging, hands it one
 * beacon and advances the main looper by one second. leave(), which also runs after every test,
 * advances 13 seconds so the region is left. The SDK keeps one NetworkManager per process, and the
 * EventBus default instance is shared, so each test must leave the region and unregister its
 * subscribers. The first three tests cover a backgrounded main screen (notification), a foreground
 * one (rules page and dialog), and repeated visits each posting a BeaconZoneIn event. The last
 * test checks PreferenceManager's handled-beacon records and its group time windows directly.
 */
package com.zenmeria.fgs.config;

import static com.zenmeria.starbeacon.SdkTestSupport.CONFIG_UUID;
import static com.zenmeria.starbeacon.SdkTestSupport.beacon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.Views;
import com.zenmeria.fgs.gamify.WelcomePageOne;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.main.MessageEvent;
import com.zenmeria.fgs.main.MessageEventType;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivityTest;
import com.zenmeria.starbeacon.SdkTestSupport;
import com.zenmeria.starbeacon.network.networksdk.NetworkManager;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A beacon ranged by the SDK reaches MyApplication as an entered region; the app fetches its
 * cards from the server and shows them as a notification (in background) or as the main
 * screen's dialog (in foreground).
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconPushTest {

    @Test
    public void inBackgroundABeaconNotifiesAndTheNotificationOpensItsSpot() throws Exception {
        TestBackend.signInGuest();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing and stopping the main screen puts the app in the background, which the test
        // expects to lead to a notification rather than a dialog.
        main.pause().stop();

        final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The assertions below expect beacon 25533 to resolve to spot 101 with two cards.
        enter(25533);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });

        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("大雄寶殿,附近有接蓮花遊戲", shadowOf(n).getContentText().toString());
        // Reads the intent saved inside the notification's PendingIntent without sending it, so
        // the spot screen can be built from exactly that intent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ScenicSpotIntroduceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(101, open.getIntExtra("scenic_spot_id", -1));
        // Unchecked cast: the extra is read as the serialized list the notification intent
        // carries.
        List<BeaconCardDetail> cards = (List<BeaconCardDetail>) open.getSerializableExtra("BEACON_CARD");
        assertEquals(2, cards.size());

        // The spot page lists the beacon's cards first.
        ScenicSpotIntroduceActivity spot = Robolectric.buildActivity(ScenicSpotIntroduceActivity.class, open).setup().get();
        RecyclerView list = ScenicSpotIntroduceActivityTest.waitForCards(spot, 9);
        TextView first = Views.item(list, 0).findViewById(R.id.cardViewTitle);
        TextView second = Views.item(list, 1).findViewById(R.id.cardViewTitle);
        assertEquals("接蓮花", first.getText().toString());
        assertEquals("巡禮打卡", second.getText().toString());
    }

    @Test
    public void inForegroundABeaconShowsTheRulesOnceAndTheDialogStartsItsSpot() throws Exception {
        TestBackend.signInGuest();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A second beacon id, which the assertions expect to resolve to spot 102.
        enter(25534);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return beaconDialogOf(main) != null;
            }
        });
        // The rules page is the first activity started; the spot from the dialog comes after it in
        // the started-activity queue.
        Intent rules = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomePageOne.class.getName(), rules.getComponent().getClassName());

        beaconDialogOf(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posts, so the spot activity has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent spot = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenicSpotIntroduceActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(102, spot.getIntExtra("scenic_spot_id", -1));
        // The spot page is told it was opened from a beacon, unlike a spot opened from a list.
        assertTrue(spot.getBooleanExtra("is_from_beacon", false));
    }

    @Test
    public void everyVisitToABeaconZoneIsAnnounced() throws Exception {
        TestBackend.signInGuest();
        final ZoneIns zoneIns = new ZoneIns();
        EventBus.getDefault().register(zoneIns);
        try {
            // Leaving a zone clears it, so each of six visits 14 s apart is announced.
            for (int i = 1; i <= 6; i++) {
                enter(25533);
                // A final copy of i is needed because the anonymous BooleanSupplier can only
                // capture effectively final locals.
                final int expected = i;
                TestBackend.waitFor(new BooleanSupplier() {
                    @Override
                    public boolean getAsBoolean() {
                        return zoneIns.count == expected;
                    }
                });
                // Each round is one second in enter plus 13 seconds here, 1 + 13 = 14 s, the
                // spacing the comment above relies on.
                leave();
            }
        } finally {
            // Unregistered in finally so this subscriber never counts events in later tests, even
            // if a wait fails.
            EventBus.getDefault().unregister(zoneIns);
        }
    }

    /**
     * Counts only BeaconZoneIn events; count is written by onEvent and read by the test's wait
     * condition.
     */
    public static class ZoneIns {
        int count;

        @Subscribe
        public void onEvent(MessageEvent event) {
            if (event.getMessageEventType() == MessageEventType.BeaconZoneIn) {
                count++;
            }
        }
    }

    /** The beacon dialog this screen shows (screens of earlier tests may show their own). */
    private static AlertDialog beaconDialogOf(Activity activity) {
        // The shown-dialog list can hold dialogs of earlier tests' activities, so each one is
        // matched to this activity.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            // A dialog's context is often a wrapper around the activity, so this unwraps until it
            // reaches an Activity or a context that is not a wrapper.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // isShowing skips dialogs that were already dismissed; comparing by identity ties the
            // dialog to this activity instance.
            if (dialog instanceof AlertDialog && dialog.isShowing() && context == activity) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Lets a beacon ranged in this test leave the SDK's region before the next test. */
    @After
    public void leave() {
        // idleFor advances the looper's clock by 13 seconds and runs every task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
    }

    /**
     * Hands one beacon of the configured UUID to the SDK, as the Bluetooth scan would, and lets
     * the SDK's next tick report the entered region.
     */
    private static void enter(int uid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is reported on before ranging starts.
        SdkTestSupport.bluetoothOn(app);
        NetworkManager manager = NetworkManager.getSharedManager(app);
        // Starts ranging now that Bluetooth is on (the SDK keeps one manager per process).
        manager.startProximityUpdate();
        SdkTestSupport.range(manager.getBeaconManager().getAltbeaconManager(), beacon(CONFIG_UUID, uid, 0, -60));
        // One second of looper time lets the SDK's next tick report the entered region.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void beaconRecordsReadBackAfterAClearAndAnExpiredGroupStartsANewWindow() throws Exception {
        TestBackend.get();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Clears the handled records so a beacon handled in earlier tests does not make the first
        // check true.
        pm.CleanBeaconHandled();
        assertFalse(pm.checkBeaconHandled("25533"));
        pm.addHandledBeacon("25533");
        assertTrue(pm.checkBeaconHandled("25533"));

        // With a 1000 ms window the trace is: first check false and opens the window, after 1100
        // ms it has expired so the check is false again and opens a new window, and the immediate
        // recheck is true.
        pm.setBeaconGroupTimeout(1000);
        assertFalse(pm.checkBeaconGroupExist("hall"));
        Thread.sleep(1100);
        assertFalse(pm.checkBeaconGroupExist("hall"));
        assertTrue(pm.checkBeaconGroupExist("hall"));
    }
}
