/*
 * Runs the beacon punch-card flow end to end against TestBackend. A signed-in user who already
 * holds two punch steps enters a scenic spot from beacon cards, plays the AR game, confirms the
 * score, then opens the card and redeems it with a code. clickDialogWhenShown waits for a newly
 * shown DialogView, optionally checks its message, presses its centre button and returns whatever
 * screen was started. redeem wraps typing a code around that. The three redemption attempts run in
 * a fixed order, because each one relies on the server state the previous attempt left behind.
 */
package com.zenmeria.fgs.punchCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.Views;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.BeaconSignalAction;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivityTest;
import com.zenmeria.fgs.widget.CheckCodeEditText;
import com.zenmeria.fgs.widget.DialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CollectFootMarkActivityTest {

    @Test
    public void beaconGameEndGivesTheLastStampAndTheCardIsRedeemedOnceWithItsCode() throws Exception {
        User user = TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        String userId = String.valueOf(user.getUserId());
        pm.putLoginUserType(1);
        // Steps 2 and 3 are recorded directly through the game API, so the game played below
        // supplies the remaining stamp and the count later reads "3/3".
        for (int step : new int[]{2, 3}) {
            ServiceFactory.getInstance().getGameAPI().receivePunchStep(userId, user.getSession(), "zh", step).execute();
        }
        List<BeaconCardDetail> cards = ServiceFactory.getInstance().getBeaconService()
                .getBeaconCardsDetail(userId, user.getSession(), "zh", "201,202").execute().body().getResult();
        // Each card gets a signal action with scenic id 101, the same id sent as the
        // scenic_spot_id extra below.
        for (BeaconCardDetail card : cards) {
            BeaconSignalAction action = new BeaconSignalAction();
            action.setScenicId(101);
            card.setSignalAction(action);
        }
        Intent fromBeacon = new Intent(app, ScenicSpotIntroduceActivity.class).putExtra("BEACON_CARD", (Serializable) cards)
                .putExtra("is_from_beacon", true).putExtra("scenic_spot_id", 101);
        ScenicSpotIntroduceActivity spot = Robolectric.buildActivity(ScenicSpotIntroduceActivity.class, fromBeacon).setup().get();
        // Waits until the spot screen's list holds the given number of cards; the item at index 1
        // is expected to be the punch card.
        RecyclerView spotCards = ScenicSpotIntroduceActivityTest.waitForCards(spot, 9);

        // The punch card's button signs in at once, and the score page's confirm ends the beacon game.
        TextView punch = Views.item(spotCards, 1).findViewById(R.id.cardViewBtn);
        assertEquals(spot.getString(R.string.punch_card), punch.getText().toString());
        punch.performClick();
        // Robolectric records started activities but never launches them, so each next screen is
        // built by hand from the intent TestBackend.nextStarted returns.
        ARGameActivity game = Robolectric.buildActivity(ARGameActivity.class, TestBackend.nextStarted(spot)).setup().get();
        Intent score = TestBackend.nextStarted(game);
        Robolectric.buildActivity(ScorePageActivity.class, score).setup().get().findViewById(R.id.tv_confirm).performClick();
        // A null message skips the text check. The dialog appears on the spot screen after the
        // score page is confirmed, and its button starts the card screen.
        Intent toCard = clickDialogWhenShown(spot, null);
        CollectFootMarkActivity card = Robolectric.buildActivity(CollectFootMarkActivity.class, toCard).setup().get();
        final TextView count = card.findViewById(R.id.stampNumber);
        // The stamp count is filled in after a server reply, so the test polls the label rather
        // than reading it at once.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return count.getText().toString().equals("3/3");
            }
        });
        card.findViewById(R.id.redemptionBtn).performClick();
        Intent toCode = TestBackend.nextStarted(card);
        // The defaults 0 and -1 differ, so a missing punch_card_id on either side makes the check
        // fail.
        assertEquals(toCard.getIntExtra("punch_card_id", 0), toCode.getIntExtra("punch_card_id", -1));

        IdentifyingCodeActivity code = Robolectric.buildActivity(IdentifyingCodeActivity.class, toCode).setup().get();
        // A wrong code shows the error dialog, and confirming that dialog starts nothing, so null
        // comes back.
        assertNull(redeem(code, "1234", R.string.identity_code_error));
        // The first correct code redeems the card, and confirming the success dialog opens the
        // main screen.
        assertEquals(MainActivity.class.getName(), redeem(code, "8888", R.string.success_redemption).getComponent().getClassName());
        // Redeeming the same code again shows the once-only message instead, and the main intent
        // it starts carries the flag for jumping to the punch card.
        Intent toMain = redeem(code, "8888", R.string.redemption_once);
        assertTrue(toMain.getBooleanExtra("is_need_jump_to_punch_card", false));
    }

    /** Types the code, presses redeem, checks the dialog's message and confirms it; returns the screen then started. */
    private static Intent redeem(IdentifyingCodeActivity screen, String redeemCode, int message) {
        // The code is typed into the first child of the CheckCodeEditText, which is cast to
        // EditText.
        CheckCodeEditText field = screen.findViewById(R.id.checkCode);
        ((EditText) field.getChildAt(0)).setText(redeemCode);
        screen.findViewById(R.id.redemptionBtn).performClick();
        return clickDialogWhenShown(screen, screen.getString(message));
    }

    private static Intent clickDialogWhenShown(Activity activity, String message) {
        // The dialog shown before the wait is remembered so a newly shown dialog can be told apart
        // by identity. If the same Dialog object were shown again, it would not count as new.
        final Dialog before = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Only DialogView instances count, so any other kind of dialog shown in the
                // meantime is ignored.
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DialogView;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (message != null) {
            assertEquals(message, ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        }
        dialog.findViewById(R.id.dialogBtnCenter).performClick();
        // Returns null when the button started no screen, which is what the wrong-code case
        // expects.
        return shadowOf(activity).getNextStartedActivity();
    }

}
