/*
 * Checks a game score page opened over the prayer web page. The page shows the score and ignores a
 * back press. On confirm it finishes itself and the web page behind it without starting any other
 * screen. The web activity is built first so it already exists when the score page's confirm runs.
 */
package com.zenmeria.fgs.scorepage;

import static com.zenmeria.fgs.gamify.GameTests.guest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScorePageActivityTest {

    @Test
    public void confirmingAGameScoreClosesTheWebPageBehindIt() throws Exception {
        guest();
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, new Intent()
                .putExtra(CommonWebActivity.WEB_TYPE, CommonWebActivity.WEB_TYPE_PRAY)
                .putExtra(CommonWebActivity.WEB_URL, "https://webgame.example/pray")).setup().get();
        // fromType 12 selects the game case these assertions cover, and the "20" score must appear
        // unchanged on screen.
        Intent finishGame = new Intent().putExtra("score", "20").putExtra("showContext", "遊戲完成").putExtra("fromType", 12);
        ScorePageActivity score = Robolectric.buildActivity(ScorePageActivity.class, finishGame).setup().get();
        assertEquals("20", ((TextView) score.findViewById(R.id.score_page_tv_score)).getText().toString());

        // A back press must not close the page; only the confirm button does.
        score.onBackPressed();
        assertFalse(score.isFinishing());
        score.findViewById(R.id.tv_confirm).performClick();
        assertTrue(score.isFinishing());
        assertNull(shadowOf(score).getNextStartedActivity());
        assertTrue(web.isFinishing());
        // The web page is finished with result code 528, the exact value this test requires.
        assertEquals(528, shadowOf(web).getResultCode());
    }
}
