package com.zenmeria.fgs.gamify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ARNavigationTest {

    @Test
    public void theHomeARButtonOpensARNavigationAndUnityCanOpenASpot() {
        TestBackend.signInGuest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.iv_geoar).performClick();
        // A guest is first invited to register; "later" goes on to the AR camera.
        DialogView invite = (DialogView) ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.dialogBtnLeft).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ARGameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ARGameActivity.TYPE_AR_NAVIGATION, open.getIntExtra(ARGameActivity.GAME_TYPE, 0));

        ShadowLog.clear();
        ARGameActivity ar = Robolectric.buildActivity(ARGameActivity.class, open).setup().get();
        assertTrue(sentToUnity("OpenARNaviScene"));
        assertEquals(View.GONE, ar.findViewById(R.id.appbar_layout).getVisibility());

        // Unity asks to show a spot.
        ar.UnitySendMessage_AOS("OnShowAttraction\\?/101");
        Intent spot = shadowOf(ar).getNextStartedActivity();
        assertEquals(ScenicSpotIntroduceActivity.class.getName(), spot.getComponent().getClassName());
        assertEquals(101, spot.getIntExtra("scenic_spot_id", -1));
    }

    private static boolean sentToUnity(String key) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.contains("UnityRecieveMessage(" + key + "\\?/")) {
                return true;
            }
        }
        return false;
    }
}
