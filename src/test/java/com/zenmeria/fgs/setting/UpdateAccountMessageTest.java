/*
 * Exercises profile editing. The first test follows the avatar path from settings through photo
 * choice, an album pick and the crop screen back into the open account screen, then saves a new
 * nickname and checks the server profile and the served icon. The second checks that a camera
 * capture started before the screen was recreated still reaches the crop step with the expected
 * file path. The third saves only a nickname when the photo path extra is empty. Each test reaches
 * the next screen by reading the intent the previous one started and building it by hand.
 */
package com.zenmeria.fgs.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateAccountMessageTest {

    @Test
    public void memberPicksCropsAndSavesANewAvatarWithANewNickname() throws Exception {
        TestBackend.get();
        final String name = TestMember.newName();
        User member = TestMember.signIn(name);
        // Storage and camera permissions are granted up front so no screen stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.updateAccount).performClick();
        ActivityController<UpdateAccountMessage> controller = Robolectric.buildActivity(UpdateAccountMessage.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        final UpdateAccountMessage account = controller.get();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The nickname field is filled after the server profile arrives. It is expected to
                // read the fixed prefix followed by the name passed to signIn.
                return ((EditText) account.findViewById(R.id.accountName)).getText().toString().equals("暱稱" + name);
            }
        });

        account.findViewById(R.id.profileImg).performClick();
        ChoicePhotoActivity choice = Robolectric.buildActivity(ChoicePhotoActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        choice.findViewById(R.id.photoAlbum).performClick();
        ShadowActivity.IntentForResult album = shadowOf(choice).getNextStartedActivityForResult();
        // The album pick must use ACTION_GET_CONTENT; its result is fed back through receiveResult
        // on the same request intent.
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // A 400x300 red PNG written to the cache directory serves as the picked photo, and a file
        // Uri to it becomes the result data.
        File picked = new File(choice.getCacheDir(), "album.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picked);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(choice).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        CropImgActivity crop = Robolectric.buildActivity(CropImgActivity.class,
                shadowOf(choice).getNextStartedActivity()).setup().get();
        // Idling lets the crop screen finish its posted work before the OK button is pressed.
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btn_pic_ok).performClick();
        Intent back = shadowOf(crop).getNextStartedActivity();
        // The open account screen (singleTask) gets the cropped avatar in onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, crop.getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);
        // newIntent hands the crop result to the same account instance, as singleTask would. The
        // save button is enabled only after that.
        controller.newIntent(back);
        assertTrue(account.findViewById(R.id.save).isEnabled());

        ((EditText) account.findViewById(R.id.accountName)).setText("新名字");
        account.findViewById(R.id.save).performClick();
        final PreferenceManager pm = PreferenceManager.getInstance(account);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Waits until the stored icon is a server path containing "/files/", which shows
                // the upload has finished.
                return pm.getLoginIcon() != null && pm.getLoginIcon().contains("/files/");
            }
        });
        User saved = ServiceFactory.getInstance().getSettingAPI()
                .getUserProfile(String.valueOf(member.getUserId()), member.getSession()).execute().body().getResult();
        assertEquals("新名字", saved.getNickName());
        // The icon stored in preferences must match the icon URL in the server profile.
        assertEquals(pm.getLoginIcon(), saved.getIcon());
        // Downloads the saved icon from its URL and compares its first two bytes with fixed
        // values.
        InputStream icon = new URL(saved.getIcon()).openStream();
        assertEquals(0xFF, icon.read());
        assertEquals(0xD8, icon.read());
        icon.close();
    }

    @Test
    public void photoTakenWhileTheScreenIsRecreatedGoesToTheCrop() {
        TestBackend.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // External storage is marked as mounted because the camera path builds its file under that
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<ChoicePhotoActivity> controller = Robolectric.buildActivity(ChoicePhotoActivity.class,
                new Intent().putExtra(ChoicePhotoActivity.PROFILE, "")).setup();
        controller.get().findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Another app writes the photo: it gets a content Uri, never a file one (Android 7 and later refuse those).
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

        // Recreating the screen before the result arrives means the photo path has to survive in
        // saved state. The result comes back with null data, so the path can only come from the
        // new instance.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The crop screen must receive FGS/temp.jpg under the external storage directory as its
        // picture path.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "FGS/temp.jpg").getPath(),
                shadowOf(controller.get()).getNextStartedActivity().getStringExtra(CropImgActivity.KEY_PIC_PATH));
    }

    @Test
    public void nicknameIsSavedWhenTheChosenPhotoPathIsEmpty() throws Exception {
        TestBackend.get();
        final String name = TestMember.newName();
        final User member = TestMember.signIn(name);
        // An empty profile_path means there is no photo to upload, so saving must still send the
        // nickname.
        final UpdateAccountMessage account = Robolectric.buildActivity(UpdateAccountMessage.class,
                new Intent().putExtra("profile_path", "")).setup().get();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ((EditText) account.findViewById(R.id.accountName)).getText().toString().equals("暱稱" + name);
            }
        });
        ((EditText) account.findViewById(R.id.accountName)).setText("新名字");
        account.findViewById(R.id.save).performClick();
        // Polls the server profile directly because the UI is not checked after saving. The
        // IOException is rethrown unchecked because getAsBoolean cannot declare checked
        // exceptions.
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                try {
                    return "新名字".equals(ServiceFactory.getInstance().getSettingAPI().getUserProfile(
                            String.valueOf(member.getUserId()), member.getSession()).execute().body().getResult().getNickName());
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
