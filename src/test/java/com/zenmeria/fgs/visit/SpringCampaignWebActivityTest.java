package com.zenmeria.fgs.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.widget.DialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The spring campaign page: nothing in the present app opens it, so it is started as its
 * extras describe.
 */
@RunWith(RobolectricTestRunner.class)
public class SpringCampaignWebActivityTest {

    @Test
    public void theCampaignPageCarriesTheUserAndTalksToThePage() {
        // The guest's user id and session must appear in the loaded URL, so the signed-in user is
        // kept for the assertion.
        User guest = TestBackend.signInGuest();
        // The test backend serves the page on its own port, so the URL is built from that port.
        String page = "http://127.0.0.1:" + TestBackend.get().getPort() + "/web/spring.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpringCampaignWebActivity.class)
                .putExtra(SpringCampaignWebActivity.WEB_TITLE, "春季活動")
                .putExtra(SpringCampaignWebActivity.WEB_URL, page)
                .putExtra(SpringCampaignWebActivity.CAMPAIGN_ID, 7)
                .putExtra("scenic_spot_id", 101)
                .putExtra(SpringCampaignWebActivity.TO_ScenicSpotIntroduceActivity, true);
        SpringCampaignWebActivity campaign = Robolectric.buildActivity(SpringCampaignWebActivity.class, intent).setup().get();
        WebView web = campaign.findViewById(R.id.webView);
        // The screen appends userId, session, lang, campaignId and loginType as query parameters
        // in that order. lang zh_HK and loginType 0 are the values expected for this guest.
        assertEquals(page + "?userId=" + guest.getUserId() + "&session=" + guest.getSession()
                + "&lang=zh_HK&campaignId=7&loginType=0", shadowOf(web).getLastLoadedUrl());

        // The page asks for a login: a guest is invited to register.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fgs://foguanggo?func=login&callback=onLogin"));
        // A true result from shouldOverrideUrlLoading means the screen handled the fgs URL itself
        // instead of loading it. For the login request, that handling is showing a DialogView.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogView);

        // Once the page is ready, back goes to the page's previous view; when it closes, the spot opens.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fgs://foguanggo?func=webready");
        // After webready, back is passed to the page as a javascript: URL instead of closing the
        // screen.
        campaign.onBackPressed();
        assertEquals("javascript:changePage()", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fgs://foguanggo?func=closewebview");
        // Because TO_ScenicSpotIntroduceActivity was set, closing starts a screen carrying spot id
        // 101 from the extras and also finishes the campaign screen.
        Intent spot = shadowOf(campaign).getNextStartedActivity();
        assertEquals(101, spot.getIntExtra("scenic_spot_id", -1));
        assertTrue(campaign.isFinishing());
    }
}
