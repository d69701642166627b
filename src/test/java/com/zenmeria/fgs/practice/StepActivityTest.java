/*
 * Drives the step-counting practice screen with a Robolectric step-counter sensor and checks that
 * reaching the stored step goal shows the count and opens the walk score page. The test signs in a
 * guest, stores a goal of "10" and registers a step-counter sensor. It then clicks the start
 * button and feeds three cumulative readings. Finally it idles the main looper until the screen
 * starts another activity, and checks that intent's target and extras.
 */
package com.zenmeria.fgs.practice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StepActivityTest {

    @Test
    public void walkingToTheGoalEarnsPracticePointsAndOpensWalkScorePage() throws Exception {
        TestBackend.signInGuest();
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // The goal is stored as a string, and "10" must match both the displayed count and the
        // score extra asserted below.
        pm.putUserStep("10");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered with the shadow SensorManager before the activity is built, so
        // any lookup the screen makes during setup or on click finds it.
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);

        StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
        activity.findViewById(R.id.stepBtn).performClick();
        // Step counter readings are running totals, so the asserted "10" equals 510 minus the
        // first reading of 500, which is also the stored goal.
        for (float total : new float[]{500, 504, 510}) {
            SensorEvent event = SensorEventBuilder.newBuilder(stepCounter, new float[]{total}).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
        }
        assertEquals("10", ((TextView) activity.findViewById(R.id.stepCount)).getText().toString());

        Intent score = null;
        // Polls up to 500 times with 10 ms sleeps, about five seconds. Each pass idles the main
        // looper so posted or delayed work runs. If no activity is ever started, score stays null
        // and the next assertion fails with a NullPointerException.
        for (int i = 0; i < 500 && score == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            score = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ScorePageActivity.class.getName(), score.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison instead of passing silently.
        assertEquals(ScorePageActivity.FROM_TYPE_WALK, score.getIntExtra("fromType", -1));
        assertEquals("10", score.getStringExtra("score"));
    }
}
