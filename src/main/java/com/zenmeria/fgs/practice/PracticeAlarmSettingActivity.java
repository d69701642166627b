/*
 * Lets the user pick a time of day for one practice alarm and posts it to the server. findView
 * wires the buttons and then calls setData. setData reads the login details and the alarm passed
 * in by the caller, then seeds the shared calendar field. The period, hour and minute buttons
 * change that calendar in place and mirror it in three text views. Confirm stamps today's date on
 * the calendar, formats it and sends it through the practice clock API, whose callbacks go through
 * handler to dismiss progress and, on success, finish with result code 17.
 */
package com.zenmeria.fgs.practice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.Constant;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.PracticeClockAPI;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.PracticeClockBean;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class PracticeAlarmSettingActivity extends CommonActivity implements View.OnClickListener {
    private ImageView Period_of_time_down_img, Period_of_time_up_img, hour_up_img, hour_down_img, minute_up_img, minute_down_img;
    private TextView Period_of_time_text, hour_text, minute_text;
    private RelativeLayout cancel, confirm;
    private PreferenceManager pm;

    private PracticeClockAPI practiceClockAPI;
    private String userId, session, lang;
    private PracticeClockBean practiceClockBean;
    /**
     * True when the alarm arrived with a stored time or a save succeeded; cancel and back use it
     * to decide whether to return result code 18.
     */
    private boolean isSettingAlarm = false;
    /**
     * The chosen time lives only here. Only its hour, minute and AM/PM matter until confirm
     * overwrites the date. It stays null if no alarm was passed in.
     */
    private Calendar calendar;
    /**
     * Built without a Looper, so it runs on the thread that created the activity. The network
     * callbacks route their UI work through it. Message 0 means a save succeeded.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what==0) {
                isSettingAlarm = true;
                Intent intent = new Intent();
                // The result is set before finish so the caller receives code 17.
                setResult(17, intent);
                finish();
            } else if (msg.what == Constant.MESSAGE_DISMISS_PROGRESS) {
                dismissProgress();
            }
            return true;
        }
    });

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.alarm_setting_activity);
    }

    @Override
    public void findView() {
        Period_of_time_up_img = findViewById(R.id.Period_of_time_up_img);
        Period_of_time_down_img = findViewById(R.id.Period_of_time_down_img);
        hour_up_img = findViewById(R.id.hour_up_img);
        hour_down_img = findViewById(R.id.hour_down_img);
        minute_up_img = findViewById(R.id.minute_up_img);
        minute_down_img = findViewById(R.id.minute_down_img);

        Period_of_time_text = findViewById(R.id.Period_of_time_text);
        hour_text = findViewById(R.id.hour_text);
        minute_text = findViewById(R.id.minute_text);

        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.confirm);

        Period_of_time_up_img.setOnClickListener(this);
        Period_of_time_down_img.setOnClickListener(this);
        hour_up_img.setOnClickListener(this);
        hour_down_img.setOnClickListener(this);
        minute_up_img.setOnClickListener(this);
        minute_down_img.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        // Runs after the lookups above because it writes into hour_text, minute_text and
        // Period_of_time_text.
        setData();

    }

    private void setData() {
        pm = PreferenceManager.getInstance(getApplicationContext());
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();

        // The alarm arrives as a Serializable under "alarm" inside the "data" bundle extra.
        Bundle bundle = getIntent().getBundleExtra("data");
        practiceClockBean = (PracticeClockBean) bundle.getSerializable("alarm");

        if (practiceClockBean != null) {
            calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date time = null;
            try {
                if (practiceClockBean.getActivedTime() != null && !practiceClockBean.getActivedTime().isEmpty()) {
                    // If parsing fails, the catch sits outside the display updates below. The
                    // calendar then stays at the current time and the text views are left unset.
                    isSettingAlarm = true;
                    time = simpleDateFormat.parse(practiceClockBean.getActivedTime());
                    calendar.setTime(time);
                }

                // Existing alarm keeps its time; a new one defaults to the next full hour
                if (practiceClockBean.getActivedTime() != null && !practiceClockBean.getActivedTime().isEmpty()) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
                } else {
                    // Example: opened at 14:37 with no stored time, this gives 15:00:00. At 23:20
                    // the hour value 24 rolls over to 00:00 of the next day, because the default
                    // Calendar is lenient.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY) +1, 0,  0);
                }

                // Calendar.HOUR reads 0 for both midnight and noon, and a 12-hour face shows that
                // as "12". Other hours are zero-padded, e.g. 9 becomes "09".
                if (calendar.get(Calendar.AM_PM) == Calendar.PM && calendar.get(Calendar.HOUR) == 0) {
                    hour_text.setText("12");
                } else if (calendar.get(Calendar.AM_PM) == Calendar.AM && calendar.get(Calendar.HOUR) == 0) {
                    hour_text.setText("12");
                }else{
                    hour_text.setText(calendarFormat(calendar.get(Calendar.HOUR)));
                }

                Period_of_time_text.setText((calendar.get(Calendar.AM_PM) == Calendar.PM) ? R.string.afternoon : R.string.morning);
                minute_text.setText(calendarFormat(calendar.get(Calendar.MINUTE)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        title.setText(getString(R.string.alaram_setting_title));
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        // With no prior or saved time, leaving returns result code 18 with isSetting false and the
        // alarm id. Otherwise it acts like the system back.
        if (!isSettingAlarm) {
            Intent intent = new Intent();
            intent.putExtra("isSetting", isSettingAlarm);
            intent.putExtra("alarmid", practiceClockBean.getId());
            setResult(18, intent);
            finish();
        } else {
            onBackPressed();
        }
    }

    @Override
    public void setRightActionBtn(MenuItem rightButton) {
        // The right-hand toolbar button is shown blank and disabled, so it never fires.
        rightButton.setIcon(R.drawable.btn_blank);
        rightButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        // Returning false leaves the menu event unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Period_of_time_up_img:
                Period_of_timeSetting();
                break;
            case R.id.Period_of_time_down_img:
                Period_of_timeSetting();
                break;
            case R.id.hour_up_img:
                HourSetting(true);
                break;
            case R.id.hour_down_img:
                HourSetting(false);
                break;
            case R.id.minute_up_img:
                MinuteSetting(true);
                break;
            case R.id.minute_down_img:
                MinuteSetting(false);
                break;
            case R.id.cancel:
                // Same outcome as the toolbar back button, except that an already-set alarm
                // finishes directly instead of going through onBackPressed.
                if (!isSettingAlarm) {
                    Intent intent = new Intent();
                    intent.putExtra("isSetting", isSettingAlarm);
                    intent.putExtra("alarmid", practiceClockBean.getId());
                    setResult(18, intent);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.confirm:

                // Today's year, month and day replace whatever date the calendar drifted to, for
                // example after the next-hour rollover or an hour wrap. The posted string is
                // therefore today's date plus the chosen time, with seconds still 0 from setData.
                SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c = Calendar.getInstance();
                calendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
                calendar.set(Calendar.DATE, c.get(Calendar.DATE));
                String formatClock = sdfs.format(calendar.getTime());
                Log.d("formatClock:", formatClock);
                UpdatePracticeAlarmClock(formatClock);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles AM/PM by moving HOUR_OF_DAY by 12, so the 12-hour hour stays the same, e.g. 9
     * becomes 21 and back. In the AM branch the hour of day is 0..11, so 12 is always added, and 0
     * becomes 12, shown as "12". The PM branch leaves hour_text alone because Calendar.HOUR is
     * unchanged.
     */
    private void Period_of_timeSetting() {
        if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
            if (calendar.get(Calendar.HOUR_OF_DAY) != 12) {
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 12);
            }
            Period_of_time_text.setText(R.string.afternoon);
            if (calendar.get(Calendar.HOUR) == 0){
                hour_text.setText("12");
            }
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 12);
            Period_of_time_text.setText(R.string.morning);
        }
    }

    /**
     * Steps through all 24 hours, so moving between 11 and 12 also flips the AM/PM label. Up from
     * 23 wraps straight to 0. Down from 0 sets -1, which the lenient calendar turns into 23 on the
     * previous day; confirm drops that date shift.
     */
    private void HourSetting(boolean isUp) {

        if (isUp) {
            if (calendar.get(Calendar.HOUR_OF_DAY) == 23) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) + 1);
            }
        } else {
            if (calendar.get(Calendar.HOUR_OF_DAY) == 1) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
            }else{
                calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 1);
            }
        }
        Period_of_time_text.setText((calendar.get(Calendar.AM_PM) == Calendar.AM) ? R.string.morning : R.string.afternoon);

        if (calendar.get(Calendar.AM_PM) == Calendar.PM && calendar.get(Calendar.HOUR) == 0) {
            hour_text.setText("12");
        } else if (calendar.get(Calendar.AM_PM) == Calendar.AM && calendar.get(Calendar.HOUR) == 0) {
            hour_text.setText("12");
        } else {
            hour_text.setText(calendarFormat(calendar.get(Calendar.HOUR)));
        }

        Log.d("AlarmSetting:","HOUR_OF_DAY:"+calendar.get(Calendar.HOUR_OF_DAY)+",HOUR:"+calendar.get(Calendar.HOUR)+",AMORPM:"+calendar.get(Calendar.AM_PM));
    }

    /**
     * Moves in 15-minute steps and wraps within the same hour without changing the hour: 45 up
     * gives 0, and 0 down gives 45. Up from any value of 45 or more also gives 0, e.g. 50 gives 0.
     */
    private void MinuteSetting(boolean isUp) {

        if (isUp) {
            if (calendar.get(Calendar.MINUTE) >= 45) {
                calendar.set(Calendar.MINUTE, 0);
            } else {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 15);
            }
        } else {
            if (calendar.get(Calendar.MINUTE) == 0) {
                calendar.set(Calendar.MINUTE, 45);
            } else {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 15);
            }
        }


        minute_text.setText(calendarFormat((calendar.get(Calendar.MINUTE))));

    }

    /**
     * Sends this alarm's id and chosen time together with the login user id (parsed as a long),
     * session and language. The call is enqueued asynchronously and its results reach the UI
     * through handler.
     */
    private void UpdatePracticeAlarmClock(String activeTime) {
        practiceClockAPI = ServiceFactory.getInstance().getPracticeClockAPI();
        Call<Result<Boolean>> updatePracticeClockCallback = practiceClockAPI.UpdatePracticeClock(Long.valueOf(userId), session, lang, "1", practiceClockBean.getId(), activeTime);
        updatePracticeClockCallback.enqueue(new SessionCallback<Result<Boolean>>(this) {

            @Override
            public void onSessionResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                Result<Boolean> result = response.body();
                // A missing body returns here after progress has already been dismissed, with no
                // message to the user.
                if (result == null) {
                    return;
                }

                // Only errorCode 0 with a true result counts as saved; message 0 then closes the
                // screen after 500 ms. errorCode 0 with a false result does nothing further.
                if (result.getErrorCode() == 0) {
                    if (result.getResult()){
                        Message message = Message.obtain();
                        message.what = 0;
                        handler.sendMessageDelayed(message, 500);
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), PracticeAlarmSettingActivity.this);
                }

            }

            @Override
            public void onSessionFailure(Call<Result<Boolean>> call, Throwable t) {
                t.printStackTrace();
                // A network failure dismisses progress and shows the same generic error toast as a
                // non-zero errorCode.
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                Utils.Toast(getString(R.string.normal_error), PracticeAlarmSettingActivity.this);
            }
        });
    }

    /**
     * Pads to two digits for hours and minutes: 5 gives "05", 30 stays "30".
     */
    private String calendarFormat(int min) {
        if (min <= 9) {
            return "0" + min;
        } else {
            return min + "";
        }
    }

    @Override
    public void setOnDestroy() {
    }

}
