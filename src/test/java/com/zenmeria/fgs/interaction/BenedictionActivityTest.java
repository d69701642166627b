/*
 * Drives the blessings card of the interaction tab under Robolectric. A guest session is made and
 * BenedictionActivity is opened with the page data for entry 14. The first word's card is opened
 * in ShareBenedictionActivity, edited, previewed and shared, and the intents and dialogs that
 * follow are checked. shareFirstBlessing does the shared walk and leaves the share screen resumed
 * after the share. Each asynchronous reply is awaited with TestBackend.waitFor on a condition over
 * views or flags.
 */
package com.zenmeria.fgs.interaction;

import static com.zenmeria.fgs.gamify.GameTests.guest;
import static com.zenmeria.fgs.gamify.GameTests.interactionPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.ServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BenedictionActivityTest {

    /**
     * Assigned by guest() at the start of each test and read by shareFirstBlessing for the page
     * data, so it must be set before that helper runs.
     */
    private PreferenceManager pm;

    @Test
    public void blessingCardIsWrittenSharedAndEarnsThePoints() throws Exception {
        pm = guest();
        ActivityController<ShareBenedictionActivity> share = shareFirstBlessing();
        // Each getNextStartedActivity call consumes one intent: the score page comes first and the
        // share chooser second, so these two asserts depend on that order.
        Intent toScore = shadowOf(share.get()).getNextStartedActivity();
        assertEquals(ScorePageActivity.class.getName(), toScore.getComponent().getClassName());
        assertEquals("5", toScore.getStringExtra("score"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void secondShareOfTheDayEarnsNothingAndSaysSo() throws Exception {
        pm = guest();
        // Adds points for "21" straight through the API before the card is shared, so the share
        // that follows is the second of the day.
        ServiceFactory.getInstance().addUserPointsAPI()
                .addUserPoints(pm.getLoginUserId(), pm.getLoginSession(), pm.getLang(), "21", 1, 0).execute();
        ActivityController<ShareBenedictionActivity> share = shareFirstBlessing();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(share.get().getString(R.string.add_score_failed),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Neither the direct API call nor the refused share changes the stored count, so it still
        // reads 0.
        assertEquals(0, pm.getUserCounts());
    }

    @Test
    public void blessingsClosedBeforeTheirReplyTakeItWithoutACrash() throws Exception {
        pm = guest();
        Intent intent = new Intent().putExtra("page_data", interactionPage(pm, 14));
        // The stand-in server answers one request at a time: holding it keeps the reply back.
        synchronized (TestBackend.get()) {
            // The whole lifecycle runs to destroy while the backend is held, so the reply can only
            // arrive after the activity is gone.
            Robolectric.buildActivity(BenedictionActivity.class, intent).setup().pause().stop().destroy();
        }
        // The latest dialog is the loading spinner left from the pending request; the test passes
        // once it is dismissed after the late reply, with no exception on the way.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !spinner.isShowing();
            }
        });
    }

    /** Blessings card of the interaction tab: first word, its card written, previewed, shared, and back. */
    private ActivityController<ShareBenedictionActivity> shareFirstBlessing() throws Exception {
        Intent intent = new Intent().putExtra("page_data", interactionPage(pm, 14));
        BenedictionActivity words = Robolectric.buildActivity(BenedictionActivity.class, intent).setup().get();
        final RecyclerView grid = words.findViewById(R.id.rv_game);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both checks are needed: the adapter can report four items before layout has
                // bound a holder for position 0, and clicking needs that holder.
                return grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(0) != null;
            }
        });
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The intent started by the word's click becomes the share screen's launch intent.
        final ActivityController<ShareBenedictionActivity> share = Robolectric.buildActivity(ShareBenedictionActivity.class,
                shadowOf(words).getNextStartedActivity()).setup();
        final TextView content = share.get().findViewById(R.id.share_layout_context_tv);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return content.getText().toString().equals("願你出入平安，身心康泰。");
            }
        });
        TextView button = share.get().findViewById(R.id.sharebenediction_btn);
        // The one button is pressed three times: before typing, after typing (when the preview
        // line must show the typed text) and finally to share, and the flow depends on that order.
        button.performClick();
        ((EditText) share.get().findViewById(R.id.share_layout_edt)).setText("新年快樂");
        button.performClick();
        assertEquals("新年快樂", ((TextView) share.get().findViewById(R.id.share_layout_tv)).getText().toString());
        button.performClick();
        // Waits for the activity's isShare flag to turn true after the third press.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return share.get().isShare;
            }
        });
        // Pausing and resuming acts as the return from the chooser; callers expect the score page
        // or the failure dialog only after this step.
        share.pause().resume();
        return share;
    }
}
