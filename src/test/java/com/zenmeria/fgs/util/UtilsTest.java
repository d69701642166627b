/*
 * Tests point awards and the same-day check against the test backend. award turns the
 * callback-based Utils.addUserPoints into a blocking call. It seeds a -2 sentinel, lets the
 * success or failure callback overwrite it, and polls until the value changes. The share test also
 * registers with the default EventBus to catch the UserPoints event sent on success. It
 * unregisters in a finally block so the instance is removed even when an assertion fails.
 */
package com.zenmeria.fgs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.server.model.UserPoints;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.function.BooleanSupplier;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    private PreferenceManager pm;
    /**
     * A value of -1 means no UserPoints event has arrived yet.
     */
    private int postedPoints = -1;

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shareActionEarnsPointsOncePerDayAndRaisesStoredTotal() throws Exception {
        TestBackend.signInGuest();
        EventBus.getDefault().register(this);
        try {
            // The first share action, "15", earns 5 points; a second one on the same day earns 0
            // and leaves the total at 5.
            assertEquals(5, award("15"));
            assertEquals(5, pm.getUserCounts());
            assertEquals(5, postedPoints);

            assertEquals(0, award("15"));
            assertEquals(5, pm.getUserCounts());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void expiredSessionReportsFailure() throws Exception {
        // The session stored here is not one the backend issued, so the award fails and the
        // callback reports -1.
        pm.putLoginUserId("1");
        pm.putLoginSession("expired");
        assertEquals(-1, award("13"));
    }

    @Test
    public void versesDayMatchesOnlyTheStoredDay() {
        // No verses save time has been stored yet in this fresh environment, so today must not
        // match it.
        assertFalse(Utils.inSameDay(new Date(), pm.getVersesSaveTime()));
        pm.putVersesSaveTime(new Date());

        assertTrue(Utils.inSameDay(new Date(), pm.getVersesSaveTime()));
        // Exactly 24 hours later always falls on another calendar day, so it must not match the
        // stored day.
        assertFalse(Utils.inSameDay(new Date(System.currentTimeMillis() + 24L * 3600 * 1000), pm.getVersesSaveTime()));
    }

    /**
     * EventBus calls this for each UserPoints event posted while the test instance is registered.
     */
    @Subscribe
    public void onUserPoints(UserPoints points) {
        postedPoints = points.getPoint();
    }

    /**
     * The points the server awards for the action, or -1 when the award failed.
     */
    private int award(String action) {
        // -2 is a value no callback writes here: success writes the awarded points, 5 or 0 in
        // these tests, and failure writes -1.
        final int[] point = {-2};
        AddUserPointsCallBack callBack = new AddUserPointsCallBack();
        callBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                point[0] = userPoints.getPoint();
            }

            @Override
            public void addFailed() {
                point[0] = -1;
            }
        });
        Utils.addUserPoints(RuntimeEnvironment.getApplication(), action, 1, 0, callBack);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return point[0] != -2;
            }
        });
        return point[0];
    }
}
