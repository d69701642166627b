package com.zenmeria.fgs;

import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.LoginApi;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Accounts on the stand-in server for tests of the account screens. The server lives as long
 * as the test JVM, so every account gets a name of its own.
 */
public final class TestMember {
    private static int count;

    private TestMember() {
    }

    /** A fresh account name, e.g. "member3x4821"; its e-mail is name + "@example.com". */
    public static synchronized String newName() {
        // The counter alone keeps names apart within one JVM. For example, count 3 and a nanoTime
        // ending in 04821 give "member3x4821".
        return "member" + (++count) + "x" + System.nanoTime() % 100000;
    }

    /** Registers a member with password "abc123" (e-mail not yet verified). */
    public static User register(String name) throws IOException {
        return ServiceFactory.getInstance().getLoginApi()
                .userRegister(name + "@example.com", "暱稱" + name, name, "abc123", null, "2", "zh_HK")
                .execute().body().getResult();
    }

    /** Registers and verifies a member and stores its login in the preferences as a login does. */
    public static User signIn(String name) throws IOException {
        register(name);
        // Verified before logging in, since register leaves the e-mail unverified.
        TestBackend.get().verifyEmail(name + "@example.com");
        LoginApi api = ServiceFactory.getInstance().getLoginApi();
        // Logs in by name, not by e-mail.
        User user = api.userLogin(name, "abc123", "2", "zh_HK").execute().body().getResult();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        pm.putLoginUserId(String.valueOf(user.getUserId()));
        pm.putLoginSession(user.getSession());
        pm.putLoginNickName(user.getNickName());
        pm.putLoginIcon(user.getIcon());
        pm.putLoginUserType(1);
        // The member's total points are stored as the user counts.
        pm.setUserCounts(user.getTotalPoint());
        return user;
    }
}
