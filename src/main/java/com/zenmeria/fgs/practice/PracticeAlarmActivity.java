/*
 * Shows the user's practice alarm clocks in a RecyclerView and keeps their on/off status in step
 * with the server. findView attaches an adapter over the shared list, then getData loads the login
 * details and getClockList refills that list from the server. Toggling the switch of a row that
 * has an activation time sends a status update through UpdatePracticeAlarmClock. Toggling a row
 * without one, or tapping any row, opens PracticeAlarmSettingActivity for a result, and
 * onActivityResult then refetches or sets resultId depending on the code returned. Replies to
 * updates reach the screen through a Handler that dismisses progress and refreshes the adapter.
 */
package com.zenmeria.fgs.practice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PracticeAlarmActivity extends CommonActivity {
    private RecyclerView clock_recy;
    private PracticeClockAdapter adapter;
    /**
     * The same instance is handed to the adapter, so fetches clear and refill it in place rather
     * than replacing it.
     */
    private List<PracticeClockBean> list;
    private PreferenceManager pm;
    private String userId, session, lang;
    private PracticeClockAPI practiceClockAPI;
    /**
     * Row of the most recent switch toggle; UpdatePracticeAlarmClock copies it when the request is
     * made.
     */
    private int positions;
    /**
     * Non-null after result code 18; the next toggle on a row without an activation time only
     * clears it instead of opening the settings screen.
     */
    private String resultId = null;
    /**
     * Built while the activity is constructed on the main thread, so its messages run there: what
     * 0 hands the list to the adapter, MESSAGE_DISMISS_PROGRESS hides the progress indicator, and
     * every message is reported as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                adapter.setList(list);
            } else if (msg.what == Constant.MESSAGE_DISMISS_PROGRESS) {
                dismissProgress();
            }
            return true;
        }
    });

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.practice_alarm_activity);
    }

    @Override
    public void findView() {
        clock_recy = findViewById(R.id.clock_recy);
        clock_recy.setLayoutManager(new LinearLayoutManager(this));
        list = new ArrayList<>();
        adapter = new PracticeClockAdapter(this, list);
        clock_recy.setAdapter(adapter);
        adapter.setOnItemListener(new PracticeAItemListener() {
            @Override
            public void OnSwitchClickListener(View view, int position, boolean isChecked) {
                positions = position;
                // Rows with no activation time send nothing to the server. The toggle either uses
                // up a pending resultId or opens the settings screen, passing the bean as a
                // Serializable under alarm inside the data bundle.
                if (list.get(position).getActivedTime() == null || list.get(position).getActivedTime().isEmpty()) {
                    if (resultId != null) {
                        resultId = null;
                    } else {
                        Intent intent = new Intent(PracticeAlarmActivity.this, PracticeAlarmSettingActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("alarm", list.get(position));
                        intent.putExtra("data", bundle);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    // Rows that have an activation time send status 1 for on and 0 for off.
                    UpdatePracticeAlarmClock(list.get(position).getId(), isChecked ? "1" : "0");
                }
            }

            @Override
            public void OnItemClickListener(View view, int position) {
                // Tapping a row always opens the settings screen with the same bundle layout and
                // request code 0.
                Intent intent = new Intent(PracticeAlarmActivity.this, PracticeAlarmSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarm", list.get(position));
                intent.putExtra("data", bundle);
                startActivityForResult(intent, 0);
            }
        });
        // The list is fetched only after the adapter is attached, so the reply always has an
        // adapter to notify.
        getData();
    }


    private void getData() {
        // Reads the stored login user id, session and language; every later request reuses these
        // fields.
        pm = PreferenceManager.getInstance(getApplicationContext());
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
        getClockList();
    }

    private void getClockList() {
        practiceClockAPI = ServiceFactory.getInstance().getPracticeClockAPI();
        // userId must parse as a long; Long.valueOf throws for null or non-numeric text before any
        // request is made.
        Call<Result<List<PracticeClockBean>>> call = practiceClockAPI.getPracticeClockList(Long.valueOf(userId), session, lang);
        call.enqueue(new SessionCallback<Result<List<PracticeClockBean>>>(this) {
            @Override
            public void onSessionResponse(Call<Result<List<PracticeClockBean>>> call, Response<Result<List<PracticeClockBean>>> response) {
                Result<List<PracticeClockBean>> result = response.body();
                // A missing body leaves the list as it was and shows no message.
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    // An empty result leaves the previous rows on screen; for example, three
                    // clocks already shown stay if the server then returns none.
                    if (result.getResult().size() > 0) {
                        list.clear();
                        list.addAll(result.getResult());
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE),
                                calendar.get(Calendar.HOUR_OF_DAY) + 1,
                                00,
                                00);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), PracticeAlarmActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<PracticeClockBean>>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), PracticeAlarmActivity.this);
            }
        });
    }

    private void UpdatePracticeAlarmClock(long id, final String status) {
        // The row switched for this request, kept for its own reply.
        final int position = positions;
        practiceClockAPI = ServiceFactory.getInstance().getPracticeClockAPI();
        Call<Result<Boolean>> call = practiceClockAPI.UpdatePracticeClock(Long.valueOf(userId), session, lang, status, id, null);
        call.enqueue(new SessionCallback<Result<Boolean>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                // Progress is dismissed through the handler before the body is checked, so this
                // happens even for a null body.
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                Result<Boolean> result = response.body();
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    // On true, the stored status becomes 1 or 0, parsed from the same string, and
                    // the adapter gets the list 500 ms later through message 0. On false, the rows
                    // are redrawn from the list, whose status was left as before.
                    if (result.getResult()) {
                        list.get(position).setStatus(Integer.valueOf(status));
                        Message message = Message.obtain();
                        message.what = 0;
                        handler.sendMessageDelayed(message, 500);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), PracticeAlarmActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Boolean>> call, Throwable t) {
                t.printStackTrace();
                // Failures also dismiss the progress and show the generic error toast, and the
                // list is left as it was.
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                Utils.Toast(getString(R.string.normal_error), PracticeAlarmActivity.this);
            }
        });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleView) {
        titleView.setText(getString(R.string.fixing_alarm_clock));
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // The right action slot stays blank and disabled on this screen.
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 17 refetches the whole list. Result 18 stores a marker in resultId and, unless
        // isSetting is true, redraws the rows from the unchanged list.
        if (resultCode == 17) {
            getClockList();
        } else if (resultCode == 18) {
            resultId = "" + data.getIntArrayExtra("alarmid");
            boolean isSetting = data.getBooleanExtra("isSetting", false);
            if (!isSetting) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
