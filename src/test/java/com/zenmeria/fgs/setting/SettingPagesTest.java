/*
 * Checks the language, info and tutorial pages reached from settings. Choosing simplified Chinese
 * stores "zh_CN" and, once the main looper idles, changes the titles on the main screen's existing
 * tabs. The about, terms and contact links then point to zh_CN URLs, and the feedback page closes
 * when it loads the app's backApp link. The other tests page through the tutorial to its close and
 * check that the about page defaults to zh_HK.
 */
package com.zenmeria.fgs.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.main.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    @Test
    public void simplifiedChineseChosenInSettingsAppliesToMainTabsAboutTermsAndContactPages() {
        TestBackend.signInGuest();
        // The main screen is built first and kept, so the language change can be observed on tabs
        // that already exist.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.settingLang).performClick();
        LangChoiceActivity lang = Robolectric.buildActivity(LangChoiceActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        lang.findViewById(R.id.cnLang).performClick();
        assertTrue(((CheckBox) lang.findViewById(R.id.cnChoice)).isChecked());
        assertEquals("zh_CN", PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getLang());
        // Idling the main looper runs the posted work that applies the new language before the tab
        // title is read.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = main.get().findViewById(R.id.tabLayout);
        // Tab titles sit in each tab's custom view, in a tabTitle TextView.
        TextView firstTab = tabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitle);
        assertEquals("参观", firstTab.getText().toString());

        setting.findViewById(R.id.aboutUs).performClick();
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals("关于我们", about.getStringExtra("web_title"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, about).setup().get();
        // The last URL loaded into the web view shows the page opened the zh_CN about address
        // carried by the intent.
        assertEquals("https://portal.example/zh_CN/about.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("关于我们", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        setting.findViewById(R.id.terms).performClick();
        // Terms uses the same zh_CN path pattern, ending in tcc.html.
        assertEquals("https://portal.example/zh_CN/tcc.html", shadowOf(setting).getNextStartedActivity().getStringExtra("web_url"));

        setting.findViewById(R.id.contact_us_rela).performClick();
        Intent contact = shadowOf(setting).getNextStartedActivity();
        // The contact link passes the language as a query parameter instead of a path segment.
        assertEquals("https://portal.example/webgame/#/feedback?lang=zh_CN", contact.getStringExtra("web_url"));
        WebActivity feedback = Robolectric.buildActivity(WebActivity.class, contact).setup().get();
        WebView feedbackView = feedback.findViewById(R.id.webView);
        // Calls the web view client directly with the app's own link, the same way a page
        // navigation would, and func=backApp must finish the page.
        shadowOf(feedbackView).getWebViewClient().shouldOverrideUrlLoading(feedbackView, "fgs://foguanggo?func=backApp");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void tutorialFromSettingsPagesThroughTheTabsAndJustCloses() {
        TestBackend.get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.appTeacher).performClick();
        SettingAppTutorialActivity tutorial = Robolectric.buildActivity(SettingAppTutorialActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        TextView next = tutorial.findViewById(R.id.tutorialBtn);
        // Four clicks step through the pages. The button then shows tutorial_done, and one more
        // click closes the tutorial without starting another screen.
        for (int page = 0; page < 4; page++) {
            next.performClick();
        }
        assertEquals(tutorial.getString(R.string.tutorial_done), next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void aboutPageIsInTraditionalChineseUntilALanguageIsChosen() {
        TestBackend.get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.aboutUs).performClick();
        // No language is chosen in this test, so the about URL falls back to the zh_HK path.
        assertEquals("https://portal.example/zh_HK/about.html", shadowOf(setting).getNextStartedActivity().getStringExtra("web_url"));
    }
}
