/*
 * Tests the lotus catching game and the collection built from it. Flowers are caught either
 * through ARGameActivity's OnCatchFinished callback or saved straight to the backend with
 * catchFlowers. openSeriesFromMyAccount hosts MineFragment in a bare AppCompatActivity, expands
 * the first spot and opens its first series in LotusThreeNiceActivity. waitForFlowers waits for
 * the series' flower list, after which tests check the complete button, a caught flower's card and
 * the luck word.
 */
package com.zenmeria.fgs.lotus;

import static com.zenmeria.fgs.gamify.GameTests.guest;
import static com.zenmeria.fgs.TestBackend.nextStarted;
import static com.zenmeria.fgs.gamify.GameTests.sentToUnity;
import static com.zenmeria.fgs.gamify.GameTests.startGameFromList;
import static com.zenmeria.fgs.gamify.GameTests.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.account.MineFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.ServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LotusTest {

    /**
     * Set by guest() at the start of each test and read by catchFlowers.
     */
    private PreferenceManager pm;

    @Test
    public void catchGameSavesTheCaughtFlowersAndGameEndAwardsOnePointEach() throws Exception {
        pm = guest();
        Intent toGame = startGameFromList(pm, "接蓮花");
        assertEquals(ARGameActivity.GAME_TYPE_CATCH, toGame.getIntExtra("game_type", -1));
        ARGameActivity game = Robolectric.buildActivity(ARGameActivity.class, toGame).setup().get();
        // Only the start of the scene message is matched: series 1 with at most 10 flowers.
        assertTrue(sentToUnity("OpenCatchScene\\?/{\"seriesId\":1,\"maxFlowerCount\":10,"));

        // Two flowers, ids 1 and 2, caught 3 times and once.
        unity("OnCatchFinished", "{\"flowerIds\":\"1,2\",\"catchCounts\":\"3,1\"}");
        Intent toLotus = nextStarted(game);
        // CATCH_COUNTS is the total of the catch counts: 3 + 1 = 4.
        assertEquals(4, toLotus.getIntExtra(LotusThreeNiceActivity.CATCH_COUNTS, 0));
        LotusThreeNiceActivity lotus = Robolectric.buildActivity(LotusThreeNiceActivity.class, toLotus).setup().get();
        // The list shows all three flowers of the series, not only the two caught.
        assertEquals(3, waitForFlowers(lotus).getAdapter().getItemCount());
        lotus.findViewById(R.id.completeBtn).performClick();
        Intent toScore = nextStarted(lotus);
        assertEquals(ScorePageActivity.class.getName(), toScore.getComponent().getClassName());
        // One point per caught flower gives 4.
        assertEquals("4", toScore.getStringExtra("score"));
        assertEquals(4, pm.getUserCounts());
    }

    @Test
    public void collectionOpensTheSpotsSeriesAndTheCardOfACaughtFlowerOnly() throws Exception {
        pm = guest();
        // Only two of the series' three flowers are caught, so the complete button stays disabled.
        catchFlowers("1,2");
        LotusThreeNiceActivity lotus = openSeriesFromMyAccount();
        RecyclerView flowers = waitForFlowers(lotus);
        assertFalse(lotus.findViewById(R.id.completeBtn).isEnabled());

        // Position 2 is the uncaught third flower, and clicking it starts nothing.
        flowers.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(shadowOf(lotus).getNextStartedActivity());
        flowers.findViewHolderForAdapterPosition(0).itemView.performClick();
        final LotusExplainCard card = Robolectric.buildActivity(LotusExplainCard.class, shadowOf(lotus).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(card, R.id.lotus_car_content).equals("白蓮象徵清淨。");
            }
        });
    }

    @Test
    public void completeSeriesOpensALuckWord() throws Exception {
        pm = guest();
        // With all three caught, the complete button is enabled and opens a luck word.
        catchFlowers("1,2,3");
        LotusThreeNiceActivity lotus = openSeriesFromMyAccount();
        waitForFlowers(lotus);
        lotus.findViewById(R.id.completeBtn).performClick();
        final LuckWords words = Robolectric.buildActivity(LuckWords.class, shadowOf(lotus).getNextStartedActivity()).setup().get();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(words, R.id.lotus_car_content).equals("心存善念，福自來。");
            }
        });
    }

    private void catchFlowers(String flowerIds) throws Exception {
        // Saves the ids for series 1, with an empty last argument.
        ServiceFactory.getInstance().getGameAPI().saveUserFlowers(pm.getLoginUserId(), pm.getLoginSession(), pm.getLang(),
                1, flowerIds, "").execute();
    }

    /** My Account's lotus page: the first spot, then its first series. */
    private LotusThreeNiceActivity openSeriesFromMyAccount() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because an AppCompatActivity needs an AppCompat theme when
        // it is created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // commitNow adds the fragment at once, so its views can be looked up right after idling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        final ExpandableListView spots = host.findViewById(R.id.lotus_location_list);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Two rows are the spot groups before any group is expanded.
                return spots.getChildCount() == 2;
            }
        });
        assertEquals("大雄寶殿", ((TextView) spots.getChildAt(0).findViewById(R.id.lotusLocationName)).getText().toString());
        // Expanding the first spot adds one child row, giving three.
        spots.performItemClick(spots.getChildAt(0), 0, spots.getItemIdAtPosition(0));
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return spots.getChildCount() == 3;
            }
        });
        // The row at position 1 is the first series under the first spot.
        spots.performItemClick(spots.getChildAt(1), 1, spots.getItemIdAtPosition(1));
        Intent toSeries = shadowOf(host).getNextStartedActivity();
        assertEquals("晨曦蓮花", toSeries.getStringExtra(LotusThreeNiceActivity.SERIES_NAME));
        return Robolectric.buildActivity(LotusThreeNiceActivity.class, toSeries).setup().get();
    }

    private static RecyclerView waitForFlowers(LotusThreeNiceActivity lotus) {
        final RecyclerView flowers = lotus.findViewById(R.id.flowersList);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return flowers.getAdapter().getItemCount() > 0;
            }
        });
        // Idles after the items arrive so view holders are bound before a test clicks them.
        shadowOf(Looper.getMainLooper()).idle();
        return flowers;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
