/*
 * Tests ARGameActivity, recognising messages sent to Unity by scanning the "UnityPlayer" log tag.
 * The first test goes from the home AR button through the guest invitation to AR navigation. It
 * then checks the scene message, the hidden app bar, a Unity request that opens spot 101, the back
 * keys, and that the compass listener is kept to one and is released when the screen is destroyed.
 * The second test opens a guide tour with no stops and expects the tour scene without the bottom
 * layout. ShadowLog is cleared before each activity is built, so only that screen's messages
 * match.
 */
package com.zenmeria.fgs.gamify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.View;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.fgs.widget.DialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ARNavigationTest {

    @Test
    public void theHomeARButtonOpensARNavigationAndUnityCanOpenASpot() {
        TestBackend.signInGuest();
        // Camera and storage are granted up front, so the AR button's flow is not interrupted by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.iv_geoar).performClick();
        // A guest is first invited to register; "later" goes on to the AR camera.
        DialogView invite = (DialogView) ShadowDialog.getLatestDialog();
        // The left button of the invitation dialog goes on to the AR screen without registering.
        invite.findViewById(R.id.dialogBtnLeft).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ARGameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ARGameActivity.TYPE_AR_NAVIGATION, open.getIntExtra(ARGameActivity.GAME_TYPE, 0));

        ShadowLog.clear();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The orientation sensor has to exist before the activity is built; the listener counts
        // asserted later depend on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<ARGameActivity> controller = Robolectric.buildActivity(ARGameActivity.class, open).setup();
        ARGameActivity ar = controller.get();
        assertTrue(sentToUnity("OpenARNaviScene"));
        assertEquals(View.GONE, ar.findViewById(R.id.appbar_layout).getVisibility());

        // Unity asks to show a spot.
        ar.UnitySendMessage_AOS("OnShowAttraction\\?/101");
        Intent spot = shadowOf(ar).getNextStartedActivity();
        assertEquals(ScenicSpotIntroduceActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(101, spot.getIntExtra("scenic_spot_id", -1));

        // Back, then back again once the user is here again; a new intent keeps one compass
        // listener, and leaving the screen releases it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ar.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ar.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(MainActivity.class.getName(), shadowOf(ar).getNextStartedActivity().getComponent().getClassName());
        // Delivering the same intent again must not register a second compass listener.
        controller.newIntent(open);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Destroying the screen must unregister its listener, bringing the count from 1 to 0.
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void aTourWithoutStopsOpensItsSceneWithoutTheTourButton() {
        GameTests.guest();
        ShadowLog.clear();
        Intent tour = new Intent(RuntimeEnvironment.getApplication(), ARGameActivity.class)
                .putExtra(ARGameActivity.GAME_TYPE, ARGameActivity.GAME_TYPE_AR_GUIDE_TOUR)
                .putExtra(ARGameActivity.AR_TOUR, new ArrayList<>());
        ARGameActivity ar = Robolectric.buildActivity(ARGameActivity.class, tour).setup().get();
        assertTrue(sentToUnity("OpenARTourScene"));
        assertEquals(View.GONE, ar.findViewById(R.id.activity_argame_bottom_layout).getVisibility());
    }

    private static boolean sentToUnity(String key) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Matches the key followed by the \?/ separator, as it appears in the log after
            // UnityRecieveMessage(, so a key that is only a prefix of another does not match.
            if (item.msg.contains("UnityRecieveMessage(" + key + "\\?/")) {
                return true;
            }
        }
        return false;
    }
}
