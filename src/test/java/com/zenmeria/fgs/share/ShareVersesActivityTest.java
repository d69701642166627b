/*
 * Follows a guest from the score page shown after praying to the verse card they can share, and
 * checks that sharing earns points. The score page's confirm button must finish that page and
 * start the share screen with the pray verse type. The share screen then loads its title and takes
 * a blessing text. After a pause and resume, it must finish and start the score page again with a
 * score of 5, which also shows up in the stored user count.
 */
package com.zenmeria.fgs.share;

import static com.zenmeria.fgs.gamify.GameTests.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareVersesActivityTest {

    @Test
    public void prayScorePageOpensThePrayVerseCardWhoseShareEarnsPoints() throws Exception {
        final PreferenceManager pm = guest();
        // The score page is built with a score string, a context text and a from-type of 10; the
        // test expects this from-type to lead to the pray verse type.
        Intent fromPray = new Intent().putExtra("score", "10").putExtra("showContext", "禮佛完成").putExtra("fromType", 10);
        ScorePageActivity score = Robolectric.buildActivity(ScorePageActivity.class, fromPray).setup().get();
        score.findViewById(R.id.tv_confirm).performClick();
        assertTrue(score.isFinishing());
        Intent toShare = shadowOf(score).getNextStartedActivity();
        assertEquals(ShareVersesActivity.VERSES_TYPE_PRAY, toShare.getStringExtra(ShareVersesActivity.VERSES_TYPE));

        final ActivityController<ShareVersesActivity> share = Robolectric.buildActivity(ShareVersesActivity.class, toShare).setup();
        final TextView title = share.get().findViewById(R.id.share_layout_title);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return title.getText().toString().equals("禮佛");
            }
        });
        TextView button = share.get().findViewById(R.id.sharebenediction_btn);
        // This first click comes while the text box is still empty; the text is entered before the
        // next two clicks.
        button.performClick();
        ((EditText) share.get().findViewById(R.id.share_layout_edt)).setText("隨喜");
        button.performClick();
        button.performClick();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Reads the share screen's own isShare flag; the wait ends once it turns true.
                return share.get().isShare;
            }
        });
        // The pause and resume happen before the next started activity is read; only after them is
        // the score page expected to be started.
        share.pause().resume();
        Intent toScore = shadowOf(share.get()).getNextStartedActivity();
        assertEquals("5", toScore.getStringExtra("score"));
        // The award is also written to the guest's stored count, which matches the 5 passed to the
        // score page.
        assertEquals(5, pm.getUserCounts());
        assertTrue(share.get().isFinishing());
    }
}
