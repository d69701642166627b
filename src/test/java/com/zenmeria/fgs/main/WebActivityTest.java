package com.zenmeria.fgs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.web.CommonWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void panoramaPageLoadsItsOwnUrlAndStoreLinksOpenOutside() {
        Context app = RuntimeEnvironment.getApplication();
        // TOURTYPE 4 with both a panorama URL and a web URL: the assertion below expects the
        // panorama URL to be loaded, not WEB_URL.
        Intent panorama = new Intent(app, WebActivity.class).putExtra(WebActivity.TOURTYPE, 4)
                .putExtra(WebActivity.PANORAMA_TITLE, "全景").putExtra(WebActivity.PANORAMA_URL, "http://127.0.0.1/web/panorama.html")
                .putExtra(WebActivity.WEB_URL, "http://127.0.0.1/web/other.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, panorama).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1/web/panorama.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("全景", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        String store = "https://play.google.com/store/apps/details?id=x";
        // For a Play store link the client returns true and starts an ACTION_VIEW intent with that
        // link, instead of loading it in the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, store));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(store, outside.getDataString());
    }

    @Test
    public void practicePageClosedByBackReturnsItsPagerPositionOrTheAnnualStampScore() throws Exception {
        // The guest's id and session are needed for the direct punch-step calls made later.
        User guest = TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        Intent sitting = new Intent(app, CommonWebActivity.class).putExtra("web_type", CommonWebActivity.WEB_TYPE_SITTING)
                .putExtra("web_url", "http://127.0.0.1/web/practice-sit.html");

        final CommonWebActivity first = Robolectric.buildActivity(CommonWebActivity.class, sitting).setup().get();
        // Back on a sitting page before any punch steps; the test polls until the activity
        // finishes.
        first.onBackPressed();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return first.isFinishing();
            }
        });
        // The first close ends with result code 529 rather than opening the score page.
        assertEquals(529, shadowOf(first).getResultCode());

        // Steps 1, 2 and 3 are sent straight to the game API with the guest's id and session, so
        // the second sitting page sees a different server state when it is closed.
        for (int step = 1; step <= 3; step++) {
            ServiceFactory.getInstance().getGameAPI().receivePunchStep(pm.getLoginUserId(), guest.getSession(), "zh", step).execute();
        }
        final CommonWebActivity second = Robolectric.buildActivity(CommonWebActivity.class, sitting).setup().get();
        second.onBackPressed();
        final Intent[] score = new Intent[1];
        // The started intent is polled for, since the score page is opened later than
        // onBackPressed returns.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                score[0] = shadowOf(second).getNextStartedActivity();
                return score[0] != null;
            }
        });
        // After the three steps the score page is opened as FROM_TYPE_ANNUALSTAMP, with the score
        // passed as the string "50".
        assertEquals(ScorePageActivity.FROM_TYPE_ANNUALSTAMP, score[0].getIntExtra("fromType", -1));
        assertEquals("50", score[0].getStringExtra("score"));
    }

    @Test
    public void pageGetsTheLoginAfterTheUserLogsInAndCloses() {
        TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        Intent pray = new Intent(app, CommonWebActivity.class).putExtra("web_type", CommonWebActivity.WEB_TYPE_PRAY)
                .putExtra("web_url", "http://127.0.0.1/web/practice-pray.html");
        ActivityController<CommonWebActivity> controller = Robolectric.buildActivity(CommonWebActivity.class, pray).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        // A login request from the page opens RegisterActivity and names onLogin as the callback
        // for later.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fgs://foguanggo?func=login&callback=onLogin");
        assertEquals(RegisterActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // Setting user type 1 stands for the user logging in while RegisterActivity is on top;
        // pausing and resuming then returns the login to the page.
        pm.putLoginUserType(1);
        controller.pause().resume();
        // The callback is loaded as a javascript: URL with one string argument joining user type,
        // user id and session with commas, as in '1,<id>,<session>'.
        assertEquals("javascript:onLogin('1," + pm.getLoginUserId() + "," + pm.getLoginSession() + "')",
                shadowOf(webView).getLastLoadedUrl());
        // A parameter without a value is read as empty.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fgs://foguanggo?func=backApp&from=");
        // backApp with an empty from value closes the page.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void walkPageLeftWhileCountingStepsStopsCounting() {
        TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        // The device reports a step counter feature and one step counter sensor is added, so the
        // walk page has something to register on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        Intent walk = new Intent(app, CommonWebActivity.class).putExtra("web_type", CommonWebActivity.WEB_TYPE_WALK)
                .putExtra("web_url", "http://127.0.0.1/web/practice-walk.html");
        ActivityController<CommonWebActivity> controller = Robolectric.buildActivity(CommonWebActivity.class, walk).setup();
        WebView webView = controller.get().findViewById(R.id.webView);
        // type=0 starts counting, which must register exactly one listener.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "fgs://foguanggo?func=getStepCount&callback=steps&type=0");
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // Leaving the page through pause, stop and destroy, without the page ever asking to stop,
        // must still unregister the listener.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
