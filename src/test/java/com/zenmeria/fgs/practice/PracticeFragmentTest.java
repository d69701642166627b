/*
 * Tests the practice tab hosted in a bare AppCompatActivity: its pager and practice list open the
 * step screen and the pray page, completing the pray page leads to a score page and then verse
 * sharing, the walk page counts steps between its start and stop calls, and item images tapped
 * before the pages load open nothing. waitForPages runs the main looper in 100 ms steps until the
 * pager has an adapter, and each test that adds the fragment calls it.
 */
package com.zenmeria.fgs.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.share.ShareVersesActivity;
import com.zenmeria.fgs.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PracticeFragmentTest {

    @Test
    public void practiceTabOpensStepPracticeAndPrayPageWhichEarnsPointsAndSharesPrayVerses() throws Exception {
        // The backend's port gives the base URL the pray page is expected to load.
        String base = "http://127.0.0.1:" + TestBackend.get().getPort();
        User guest = TestBackend.signInGuest();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        final AppCompatActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PracticeFragment()).commitNow();
        // The pager gets its adapter once the pages arrive; five pages are expected.
        ViewPager pager = waitForPages(host);
        assertEquals(5, pager.getAdapter().getCount());
        RecyclerView practiceList = host.findViewById(R.id.item_recy);
        // The left image of the fourth practice row opens StepActivity.
        practiceList.getChildAt(3).findViewById(R.id.left_iv).performClick();
        assertEquals(StepActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Tapping the first pager page opens CommonWebActivity as the pray page.
        pager.getChildAt(0).findViewById(R.id.iv_item).performClick();
        Intent toPray = shadowOf(host).getNextStartedActivity();
        assertEquals(CommonWebActivity.WEB_TYPE_PRAY, toPray.getIntExtra(CommonWebActivity.WEB_TYPE, -1));
        final CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, toPray).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The loaded URL is the server base plus /web/practice-pray.html, with lang zh_HK, the
        // guest's id and session, and appPageId 21 added as query parameters.
        assertEquals(base + "/web/practice-pray.html?lang=zh_HK&userId=" + guest.getUserId() + "&session=" + guest.getSession()
                + "&appPageId=21", shadowOf(webView).getLastLoadedUrl());

        // The score intent that follows completePractice is fetched through
        // TestBackend.nextStarted.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fgs://foguanggo?func=completePractice&imgUrl=x");
        Intent toScore = TestBackend.nextStarted(web);
        assertEquals(ScorePageActivity.FROM_TYPE_PRAY, toScore.getIntExtra("fromType", -1));
        // A pray completion is scored as the string "10".
        assertEquals("10", toScore.getStringExtra("score"));
        ScorePageActivity score = Robolectric.buildActivity(ScorePageActivity.class, toScore).setup().get();
        // Confirming on the score page opens ShareVersesActivity with the pray verses type.
        score.findViewById(R.id.tv_confirm).performClick();
        Intent toShare = shadowOf(score).getNextStartedActivity();
        assertEquals(ShareVersesActivity.class.getName(), toShare.getComponent().getClassName());
        assertEquals(ShareVersesActivity.VERSES_TYPE_PRAY, toShare.getStringExtra(ShareVersesActivity.VERSES_TYPE));
    }

    @Test
    public void walkPageCountsStepsOnlyBetweenItsStartAndStopCalls() {
        TestBackend.get();
        TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        // A step counter feature and sensor are set up, so the walk page can register on the
        // sensor.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
        Intent intent = new Intent(app, CommonWebActivity.class).putExtra("web_type", CommonWebActivity.WEB_TYPE_WALK)
                .putExtra("web_url", "http://127.0.0.1/web/practice-walk.html");
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fgs://foguanggo?func=getStepCount&type=0&callback=cb");
        // Two counter readings, 300 then 304: the page reports the difference, 4 steps, not the
        // raw total.
        for (float total : new float[]{300, 304}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[]{total}).build());
        }
        // The count goes to startWalkToApp as JSON with statusCode 1, not to the callback named
        // cb.
        assertEquals("javascript:startWalkToApp({\"steps\":4,\"func\":\"getStepCount\",\"statusCode\":1})",
                shadowOf(webView).getLastLoadedUrl());
        // type=1 stops counting and must leave no listener registered.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fgs://foguanggo?func=getStepCount&type=1&callback=cb");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void itemImagesTappedBeforeThePagesLoadOpenNothing() {
        TestBackend.signInGuest();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // The pages' reply is handled on the main looper, which has not run since the tab was added.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PracticeFragment()).commitNow();
        // Both item images are tapped before any page data has been handled.
        host.findViewById(R.id.iv_item1).performClick();
        host.findViewById(R.id.iv_item2).performClick();
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // The reply is taken in here, so it is not handled by the main looper of a later test.
        waitForPages(host);
    }

    /** Runs the main looper, its clock included (the pager is rebuilt by a delayed message), until the pages are in. */
    private static ViewPager waitForPages(AppCompatActivity host) {
        final ViewPager pager = host.findViewById(R.id.viewPager);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return pager.getAdapter() != null;
            }
        });
        return pager;
    }
}
