package com.zenmeria.fgs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherRegistersGuestAndShowsFiveTabs() {
        TestBackend.get();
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
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
    }
}
