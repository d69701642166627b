/*
 * Posts a photo through UserPostInfoActivity and follows the results. The test writes a small
 * file, opens the activity with its path, waits for the spot list, picks the first spot, types a
 * text and confirms. It then expects the score page with "10" points and a disabled confirm
 * button. After a pause and resume it expects the detail page of the new note. Finally it reads
 * the guest's photo list from the server to check that exactly one note with that title and text
 * was stored.
 */
package com.zenmeria.fgs.gamify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.travelsNote.TravelsNoteBean;
import com.zenmeria.fgs.travelsNote.TravelsNoteDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserPostInfoActivityTest {

    @Test
    public void photoIsPostedAsATravelNoteOfThePickedSpotAndEarnsPoints() throws Exception {
        User guest = TestBackend.signInGuest();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager pm = PreferenceManager.getInstance(app);
        File photo = new File(app.getFilesDir(), "ar_photo_post.jpg");
        // The three arbitrary bytes are written only so a file exists at the path; no assertion
        // depends on its content.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        Intent intent = new Intent(app, UserPostInfoActivity.class).putExtra(UserPostInfoActivity.IMG_FILE_PATH, photo.getAbsolutePath());
        final ActivityController<UserPostInfoActivity> controller = Robolectric.buildActivity(UserPostInfoActivity.class, intent).setup();
        final LinearLayout spots = controller.get().findViewById(R.id.scenic_list_layout);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The spot list is filled asynchronously, so it is empty right after setup.
                return spots.getChildCount() > 0;
            }
        });
        // The first spot is expected to be the one titled 大雄寶殿, as the assertions below check.
        spots.getChildAt(0).performClick();
        ((EditText) controller.get().findViewById(R.id.editText)).setText("到此一遊");
        controller.get().findViewById(R.id.confirm_btn).performClick();

        // A one-element array lets the anonymous class hand the intent out, since a captured local
        // cannot be reassigned.
        final Intent[] score = new Intent[1];
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // getNextStartedActivity removes the intent from the queue, so it is kept here
                // rather than read again.
                score[0] = shadowOf(controller.get()).getNextStartedActivity();
                return score[0] != null;
            }
        });
        assertEquals(ScorePageActivity.class.getName(), score[0].getComponent().getClassName());
        assertEquals("10", score[0].getStringExtra("score"));
        // A posted note cannot be sent again with a second tap.
        assertFalse(controller.get().findViewById(R.id.confirm_btn).isEnabled());
        // The detail page is expected only after the activity is paused and resumed.
        controller.pause().resume();
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TravelsNoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("大雄寶殿", ((TravelsNoteBean) detail.getSerializableExtra("travel_note_detail")).getTitle());

        List<TravelsNoteBean> notes = ServiceFactory.getInstance().getTravelsNoteAPI()
                .getUserPhotoList(pm.getLoginUserId(), guest.getSession(), "zh", 0, 20).execute().body().getResult();
        assertEquals(1, notes.size());
        assertEquals("大雄寶殿", notes.get(0).getTitle());
        assertEquals("到此一遊", notes.get(0).getTextContent());
    }
}
