/*
 * Covers the two map screens. The first test clicks the home screen's map button, builds the
 * site-map activity it starts, and waits for its picture to become the server's 64 px image. The
 * second test builds the scenic map and waits for its pager adapter. It then checks six pages and
 * the first spot's pin, and opens spot 101 from the first card, which also sets the application's
 * map flag. Finally it recreates the activity and checks that the first page still shows its spot.
 */
package com.zenmeria.fgs.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.homepage.Map2DActivity;
import com.zenmeria.fgs.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHomeMapButtonOpensTheSiteMap() {
        TestBackend.signInGuest();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_map).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent is checked by the name of its target component.
        assertEquals(Map2DActivity.class.getName(), open.getComponent().getClassName());

        Map2DActivity map = Robolectric.buildActivity(Map2DActivity.class, open).setup().get();
        final ImageView photo = map.findViewById(R.id.photo_view);
        // The server's map picture (64 px square), not the default one (320 x 240).
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // A drawable alone would also match the default picture, so the width of 64 is
                // what tells the server's picture from the default one.
                return photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 64;
            }
        });
    }

    @Test
    public void theScenicMapPagesThroughEverySpotAndACardOpensItsSpot() {
        TestBackend.signInGuest();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity map = controller.get();
        final ViewPager pager = map.findViewById(R.id.mapViewPager);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The test treats a non-null adapter as the sign that the spot list has arrived.
                return pager.getAdapter() != null;
            }
        });
        assertEquals(6, pager.getAdapter().getCount());
        // The first spot's pin shows without a swipe.
        assertNotNull(((SimpleDraweeView) map.findViewById(R.id.mapPin)).getController());

        // The first fragment in the manager is taken as the first page of the pager.
        Fragment first = map.getSupportFragmentManager().getFragments().get(0);
        assertEquals("大雄寶殿－寺院主殿",
                ((TextView) first.getView().findViewById(R.id.scenicSpotsName)).getText().toString());
        first.getView().findViewById(R.id.fragmentLayout).performClick();
        Intent spot = shadowOf(map).getNextStartedActivity();
        assertEquals(101, spot.getIntExtra("scenic_spot_id", -1));
        // Clicking a card also sets this static flag on the application.
        assertTrue(MyApplication.isFromMapActivity);

        // Recreated (e.g. on rotation), the pages come back with their spots.
        first = controller.recreate().get().getSupportFragmentManager().getFragments().get(0);
        // The restored fragment must still show its spot's name after recreation, not blank text.
        assertEquals("大雄寶殿－寺院主殿",
                ((TextView) first.getView().findViewById(R.id.scenicSpotsName)).getText().toString());
    }
}
