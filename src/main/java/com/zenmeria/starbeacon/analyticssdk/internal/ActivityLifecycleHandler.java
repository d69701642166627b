/*
 * Turns per-activity lifecycle callbacks into app-wide start, resume, pause and stop events for
 * one listener, which may be null. The two counters track how many activities are started and
 * resumed, and paused marks a pause not yet followed by a resume or stop. Start fires on the first
 * started activity and stop when the last one stops.
 */
package com.zenmeria.starbeacon.analyticssdk.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * A lifecycle listener
     */
    public interface LifecycleListener {
        /** Running when a app start */
        void onApplicationStarted();

        /** Running when a app resume */
        void onApplicationResumed();

        /** Running when a app pause */
        void onApplicationPaused();

        /** Running when a app stop */
        void onApplicationStopped();
    }

    private int resumedCount;

    private int startedCount;

    private boolean paused;

    private LifecycleListener listener;

    public ActivityLifecycleHandler(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        resumedCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume fires only when no activity is resumed and no pause is pending, as at launch or
        // after a stop; in a switch from A to B, A pauses first, so B's resume stays silent.
        if (resumedCount == 0) {
            if (!paused && listener != null) {
                // Not in background
                listener.onApplicationResumed();
            }
        }
        paused = false;
        resumedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            if (listener != null)
                listener.onApplicationStarted();
        }
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount == 1) {
            if (listener != null) {
                // Going to background pauses (paused true, resumedCount 0) and then stops with
                // startedCount 1, so onApplicationPaused fires just before onApplicationStopped.
                if (paused && resumedCount == 0) {
                    listener.onApplicationPaused();
                }
                listener.onApplicationStopped();
            }
        }
        paused = false;
        startedCount--;
    }
}
