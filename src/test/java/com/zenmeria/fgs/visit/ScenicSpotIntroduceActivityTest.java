/*
 * Exercises the scenic spot page opened with spot id 101. Each test goes through open, which
 * clears the static game-support cards and builds the page. It then calls waitForCards, which
 * polls until the card list holds exactly the expected number. The tests cover the title, the
 * distance from a stored location, and where each card and button leads. They also cover coming
 * back from AR navigation to the same singleTask page, the game-support code screen whose result
 * puts the spot's games first, and the card adapter rebinding a reused holder.
 */
package com.zenmeria.fgs.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.Views;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.homepage.Map2DActivity;
import com.zenmeria.fgs.interaction.BenedictionActivity;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.main.WebActivity;
import com.zenmeria.fgs.server.model.ScenicSpotCardViewBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScenicSpotIntroduceActivityTest {

    @Test
    public void aSpotPageShowsItsDetailsAndItsCardButtonsOpenTheirPages() {
        TestBackend.signInGuest();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // About 1.1 km north of the spot.
        pm.putLatitude("22.3100");
        pm.putLongitude("114.1700");
        ScenicSpotIntroduceActivity spot = open(101).get();
        // This spot has seven cards; index 2 is the history card and index 1 leads to the site
        // map.
        RecyclerView cards = waitForCards(spot, 7);

        assertEquals("大雄寶殿", text(spot, R.id.scenicSpotIntroduceTitle));
        // The expected distance follows from the coordinates stored just above.
        assertEquals("距離 1.1 公里", text(spot, R.id.tv_distance));
        assertEquals("歷史沿革", ((TextView) Views.item(cards, 2).findViewById(R.id.cardViewTitle)).getText().toString());

        Views.item(cards, 2).findViewById(R.id.cardViewBtn).performClick();
        Intent web = shadowOf(spot).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Only the end of the URL is checked, so the test does not depend on the backend's host.
        assertTrue(web.getStringExtra("web_url").endsWith("/web/spot-101-history.html"));
        Views.item(cards, 1).findViewById(R.id.cardViewBtn).performClick();
        assertEquals(Map2DActivity.class.getName(), shadowOf(spot).getNextStartedActivity().getComponent().getClassName());

        spot.findViewById(R.id.btn_scenicspots_info).performClick();
        assertTrue(shadowOf(spot).getNextStartedActivity().getStringExtra("web_url").endsWith("/web/spot-101-info.html"));
        spot.findViewById(R.id.btn_scenicspots_like).performClick();
        Intent blessings = TestBackend.nextStarted(spot);
        assertEquals(BenedictionActivity.class.getName(), blessings.getComponent().getClassName());
        // The blessing screen must be started with this flag set, marking the spot page as where
        // it came from.
        assertTrue(blessings.getBooleanExtra("fromScenicSpotIntroduceActivity", false));
    }

    @Test
    public void backFromARNavigationShowsTheSameSpotPageWithItsCards() throws Exception {
        TestBackend.signInGuest();
        // Both permissions are granted before the AR button is pressed, so the test does not
        // depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<ScenicSpotIntroduceActivity> controller = open(101);
        ScenicSpotIntroduceActivity spot = controller.get();
        RecyclerView cards = waitForCards(spot, 7);

        spot.findViewById(R.id.iv_geoar).performClick();
        ARGameActivity ar = Robolectric.buildActivity(ARGameActivity.class, shadowOf(spot).getNextStartedActivity()).setup().get();
        // Sends a back key press straight to onKeyDown; the game must answer by starting the spot
        // page again.
        ar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(ar).getNextStartedActivity();
        // The open spot page (singleTask) comes back, the game above it closed.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, spot.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        assertEquals(101, back.getIntExtra("scenic_spot_id", -1));
        // newIntent hands the returned intent to the page that already exists, as a singleTask
        // launch would, and its cards and title must stay as they were.
        controller.newIntent(back);
        assertEquals(7, cards.getAdapter().getItemCount());
        assertEquals("大雄寶殿", text(spot, R.id.scenicSpotIntroduceTitle));
    }

    @Test
    public void theGameSupportCodeRefusesAWrongCodeAndPutsTheSpotsGamesOnTop() {
        TestBackend.signInGuest();
        ScenicSpotIntroduceActivity spot = open(101).get();
        RecyclerView cards = waitForCards(spot, 7);

        // The last of the seven cards carries the game-help link.
        Views.item(cards, 6).findViewById(R.id.tv_game_help).performClick();
        ShadowActivity.IntentForResult request = shadowOf(spot).getNextStartedActivityForResult();
        final GameSupportActivity support = Robolectric.buildActivity(GameSupportActivity.class, request.intent).setup().get();
        // The passcode view is a group whose first child is the text field the code is typed into.
        EditText code = (EditText) ((ViewGroup) support.findViewById(R.id.ccet_passcode)).getChildAt(0);

        // The backend refuses this code, so the error toast appears and the screen stays open.
        code.setText("ZZZZ");
        support.findViewById(R.id.bt_done).performClick();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "驗證碼錯誤".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The backend accepts this code, so the screen sets its result and finishes.
        code.setText("a1b2");
        support.findViewById(R.id.bt_done).performClick();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return support.isFinishing();
            }
        });

        // The finished screen's result intent is handed to the spot page with RESULT_OK, as a real
        // return would deliver it.
        shadowOf(spot).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(support).getResultIntent());
        // After the result, the game map and the lotus game lead the list. The list then reaches
        // at least nine items, and the help link on the ninth is hidden.
        assertEquals("遊戲地圖", ((TextView) Views.item(cards, 0).findViewById(R.id.cardViewTitle)).getText().toString());
        assertEquals("接蓮花", ((TextView) Views.item(cards, 1).findViewById(R.id.cardViewTitle)).getText().toString());
        assertEquals(View.GONE, Views.item(cards, 8).findViewById(R.id.tv_game_help).getVisibility());
    }

    @Test
    public void aButtonCardWithoutPictureShowsAndReportsItselfInAReusedHolder() {
        TestBackend.get();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ScenicSpotCardViewBean> list = new ArrayList<>();
        for (String name : new String[]{"有圖", "無圖"}) {
            ScenicSpotCardViewBean card = new ScenicSpotCardViewBean();
            // Both cards use type 3, the same view type the holder is created for below.
            card.setType(3);
            card.setName(name);
            // Only the first card gets a picture, because the list is still empty when that card
            // is made.
            card.setBgImage(list.isEmpty() ? "file:///card.png" : null);
            list.add(card);
        }
        final List<String> clicked = new ArrayList<>();
        CardViewAdapter adapter = new CardViewAdapter(activity);
        adapter.addCardViewBtnOnClickListener(new ListItemClick<ScenicSpotCardViewBean>() {
            @Override
            public void onItemClick(View view, int position, ScenicSpotCardViewBean item) {
                clicked.add(item.getName());
            }
        });
        adapter.setDataList(list);
        // A single holder is bound twice, first to the card with a picture and then to the plain
        // one, so anything left over from the first bind would show.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 3);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);

        assertEquals("無圖", ((TextView) holder.itemView.findViewById(R.id.cardViewTitle)).getText().toString());
        holder.itemView.findViewById(R.id.cardViewBtn).performClick();
        // The click must report the card bound last, not the first one.
        assertEquals("[無圖]", clicked.toString());
    }

    /**
     * Builds the spot page for the given id through create, start and resume, and returns the
     * controller so a test can later deliver a new intent.
     */
    private static ActivityController<ScenicSpotIntroduceActivity> open(int scenicId) {
        // Screens that open a spot clear the game-support cards of the last one.
        MyApplication.gameSupportBeans = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScenicSpotIntroduceActivity.class)
                .putExtra("scenic_spot_id", scenicId);
        return Robolectric.buildActivity(ScenicSpotIntroduceActivity.class, intent).setup();
    }

    /** The spot page's card list once it holds this many cards. */
    public static RecyclerView waitForCards(ScenicSpotIntroduceActivity spot, final int count) {
        final RecyclerView cards = spot.findViewById(R.id.scenicSpotCardViewList);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Requires an exact match, so a list holding more cards than expected never ends
                // the wait.
                return cards.getAdapter().getItemCount() == count;
            }
        });
        return cards;
    }

    /**
     * Reads the text of the TextView with the given id as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
