package com.zenmeria.fgs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.User;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import standin.BackendServer;

/**
 * One stand-in backend for the tests, started once (per Robolectric sandbox) and never stopped:
 * ServiceFactory keeps its services, and so the server address, for the life of the process.
 * Call get() at the start of each test; it points the app's API setting at this server, hands
 * this test's application to PreferenceManager, which otherwise keeps the first test's, and gives
 * the test a new EventBus, without the screens of earlier tests on it.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    /**
     * Synchronized so parallel callers start only one server.
     */
    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, not only at start, so each test reads this server's address.
        System.setProperty("fgs.api.url", server.getApiUrl());
        try {
            Field instance = PreferenceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears the singleton so the next getInstance binds this test's application.
            instance.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // Clears the default bus so EventBus.getDefault builds a new one without earlier
            // screens registered.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Rebuilt at once with this test's application.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * get(), then a guest account registered with the server and stored as the signed-in user,
     * as MainActivity does on a first run.
     */
    public static User signInGuest() {
        get();
        try {
            User guest = ServiceFactory.getInstance().getLoginApi()
                    .userRegister(null, null, null, null, null, "2", "zh_HK").execute().body().getResult();
            PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
            pm.putLoginUserId(String.valueOf(guest.getUserId()));
            pm.putLoginSession(guest.getSession());
            return guest;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (calls to the server answer on the main
     * thread); fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall-clock time, counted from the first check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that already holds returns without running
            // the looper inside the loop.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Server answers are delivered on the main thread, so they only arrive while it is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs any tasks posted when the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next screen the activity starts. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Takes the intent off the queue; a later call sees the next one.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
