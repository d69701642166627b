/*
 * Posts a travel note for a signed-in guest straight through the API. It then shows the account
 * fragment in a bare, themed host activity, moves its pager to the second page, and expects the
 * note list to show one row with the posted title. A long press followed by the dialog's positive
 * button deletes the note. After that, both the on-screen list and the API's own list query must
 * be empty. The list is checked with a bounded polling loop that idles the main looper between
 * checks.
 */
package com.zenmeria.fgs.travelsNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.account.MineFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.TravelsNoteAPI;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TravelsNoteFragmentTest {

    @Test
    public void myAccountTravelsPageListsThePostedNoteAndDeletesIt() throws Exception {
        User guest = TestBackend.signInGuest();
        // Fresco must be initialized before any drawee view inflates, and the plain Application
        // configured here does not do it, so the test does.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        TravelsNoteAPI api = ServiceFactory.getInstance().getTravelsNoteAPI();
        api.uploadUserPhoto(text(pm.getLoginUserId()), text(guest.getSession()), text("zh_HK"), text("1"), text("大殿"),
                text("到此一遊"), MultipartBody.Part.createFormData("photo", "note.jpg",
                        RequestBody.create(MediaType.parse("image/*"), new byte[]{1, 2, 3})), text("1")).execute();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup so the host inflates with the app's AppCompat theme, which
        // AppCompat widgets require.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // commitNow adds the fragment synchronously, so its views exist for the lookup on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MineFragment()).commitNow();
        ((ViewPager) host.findViewById(R.id.accountViewPager)).setCurrentItem(1);
        // Runs the main-thread work posted by the page change before the note list is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView list = host.findViewById(R.id.travelsNoteList);
        waitForCount(list, 1);
        assertEquals("大殿", ((TextView) list.getChildAt(0).findViewById(R.id.travelsNoteTitle)).getText().toString());

        // The long press is expected to open a confirmation dialog, which is taken as the latest
        // dialog shown.
        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(list, 0);
        assertTrue(api.getUserPhotoList(pm.getLoginUserId(), guest.getSession(), "zh_HK", 0, 20).execute().body().getResult().isEmpty());
    }

    /**
     * Wraps a string as a text/plain request body for the multipart upload.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Polls at most 500 times with a 10 ms sleep each round, about 5 seconds in all. Each round
     * idles the main looper so that callbacks posted back from network work can run. The final
     * assert reports the actual count if the limit is reached.
     */
    private static void waitForCount(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 500 && list.getChildCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, list.getChildCount());
    }
}
