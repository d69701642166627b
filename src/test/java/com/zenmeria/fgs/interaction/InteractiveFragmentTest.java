/*
 * Tests the interaction tab of MainActivity and the AR screens it leads to. openInteractionTab
 * grants camera and storage, launches MainActivity, waits for a login session and then for four
 * cards in the tab's ViewPager. Tests click a card by child index and follow each started intent
 * into ARGameActivity, a preview activity, the score page or the web page. sentToUnity takes a
 * regular expression (hence the escaped question marks) and unity delivers a callback by name with
 * its argument. The recreate test sets ARImagePreviewActivity's static bitmap directly, without
 * going through a game.
 */
package com.zenmeria.fgs.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenmeria.fgs.gamify.GameTests.screenshot;
import static com.zenmeria.fgs.gamify.GameTests.sentToUnity;
import static com.zenmeria.fgs.gamify.GameTests.unity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.gamify.ARImagePreviewActivity;
import com.zenmeria.fgs.gamify.ARPhotoPreviewActivity;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InteractiveFragmentTest {

    /**
     * Set by openInteractionTab from MainActivity's context; the recreate test does not call that
     * helper and leaves it unset.
     */
    private PreferenceManager pm;

    @Test
    public void arPhotoCardTakesPhotoSharesItOnceAndShowsThePoints() throws Exception {
        MainActivity main = openInteractionTab();
        // Child 0 of the pager is the AR photo card, which starts the game with game_type 1.
        pages(main).getChildAt(0).findViewById(R.id.iv_item).performClick();
        Intent toGame = shadowOf(main).getNextStartedActivity();
        assertEquals(1, toGame.getIntExtra("game_type", -1));

        ARGameActivity game = Robolectric.buildActivity(ARGameActivity.class, toGame).setup().get();
        assertTrue(sentToUnity("OpenPhotoScene"));
        unity("OnClickPhoto", " ");
        // Advances the main looper two seconds so tasks posted with a delay after the callback run
        // before the capture button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        game.findViewById(R.id.capture_btn).performClick();
        // The photo card asks for screenshot "/1", while the image tracker card below asks for
        // "/0".
        assertTrue(sentToUnity("RequestScreenshot\\?/1"));
        unity("OnScreenshotReady", screenshot());

        Intent toPreview = shadowOf(game).getNextStartedActivity();
        assertEquals(ARImagePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        ActivityController<ARImagePreviewActivity> preview = Robolectric.buildActivity(ARImagePreviewActivity.class, toPreview).setup();
        preview.get().findViewById(R.id.share_view).performClick();
        // Waits until the share has stored points in the preferences.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return pm.getUserCounts() > 0;
            }
        });
        // The sleep lets background work post its results, and idling then runs them on the main
        // thread before the resume.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        preview.pause().resume();

        // The share earns the "15" points once: no "add score failed" dialog, the score page shows them.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // As in the blessing test, the score page is started first and the chooser second.
        Intent toScore = shadowOf(preview.get()).getNextStartedActivity();
        assertEquals(ScorePageActivity.class.getName(), toScore.getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(preview.get()).getNextStartedActivity().getAction());
        ScorePageActivity score = Robolectric.buildActivity(ScorePageActivity.class, toScore).setup().get();
        assertEquals("5", ((TextView) score.findViewById(R.id.score_page_tv_score)).getText().toString());
        assertEquals(5, pm.getUserCounts());
    }

    @Test
    public void imageTrackerCardShowsCaptureOnceATargetIsSeenAndOpensThePhotoPreview() throws Exception {
        MainActivity main = openInteractionTab();
        // Child 1 of the pager is the image tracker card.
        pages(main).getChildAt(1).findViewById(R.id.iv_item).performClick();
        Intent toGame = shadowOf(main).getNextStartedActivity();
        assertEquals(ARGameActivity.GAME_TYPE_AR_IMAGE_TRACKER, toGame.getIntExtra("game_type", -1));

        ARGameActivity game = Robolectric.buildActivity(ARGameActivity.class, toGame).setup().get();
        assertTrue(sentToUnity("OpenMainScene"));
        // The capture button stays hidden until Unity reports a target as visible.
        assertFalse(game.findViewById(R.id.capture_btn).getVisibility() == View.VISIBLE);
        unity("OnTrackerVisibilityChanged", "temple&true");
        // Idles so the view change caused by the visibility callback is applied before the click.
        shadowOf(Looper.getMainLooper()).idle();
        game.findViewById(R.id.capture_btn).performClick();
        assertTrue(sentToUnity("RequestScreenshot\\?/0"));
        unity("OnScreenshotReady", screenshot());
        // Unlike the photo card, this card's screenshot leads to ARPhotoPreviewActivity.
        assertEquals(ARPhotoPreviewActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stampIconOpensTheLuckyDrawPageWithTheLogin() {
        MainActivity main = openInteractionTab();
        // iv_map inside the tab content is the stamp icon.
        main.findViewById(R.id.fl_content).findViewById(R.id.iv_map).performClick();
        Intent toWeb = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), toWeb.getComponent().getClassName());
        assertEquals(0, toWeb.getIntExtra("web_type", -1));
        // The URL carries the stored language, user id and session, and isLogined=0 because the
        // launcher signed in as a guest.
        assertEquals("https://lucky-draw.example/webgame/#/luckydraw?lang=" + pm.getLang() + "&userId=" + pm.getLoginUserId()
                + "&session=" + pm.getLoginSession() + "&isLogined=0", toWeb.getStringExtra("web_url"));
    }

    /** Launcher as a guest who has seen the register hint, camera and storage granted, tab 1 loaded. */
    private MainActivity openInteractionTab() {
        // Called first so the backend exists before the launcher starts its requests.
        TestBackend.get();
        MyApplication.isShowAddScoreFailedDialog = false;
        // Granting these up front keeps runtime permission prompts out of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pm = PreferenceManager.getInstance(main);
        // Turns off the register hint so it does not appear over the tab.
        pm.putIsShowGameRegisterDialog(false);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // An empty session means the launcher's guest sign-in has not finished yet.
                return !pm.getLoginSession().equals("");
            }
        });
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Idling inside the condition is needed because the pager's pages are added by
                // main-thread work that only runs when the looper is driven.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return pages(main).getChildCount() == 4;
            }
        });
        return main;
    }

    @Test
    public void thePhotoPreviewKeepsItsPictureWhenRecreatedAndClosesWithoutOne() {
        TestBackend.get();
        // A 40 by 30 bitmap is enough for the preview to show.
        ARImagePreviewActivity.setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ActivityController<ARImagePreviewActivity> preview = Robolectric.buildActivity(ARImagePreviewActivity.class).setup();
        // recreate destroys and creates the activity again; the shown bitmap must not be recycled
        // across that.
        preview.recreate();
        ImageView image = preview.get().findViewById(R.id.imageView);
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());

        // A preview the system opens again without a picture (no setBitmap) closes all the same.
        ARImagePreviewActivity.setBitmap(null);
        // With a null bitmap, setup through destroy must complete without an exception.
        Robolectric.buildActivity(ARImagePreviewActivity.class).setup().destroy();
    }

    /**
     * The pager is looked up inside fl_content, the container that holds the current tab.
     */
    private static ViewPager pages(MainActivity main) {
        return main.findViewById(R.id.fl_content).findViewById(R.id.viewPager);
    }
}
