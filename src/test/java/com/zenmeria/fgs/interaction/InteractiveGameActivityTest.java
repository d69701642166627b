/*
 * Tests the interaction games list and the AR games it opens. openGame signs in as a guest, picks
 * a game by title with startGameFromList and sets up ARGameActivity from the returned intent. The
 * tests then replay Unity callbacks and check the next started intent and the stored point count.
 * The last test holds the backend to keep the games list reply back and checks that the spinner
 * still closes after the activity is paused and stopped.
 */
package com.zenmeria.fgs.interaction;

import static com.zenmeria.fgs.gamify.GameTests.guest;
import static com.zenmeria.fgs.gamify.GameTests.interactionPage;
import static com.zenmeria.fgs.TestBackend.nextStarted;
import static com.zenmeria.fgs.gamify.GameTests.screenshot;
import static com.zenmeria.fgs.gamify.GameTests.sentToUnity;
import static com.zenmeria.fgs.gamify.GameTests.startGameFromList;
import static com.zenmeria.fgs.gamify.GameTests.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.gamify.GamePreviewActivity;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.model.InteractiveGameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InteractiveGameActivityTest {

    /**
     * Assigned by openGame, or directly in the spinner test, before any count is read.
     */
    private PreferenceManager pm;

    @Test
    public void gamesListOpensTheBalloonGameAndItsScoreEarnsThePoints() throws Exception {
        ARGameActivity game = openGame("祈福氣球");
        // The balloon game is game_type 4, and the game bean passed along keeps its title.
        assertEquals(4, game.getIntent().getIntExtra("game_type", -1));
        assertEquals("祈福氣球", ((InteractiveGameBean) game.getIntent().getSerializableExtra("game_bean")).getTitle());
        assertTrue(sentToUnity("OpenBalloonScene"));

        // A score of "30" both goes to the score page and is added as 30 points.
        unity("OnScoreReceived", "30");
        Intent toScore = nextStarted(game);
        assertEquals(ScorePageActivity.class.getName(), toScore.getComponent().getClassName());
        assertEquals("30", toScore.getStringExtra("score"));
        assertEquals(30, pm.getUserCounts());
    }

    @Test
    public void balloonScoreOfZeroShowsZeroWithoutAskingForPoints() throws Exception {
        ARGameActivity game = openGame("祈福氣球");
        // A zero score still opens the score page with "0" but adds no points.
        unity("OnScoreReceived", "0");
        assertEquals("0", shadowOf(game).getNextStartedActivity().getStringExtra("score"));
        assertEquals(0, pm.getUserCounts());
    }

    @Test
    public void pourWaterScreenshotEarnsPointsAndOpensThePreviewToShare() throws Exception {
        ARGameActivity game = openGame("浴佛");
        assertTrue(sentToUnity("OpenPourWaterScene"));
        // The pour-water scene's screenshot leads to the game preview and adds 10 points.
        unity("OnScreenshotReady", screenshot());
        Intent toPreview = nextStarted(game);
        assertEquals(GamePreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(10, pm.getUserCounts());
    }

    @Test
    public void gamesListLeftBeforeItsReplyClosesItsSpinner() throws Exception {
        pm = guest();
        // Entry 13 of the interaction page is the games list.
        Intent intent = new Intent().putExtra("page_data", interactionPage(pm, 13));
        ActivityController<InteractiveGameActivity> controller;
        // The stand-in server answers one request at a time: holding it keeps the reply back.
        synchronized (TestBackend.get()) {
            controller = Robolectric.buildActivity(InteractiveGameActivity.class, intent).setup();
            // The activity is only paused and stopped here, not destroyed as in the blessing test.
            controller.pause().stop();
        }
        final Dialog spinner = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !spinner.isShowing();
            }
        });
    }

    private ARGameActivity openGame(String title) throws Exception {
        pm = guest();
        return Robolectric.buildActivity(ARGameActivity.class, startGameFromList(pm, title)).setup().get();
    }
}
