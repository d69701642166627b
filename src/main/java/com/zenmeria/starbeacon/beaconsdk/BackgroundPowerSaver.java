package com.zenmeria.starbeacon.beaconsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Wraps the AltBeacon saver so an app can turn on forced background mode when an activity pauses.
 */
public class BackgroundPowerSaver extends org.altbeacon.beacon.powersave.BackgroundPowerSaver {

    /**
     * When false, background mode is forced on at every pause below Android O.
     */
    private boolean enabled = true;
    @NonNull
    private final org.altbeacon.beacon.BeaconManager beaconManager;

    /**
     * Constructs a new BackgroundPowerSaver instance.
     *
     * @param context The application context
     */
    public BackgroundPowerSaver(Context context) {
        super(context);
        // The same application-wide manager the parent saver controls.
        this.beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(context);
    }

    /**
     * Constructs a new BackgroundPowerSaver instance, passing the flag on to the parent class.
     *
     * @param context                               The application context
     * @param useScanJobSchedulerForBackgroundScans Flag passed to the parent class
     */
    public BackgroundPowerSaver(Context context, boolean useScanJobSchedulerForBackgroundScans) {
        // The flag goes unchanged to the AltBeacon parent.
        super(context, useScanJobSchedulerForBackgroundScans);
        this.beaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(context);
    }

    /**
     * Returns whether this instance is enable or not.
     *
     * @return enable value
     */
    public boolean isEnable() {
        return this.enabled;
    }

    /**
     * This method gets invoked when an activity is paused.
     * Below Android O it runs the parent class behaviour and, when this
     * instance is not enabled, forces background mode to true.
     *
     * @param activity the paused activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Only below Android O; otherwise nothing is done here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // The parent's own pause handling runs first, then forced background mode is applied
            // on top of it.
            super.onActivityPaused(activity);
            if (!enabled) {
                // it forces the background mode to true.
                this.beaconManager.setBackgroundMode(true);
            }
        }
    }
    /**
     * This method gets invoked when an activity is resumed.
     * Below Android O it runs the parent class behaviour.
     *
     * @param activity the resumed activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // From Android O upward, resume does nothing here either, to match onActivityPaused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            super.onActivityResumed(activity);
        }
    }

    /**
     * Sets this power saver to be enabled or not.
     * @param enabled set value
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

}
