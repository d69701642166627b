/*
 * Shows the logged-in user's inbox as a list and opens a message's text when it is tapped. The
 * CommonActivity hooks set the layout and the preference manager, then findView builds the
 * RecyclerView around an adapter that shares userNotificationList and starts the inbox fetch. The
 * fetch refills that shared list in place and switches between the list and an empty-state text. A
 * tap calls the read endpoint for that row; only a true result marks the row read locally and
 * opens TextContentDetailActivity with the row's title and content. Both requests send the stored
 * user id, session and language.
 */
package com.zenmeria.fgs.Notification;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.TextContentDetailActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationActivity extends CommonActivity {

    private RecyclerView notification_recy;
    private TextView null_list_text;
    private Notification_Adapter adapter;
    private List<UserNotification> userNotificationList;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.notification_activity);
        // pm must be set before either request runs, because getUserInboxList and ReadUserInbox
        // both read the user id, session and language from it.
        pm = PreferenceManager.getInstance(NotificationActivity.this);
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        notification_recy = findViewById(R.id.notification_recy);
        null_list_text = findViewById(R.id.null_list_text);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(NotificationActivity.this);
        notification_recy.setLayoutManager(manager);

        // The adapter keeps this same list object, so the callbacks change it in place (clear,
        // addAll, setStatus) and then notify the adapter. Assigning a new list here later would
        // leave the adapter showing the old one.
        userNotificationList = new ArrayList<>();
        adapter = new Notification_Adapter(NotificationActivity.this, userNotificationList);
        notification_recy.setAdapter(adapter);
        // The adapter passes the position it bound, and ReadUserInbox indexes userNotificationList
        // with it. The list and the adapter must therefore stay in step whenever the list changes.
        adapter.setOnItemClickListener(new Notification_Adapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ReadUserInbox(position);
            }
        });
        // The fetch starts only after the adapter is attached, so a response always has a
        // RecyclerView and adapter to fill.
        getUserInboxList();

    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTv) {
        titleTv.setText(R.string.notification);
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);

    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setRightActionBtn(MenuItem settings) {
        // The right-hand toolbar button is shown blank and disabled, so this screen has no
        // right-side action.
        settings.setIcon(R.drawable.btn_blank);
        settings.setEnabled(false);
    }


    /**
     * Loads the inbox asynchronously and replaces the list contents on success. Long.valueOf
     * throws NumberFormatException when the stored user id is null or not a decimal number, and
     * this happens before any request is sent.
     */
    private void getUserInboxList() {
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();

        ServiceFactory.getInstance().getInboxApi().getListUserInbox(Long.valueOf(userId), session, lang).enqueue(new SessionCallback<Result<List<UserNotification>>>(NotificationActivity.this) {
            @Override
            public void onSessionResponse(Call<Result<List<UserNotification>>> call, Response<Result<List<UserNotification>>> response) {
                Result<List<UserNotification>> data = response.body();
                // With no response body, nothing changes and the previously shown list stays as it
                // was.
                if (data == null) {
                    return;
                }
                if (data.getErrorCode() == 0) {
                    // A null result with error code 0 also leaves the old list untouched; the list
                    // is cleared only when a result list is present.
                    if (data.getResult() != null) {
                        userNotificationList.clear();
                        // On an empty result the list is cleared and the RecyclerView is hidden
                        // behind the empty-state text. On a non-empty one, for example 3 items,
                        // the list is visible again and holds exactly those 3 items.
                        if(data.getResult().size() > 0){
                            notification_recy.setVisibility(View.VISIBLE);
                            null_list_text.setVisibility(View.GONE);
                            userNotificationList.addAll(data.getResult());
                            adapter.notifyDataSetChanged();
                        }else{
                            notification_recy.setVisibility(View.GONE);
                            null_list_text.setVisibility(View.VISIBLE);
                            null_list_text.setText(getString(R.string.null_notifiction_text));
                        }

                    }
                } else {
                    // A non-zero error code is only logged; the screen keeps whatever it showed
                    // before.
                    Log.d("NotificationActivity", getString(R.string.normal_error));
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<UserNotification>>> call, Throwable t) {
                // Transport failures, unlike error codes, are also shown to the user as a toast.
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), NotificationActivity.this);
            }
        });
    }

    /**
     * Marks one message read on the server, sending the message id and user id as strings. When
     * the response arrives, position is read again, so it refers to whatever row sits at that
     * index at that time.
     */
    private void ReadUserInbox(int position) {
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();

        ServiceFactory.getInstance().getInboxApi().setReadUserInbox(String.valueOf(userNotificationList.get(position).getId()), userId, session, lang).enqueue(new SessionCallback<Result<Boolean>>(NotificationActivity.this) {
            @Override
            public void onSessionResponse(Call<Result<Boolean>> call, Response<Result<Boolean>> response) {
                Result<Boolean> data = response.body();

                if (data == null) {
                    return;
                }
                if (data.getErrorCode() == 0) {
                    if (data.getResult() != null) {
                        // A false result does nothing: the row stays unread and no detail screen
                        // opens.
                        if (data.getResult()) {
                            // Status 1 makes the adapter hide the unread dot, because the dot
                            // shows only for status 0.
                            userNotificationList.get(position).setStatus(1);
                            adapter.notifyDataSetChanged();

                            Intent intent_notificationDetail = new Intent(NotificationActivity.this, TextContentDetailActivity.class);
                            // TextContentDetailActivity receives the type "notification" plus the
                            // row's title and content under these extra keys.
                            intent_notificationDetail.putExtra("type", "notification");
                            intent_notificationDetail.putExtra("title", userNotificationList.get(position).getTitle());
                            intent_notificationDetail.putExtra("content", userNotificationList.get(position).getTextContent());
                            startActivity(intent_notificationDetail);

                        }
                    }
                } else {
                    Log.d("NotificationActivity", getString(R.string.normal_error));
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Boolean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), NotificationActivity.this);
            }
        });
    }
}
