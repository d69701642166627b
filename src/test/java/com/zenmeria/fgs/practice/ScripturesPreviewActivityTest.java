/*
 * Follows a copied scripture from its write page to sharing: completePractice on the write page
 * opens the preview with finish_write set, the preview's button opens the score page, confirming
 * there opens the preview again as a share card carrying the image URL, and sharing from the card
 * opens a chooser and, on return, a score page for the share. Each step takes the intent started
 * by one screen and builds the next screen from it.
 */
package com.zenmeria.fgs.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class ScripturesPreviewActivityTest {

    @Test
    public void finishedCopyIsPreviewedCompletedScoredAndShared() throws Exception {
        User guest = TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        Intent write = new Intent(app, CommonWebActivity.class).putExtra("web_type", CommonWebActivity.WEB_TYPE_WRITE)
                .putExtra("web_url", "http://127.0.0.1/web/practice-write.html");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, write).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The completion URL carries the image URL, appPageId 25 and practiceId 7.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "fgs://foguanggo?func=completePractice&imgUrl=http://127.0.0.1/img/copy.png&appPageId=25&practiceId=7");

        Intent toPreview = TestBackend.nextStarted(web);
        assertTrue(toPreview.getBooleanExtra("finish_write", false));
        Scriptures_preview_Activity preview = Robolectric.buildActivity(Scriptures_preview_Activity.class, toPreview).setup().get();
        preview.findViewById(R.id.sharebenediction_btn).performClick();
        Intent toScore = TestBackend.nextStarted(preview);
        assertEquals(ScorePageActivity.FROM_TYPE_WRITE, toScore.getIntExtra("fromType", -1));
        // Finishing a copy is scored as the string "10".
        assertEquals("10", toScore.getStringExtra("score"));

        ScorePageActivity score = Robolectric.buildActivity(ScorePageActivity.class, toScore).setup().get();
        score.findViewById(R.id.tv_confirm).performClick();
        Intent toShareCard = shadowOf(score).getNextStartedActivity();
        // The share card is the same preview activity without finish_write, so its button shows
        // the share text.
        assertFalse(toShareCard.getBooleanExtra("finish_write", false));
        assertEquals("http://127.0.0.1/img/copy.png", toShareCard.getStringExtra("imgUrl"));
        // Storage write permission is granted before the card is built, so the share click reaches
        // the chooser.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<Scriptures_preview_Activity> shareCard =
                Robolectric.buildActivity(Scriptures_preview_Activity.class, toShareCard).setup();
        TextView shareBtn = shareCard.get().findViewById(R.id.sharebenediction_btn);
        assertEquals(app.getString(R.string.share_text), shareBtn.getText().toString());
        shareBtn.performClick();
        assertEquals(Intent.ACTION_CHOOSER, TestBackend.nextStarted(shareCard.get()).getAction());
        // Returning from the chooser, modelled by pause and resume, opens a score page for the
        // share, scored as "5".
        shareCard.pause().resume();
        Intent sharedScore = shadowOf(shareCard.get()).getNextStartedActivity();
        assertEquals("5", sharedScore.getStringExtra("score"));
    }

}
