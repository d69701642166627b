/*
 * Drives MainActivity under Robolectric against the test backend: a first launch registers a guest
 * and builds five tabs, mascot taps show the daily verses in turn in a bubble that later hides,
 * home page cards load their pictures from the server, and a launch with location allowed but
 * every provider off does not end the screen. Each test waits on preference or view state by
 * polling a condition through TestBackend.waitFor, rather than assuming the server replies are in
 * when setup returns.
 */
package com.zenmeria.fgs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import com.google.android.material.tabs.TabLayout;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherRegistersGuestAndShowsFiveTabs() {
        // No guest is signed in here, unlike the tests that call signInGuest, so the session
        // waited for below comes from the launch itself.
        TestBackend.get();
        // Guards that Robolectric built the app's own Application class, so any start-up work it
        // does has run before the activity.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PreferenceManager pm = PreferenceManager.getInstance(activity);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !pm.getLoginSession().equals("");
            }
        });

        assertFalse(pm.getLoginUserId().equals(""));
        // the first run's other calls need no session yet: no session-expired notice
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof AlertDialog);
        }
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
    }

    @Test
    public void mascotTapsShowTheDailyVersesInTurnAndTheBubbleHides() {
        TestBackend.signInGuest();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PreferenceManager pm = PreferenceManager.getInstance(activity);
        // The taps below read the verses from the preferences, so the test waits until
        // getVerses(2) is non-empty.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !pm.getVerses(2).equals("");
            }
        });
        View mascot = activity.findViewById(R.id.gif_shami);
        View bubble = activity.findViewById(R.id.rl_verses);
        TextView verse = activity.findViewById(R.id.tv_verses);

        mascot.performClick();
        // The default language is Traditional Chinese, so the zh_HK verses are shown.
        assertEquals("一念清淨，煩惱自消。", verse.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // Ten seconds of looper time let the bubble's delayed hide run without real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.GONE, bubble.getVisibility());
        // A second tap moves on to the next verse instead of showing the first one again.
        mascot.performClick();
        assertEquals("心若安然，處處是家。", verse.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homePageCardsShowTheirPicturesFromTheServer() {
        TestBackend.signInGuest();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The window manager shows the window, as on a device (the host leaves it hidden, so no
        // picture view would load); native graphics decode into Fresco's reused bitmaps.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        final ViewPager pager = activity.findViewById(R.id.viewPager);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The home pager is built 500 ms after the areas arrive.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // hasImage() on the first page's drawee hierarchy turns true once the server
                // picture has been set on it.
                return pager.getChildCount() > 0
                        && ((SimpleDraweeView) pager.getChildAt(0).findViewById(R.id.iv_item)).getHierarchy().hasImage();
            }
        });
    }

    @Test
    public void launcherStartsWithLocationAllowedButLocationServicesOff() {
        TestBackend.get();
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted while each provider the LocationManager lists is switched off, the
        // case this launch must survive.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : location.getAllProviders()) {
            shadowOf(location).setProviderEnabled(provider, false);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen must stay open when it finds location services off.
        assertFalse(activity.isFinishing());
    }
}
