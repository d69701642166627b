/*
 * Wraps a Retrofit callback so that each reply is checked for an expired session before the
 * subclass sees it. onResponse sends a missing body to onSessionFailure as an HttpException. It
 * swallows any Result whose error code is 10401, and passes every other reply to
 * onSessionResponse. Transport errors go straight to onSessionFailure. The expired-session dialog
 * depends on a preference flag that is cleared when the dialog shows and set again only after a
 * successful registerUser, so a burst of expired replies raises one dialog. The dialog's button
 * re-registers the user, stores the new account in PreferenceManager and opens MainActivity.
 */
package com.zenmeria.fgs.server;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class SessionCallback<T> implements Callback<T> {
    /**
     * Dialogs, string lookups and the MainActivity start all use this context.
     */
    private Context context;
    /**
     * Fetched from the application context, so the preferences are not tied to the caller's
     * lifetime.
     */
    private PreferenceManager pm;
    /**
     * Shared by both dialogs and created lazily. Each dialog method resets the message and button
     * before building a new dialog from it.
     */
    private AlertDialog.Builder builder;

    /**
     * 判斷Session是否過期的返回error code
     */
    private static final int SESSION_ERROR_CODE = 10401;

    public SessionCallback(Context c) {
        context = c;
        pm = PreferenceManager.getInstance(context.getApplicationContext());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();

        // A null body (for example, a non-2xx response) is a failed call.
        if(body == null) {
            onSessionFailure(call, new HttpException(response));
            return;
        }

        // When the session has expired, neither onSessionResponse nor onSessionFailure is called.
        // The subclass gets no callback for that request at all.
        if (!checkSessionInvalid(body)) {
            onSessionResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onSessionFailure(call, t);
    }

    public abstract void onSessionResponse(Call<T> call, Response<T> response);

    public abstract void onSessionFailure(Call<T> call, Throwable t);

    /**
     * Only bodies that are Result instances are checked; any other body type counts as valid. For
     * example, a Result with error code 10401 returns true and may show a dialog, while error code
     * 0 returns false.
     */
    private boolean checkSessionInvalid(T t) {
        boolean invalid = false;

        if (t instanceof Result) {
            Result result = (Result) t;
            if (result.getErrorCode() == SESSION_ERROR_CODE) {
                invalid = true;
                showSessionInvalidDialog();
            }
        }

        return invalid;
    }

    private void showSessionInvalidDialog() {
        // User type 0 gets the "system abnormal" retry dialog, and any other type gets the
        // "account invalid" dialog. Both buttons lead to registerUser.
        if (pm.getLoginUserType() == 0) {
            if (pm.isShowSessionInvalid()) {
                pm.putIsShowSessionInvalid(false);
                failRegisterDialog();
            }
        } else {
            if (pm.isShowSessionInvalid()) {
                pm.putIsShowSessionInvalid(false);
                sessionInvalidDialog();
            }
        }
    }

    /**
     * Registers with null for all five account fields and sends only the device type and language.
     */
    private void registerUser() {
        LoginApi loginApi = ServiceFactory.getInstance().getLoginApi();
        loginApi.userRegister(null, null, null, null, null, pm.getDeviceType(), pm.getLang())
                .enqueue(new Callback<Result<User>>() {
                    @Override
                    public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                        Result<User> body = response.body();
                        // A reply without a body failed as well: the retry dialog shows again.
                        if (body == null) {
                            failRegisterDialog();
                            return;
                        }

                        // Error code 0 means success. The new icon, nickname, session, user id
                        // (stored as text) and user type replace the stored ones, and the user
                        // count resets to 0. The flag is set again so that a later expiry can show
                        // the dialog.
                        if (body.getErrorCode() == 0) {
                            pm.putLoginIcon(body.getResult().getIcon());
                            pm.putLoginNickName(body.getResult().getNickName());
                            pm.putLoginSession(body.getResult().getSession());
                            pm.putLoginUserId(String.valueOf(body.getResult().getUserId()));
                            pm.putLoginUserType(body.getResult().getUserType());
                            pm.setUserCounts(0);
                            pm.putIsShowSessionInvalid(true);

                            // Re-register push only when a push token or Baidu channel id is available
                            if((pm.getPushServerToken() != null && !pm.getPushServerToken().equals("")) || (pm.getBaiduChannelId() != null && !pm.getBaiduChannelId().equals("")))
                                PushService.reregisterPushToken(context);

                            // The current screen is closed only if the context is an Activity;
                            // MainActivity is started either way.
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }

                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                        } else {
                            failRegisterDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<User>> call, Throwable t) {
                        t.printStackTrace();
                        // A network failure shows the retry dialog again, so the user can keep
                        // retrying until registration succeeds.
                        failRegisterDialog();
                    }
                });
    }

    private void failRegisterDialog() {
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
        }
        // Not cancelable, so the dialog can only be left through the button, and each tap sends a
        // new registration request.
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.system_abnormal));
        builder.setPositiveButton(context.getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        registerUser();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void sessionInvalidDialog() {
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
        }
        // Same as the retry dialog but with the account-invalid message and a confirm button; it
        // also re-registers when tapped.
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.account_invalid));
        builder.setPositiveButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        registerUser();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
