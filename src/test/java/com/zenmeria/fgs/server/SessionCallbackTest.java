package com.zenmeria.fgs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.TestMember;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SessionCallbackTest {

    @Test
    public void expiredMemberSessionIsNoticedOnceAndReplacedByAGuest() throws Exception {
        TestBackend.get();
        User member = TestMember.signIn(TestMember.newName());
        // The session ends on the server while the app still holds it.
        ServiceFactory.getInstance().getLoginApi()
                .userLogout(String.valueOf(member.getUserId()), member.getSession()).execute();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final PreferenceManager pm = PreferenceManager.getInstance(main);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // Give the other calls of the start time to come back with 10401 as well.
        Thread.sleep(300);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return true;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.account_invalid),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        int notices = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            notices += shown instanceof AlertDialog ? 1 : 0;
        }
        assertEquals(1, notices);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return main.isFinishing();
            }
        });
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(0, pm.getLoginUserType());
        assertNotEquals(String.valueOf(member.getUserId()), pm.getLoginUserId());
        assertTrue(pm.isShowSessionInvalid());
    }
}
