/*
 * Opens WelcomePageOne with an empty card list after dropping the cached rules. It checks that
 * setup already cleared the first-beacon flag, waits for the rules text to load, and taps through
 * to WelcomePageTwo. Page two is built from the intent page one started, and the test waits for
 * its loaded titles before checking the button that returns to the main screen. Each page's text
 * is empty until loading finishes, which is why both waits poll a TextView's length.
 */
package com.zenmeria.fgs.gamify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.model.BeaconCardDetail;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The beacon-game rules, opened by the main screen on the first beacon (see BeaconPushTest):
 * page one, page two, then back home.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomePagesTest {

    @Test
    public void firstBeaconRulesShowBothPagesFromTheAppConfigAndLeadHome() {
        TestBackend.signInGuest();
        // A fresh process that has never loaded the rules.
        MyApplication.gameRules = null;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WelcomePageOne.class)
                .putExtra("BEACON_CARD", new ArrayList<BeaconCardDetail>());
        WelcomePageOne one = Robolectric.buildActivity(WelcomePageOne.class, start).setup().get();
        final PreferenceManager pm = PreferenceManager.getInstance(one);
        // Setup alone has already cleared the first-beacon flag.
        assertFalse(pm.isFirstReceiveBeacon());
        final TextView text = one.findViewById(R.id.welcomePageContent);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The content stays empty until the rules arrive, so a non-empty text marks the
                // end of loading.
                return text.getText().length() > 0;
            }
        });
        assertEquals("走近寺院各處的信標，即可開啟互動遊戲及收集印章。", text.getText().toString());

        one.findViewById(R.id.regularBtn).performClick();
        Intent next = shadowOf(one).getNextStartedActivity();
        // Building page two from the intent page one started passes on whatever extras page one
        // adds.
        WelcomePageTwo two = Robolectric.buildActivity(WelcomePageTwo.class, next).setup().get();
        final TextView third = two.findViewById(R.id.tv_title_three);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The third title is used as the signal that page two's text has loaded;
                // tv_content_one is asserted after it on that basis.
                return third.getText().length() > 0;
            }
        });
        assertEquals("收集印章", third.getText().toString());
        assertEquals("請開啟藍牙及定位，以便偵測附近的信標。",
                ((TextView) two.findViewById(R.id.tv_content_one)).getText().toString());

        two.findViewById(R.id.gotItBtn).performClick();
        // The last page hands control back to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
    }
}
