/*
 * Covers how session errors in start-up calls are handled. An expired member session and an
 * unknown guest session each lead to exactly one notice. Confirming it replaces the user with a
 * new guest and restarts the home screen. startWithExpiredSession waits for the first AlertDialog,
 * gives the remaining calls time to answer, then checks that there is a single notice with the
 * expected text. A separate test calls SessionCallback.onResponse directly with a bodiless error
 * reply and checks that it ends in onSessionFailure.
 */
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
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SessionCallbackTest {

    @Test
    public void expiredMemberSessionIsNoticedOnceAndReplacedByAGuest() throws Exception {
        TestBackend.get();
        // A real member signs in and is then logged out on the server, so the session the app
        // keeps is no longer valid.
        User member = TestMember.signIn(TestMember.newName());
        // The session ends on the server while the app still holds it.
        ServiceFactory.getInstance().getLoginApi()
                .userLogout(String.valueOf(member.getUserId()), member.getSession()).execute();

        // A stale member session must produce the account_invalid message.
        startWithExpiredSession(R.string.account_invalid);
        assertNotEquals(String.valueOf(member.getUserId()),
                PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).getLoginUserId());
    }

    @Test
    public void guestWithAnUnknownSessionIsAskedToRetry() throws Exception {
        TestBackend.get();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // Id "1" and session "gone" are written straight into preferences with no sign-in, so the
        // server recognises neither of them.
        pm.putLoginUserId("1");
        pm.putLoginSession("gone");

        // An unknown guest session produces system_abnormal instead of account_invalid.
        startWithExpiredSession(R.string.system_abnormal);
        assertNotEquals("1", pm.getLoginUserId());
    }

    /**
     * Opens the app, expects one notice with the message among the answers of the start-up
     * calls, confirms it and expects a new guest and the home screen started afresh.
     */
    private static void startWithExpiredSession(int message) throws InterruptedException {
        // Start-up calls are answered off the main thread, so their dialogs are found by polling
        // ShadowDialog rather than waiting on any callback.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !notices().isEmpty();
            }
        });
        // Give the other start-up calls time to come back with 10401 as well.
        Thread.sleep(300);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return true;
            }
        });
        // Exactly one notice must appear even though several start-up calls fail with the same
        // session error; a second dialog would fail this count.
        assertEquals(1, notices().size());
        AlertDialog dialog = notices().get(0);
        assertEquals(main.getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Confirming the notice starts the guest replacement, and the home screen finishes and
        // relaunches itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return main.isFinishing();
            }
        });
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        PreferenceManager pm = PreferenceManager.getInstance(main);
        // User type 0 is what these tests expect for a guest after the reset, and the
        // session-invalid flag is left set.
        assertEquals(0, pm.getLoginUserType());
        assertTrue(pm.isShowSessionInvalid());
    }

    /**
     * Collects every shown dialog that is an AlertDialog, keeping the order ShadowDialog reports,
     * so other dialog types do not affect the count.
     */
    private static List<AlertDialog> notices() {
        List<AlertDialog> notices = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                notices.add((AlertDialog) shown);
            }
        }
        return notices;
    }

    @Test
    public void replyWithoutABodyEndsTheCallAsAFailure() {
        TestBackend.get();
        // A one-element array lets the anonymous callback store the failure, since a captured
        // local variable cannot be reassigned.
        final Throwable[] failure = new Throwable[1];
        new SessionCallback<Result<User>>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSessionResponse(Call<Result<User>> call, Response<Result<User>> response) {
            }

            @Override
            public void onSessionFailure(Call<Result<User>> call, Throwable t) {
                failure[0] = t;
            }
        }.onResponse(null, Response.<Result<User>>error(500, ResponseBody.create(null, "")));
        // A non-null value shows that onSessionFailure ran rather than onSessionResponse.
        assertTrue(failure[0] != null);
    }
}
