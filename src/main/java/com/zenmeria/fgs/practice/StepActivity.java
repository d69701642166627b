/*
 * Walking practice screen driven by the start/stop button: starting registers a listener on the
 * device step counter, stopping unregisters it. Each sensor event turns the counter's running
 * total into steps of this practice, shows them and, at the goal, finishes the practice once.
 * Steps survive a stop and restart because the base is rebuilt from the current total. findView
 * shows the goal, so it relies on setOnCreate having read it first.
 */
package com.zenmeria.fgs.practice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.Utils;

/**
 * Walking practice: counts steps with the step counter until the goal ("user_step", 1000 when
 * unset) is reached, then adds the practice points and opens the walk score page.
 */
public class StepActivity extends CommonActivity {

    private TextView stepCount;
    private Button stepBtn;
    private SensorManager sensorManager;
    private Sensor stepCounter;
    /**
     * True while the listener is registered; the button uses it to choose between start and stop.
     */
    private boolean isCounting;
    /**
     * Set once the goal is reached so points are requested only once, even if more sensor events
     * arrive before the listener is removed.
     */
    private boolean isCompleted;
    /**
     * Counter total that stands for zero steps of this practice; -1 means the next event must set
     * it.
     */
    private float baseValue = -1;
    /**
     * Steps of this practice, kept across a stop and restart.
     */
    private int steps;
    private int goal;

    private final SensorEventListener stepListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The counter reports steps since boot; the first value is the starting point.
            if (baseValue < 0) {
                // Subtracting steps already counted lets a restart continue, e.g. 300 steps taken
                // and the counter now at 5400: the base becomes 5100, steps stay 300, and 5450
                // later gives 350.
                baseValue = event.values[0] - steps;
            }
            // The cast truncates the float total to whole steps.
            steps = (int) (event.values[0] - baseValue);
            stepCount.setText(String.valueOf(steps));
            // Uses reached-or-passed, since one event may jump several steps past the exact goal.
            if (steps >= goal) {
                completePractice();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.practice_step_activity);
        PreferenceManager pm = PreferenceManager.getInstance(getApplicationContext());
        // The goal is stored as a string; "0" is replaced with 1000 and written back, so later
        // reads get 1000 too.
        if (pm.getUserStep().equals("0")) {
            pm.putUserStep("1000");
        }
        goal = Integer.parseInt(pm.getUserStep());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without a step counter; startCounting checks for that.
        stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    @Override
    public void findView() {
        stepCount = findViewById(R.id.stepCount);
        TextView stepGoal = findViewById(R.id.stepGoal);
        // Formats the goal into the step_goal string, so goal must already be set by setOnCreate.
        stepGoal.setText(String.format(getString(R.string.step_goal), goal));
        stepBtn = findViewById(R.id.stepBtn);
        stepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCounting) {
                    stopCounting();
                } else {
                    startCounting();
                }
            }
        });
    }

    private void startCounting() {
        // Without a sensor only a toast is shown and counting stays off.
        if (stepCounter == null) {
            Utils.Toast(getString(R.string.step_no_sensor), this);
            return;
        }
        isCounting = true;
        // Forces the next event to rebuild the base from the current counter total, which may have
        // moved while stopped.
        baseValue = -1;
        sensorManager.registerListener(stepListener, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        stepBtn.setText(R.string.step_stop);
    }

    private void stopCounting() {
        isCounting = false;
        sensorManager.unregisterListener(stepListener);
        stepBtn.setText(R.string.step_start);
    }

    private void completePractice() {
        if (isCompleted) {
            return;
        }
        isCompleted = true;
        // Unregisters the listener and resets the button before the network call starts.
        stopCounting();
        AddUserPointsCallBack callBack = new AddUserPointsCallBack();
        callBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                // A point value of zero or less is treated as not added and shows the failure
                // dialog instead of the score page.
                if (userPoints.getPoint() > 0) {
                    Utils.startActivityToScorePage(StepActivity.this, String.valueOf(userPoints.getPoint()),
                            getString(R.string.finish_walk_tips), ScorePageActivity.FROM_TYPE_WALK);
                } else {
                    Utils.showAddScoreFailedDialog(StepActivity.this);
                }
            }

            @Override
            public void addFailed() {
                Utils.Toast(getString(R.string.normal_error), StepActivity.this);
            }
        });
        // Asks the server to add points of the practice type; the callback above handles the
        // reply.
        Utils.addUserPoints(this, AddScoreType.PRACTICE, 1, 0, callBack);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.step_title));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void setOnDestroy() {
        // Removes the listener so no events arrive after the screen is gone; this also runs when
        // counting never started.
        sensorManager.unregisterListener(stepListener);
    }
}
