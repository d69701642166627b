/*
 * Login screen that checks the account and password fields, calls the login API, and picks the
 * next screen from the extras it was started with. Each field's error label updates as the user
 * types, and the confirm button checks both fields again before sending them. When the server
 * returns error code 0, the user data is saved to PreferenceManager, an UpdateIcon event is posted
 * on EventBus, any stored push token is registered for the new user, and loginSuccessLogic routes
 * onward. Error code 10416 asks the server to send a verification email and moves to the
 * email-verification screen only if that call succeeds. Pressing back also goes through
 * loginSuccessLogic, so the starting extras decide where the user lands whether or not they logged
 * in.
 */
package com.zenmeria.fgs.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.PushAPI;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.setting.UpdateIcon;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends CommonActivity implements View.OnClickListener {

    private Button confirm;
    private PreferenceManager pm;
    private EditText accountName, accountPwd;
    private TextView accountLB, pwdLB;
    private TextView accountError, pwdError, forgetPwd;
    /**
     * Read from the "is_tutorial" extra. When it is true, both back and a successful login go to
     * MainActivity, and back also posts an UpdateIcon with null icon and nickname.
     */
    private boolean isTutorial = false;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
        // A missing extra defaults to false, so a plain launch with no extras leads to a simple
        // finish after login.
        isTutorial = getIntent().getBooleanExtra("is_tutorial", false);
        isNeedJumpToPunchCard = getIntent().getBooleanExtra("is_need_jump_to_punch_card", false);
    }

    @Override
    public void findView() {
        forgetPwd = findViewById(R.id.forgetPwd);
        forgetPwd.setOnClickListener(this);
        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(this);

        accountName = findViewById(R.id.accountName);
        accountPwd = findViewById(R.id.accountPwd);

        accountLB = findViewById(R.id.accountLB);
        pwdLB = findViewById(R.id.pwdLB);

        accountError = findViewById(R.id.accountError);
        pwdError = findViewById(R.id.pwdError);

        // Underlines the whole "forgot password" label so it reads as a link; an empty label is
        // left as it is.
        String forgetPwdText = forgetPwd.getText().toString();

        if (forgetPwdText != null && !forgetPwdText.isEmpty()) {
            SpannableString spanString = new SpannableString(forgetPwdText);
            spanString.setSpan(new UnderlineSpan(), 0, forgetPwdText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            forgetPwd.setText(spanString);
        }

        accountName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Passes the focus state, the field and the field's name to Utils.updateLabel,
                // which handles the label above the field.
                Utils.updateLabel(hasFocus, accountLB, accountName, getString(R.string.accountName));
            }
        });

        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so clearing the field after typing shows the red "need
                // input" state at once. Typing into an empty field restores the normal background
                // and empties the error text.
                if (accountName.getText().toString().length() > 0) {
                    accountName.setBackgroundResource(R.drawable.bg_edittext);
                    accountError.setText("");
                    accountError.setTextColor(getResources().getColor(R.color.c3_grey));
                } else {
                    accountName.setBackgroundResource(R.drawable.bg_edittext_error);
                    accountError.setText(getString(R.string.need_input));
                    accountError.setTextColor(getResources().getColor(R.color.red));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        accountPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.updateLabel(hasFocus, pwdLB, accountPwd, getString(R.string.accountPwd));

            }
        });

        accountPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same live check as the account field, applied to the password field and its own
                // error label.
                if (accountPwd.getText().toString().length() > 0) {
                    accountPwd.setBackgroundResource(R.drawable.bg_edittext);
                    pwdError.setText("");
                    pwdError.setTextColor(getResources().getColor(R.color.c3_grey));
                } else {
                    accountPwd.setBackgroundResource(R.drawable.bg_edittext_error);
                    pwdError.setText(getString(R.string.need_input));
                    pwdError.setTextColor(getResources().getColor(R.color.red));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void setupToolBar(Toolbar tb, TextView titleTv) {
        tb.setNavigationIcon(R.drawable.btn_close_gold);
        titleTv.setText(getString(R.string.login));
    }

    @Override
    public void onBackPressed() {
        /**
         * Update Setting Menu Profile Icon
         */
        if (isTutorial) {
            // Null icon and nickname tell UpdateIcon listeners that no user is logged in when the
            // tutorial flow is left without logging in.
            EventBus.getDefault().post(new UpdateIcon(null, null));
        }

        // loginSuccessLogic calls finish() in every branch, so this screen always closes here.
        // super.onBackPressed() still runs after it.
        loginSuccessLogic();
        super.onBackPressed();
    }

    /**
     * The toolbar's left button goes through onBackPressed, so it follows the same routing and
     * tutorial event as the system back key.
     */
    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setTitle(getString(R.string.register));
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        // Replaces this screen with the register screen. finish() keeps back from the register
        // screen from returning here. Returning true marks the item as handled; other items return
        // false.
        if (item.getItemId() == R.id.right_menu_btn) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                checkData();
                break;
            case R.id.forgetPwd:
                Intent retrieve = new Intent(this, RetrievePwdActivity.class);
                startActivity(retrieve);
                break;

        }
    }

    /**
     * Checks the account field before the password field, so only one field is flagged and toasted
     * per press. For example, if both are empty, only the account field is marked and the password
     * is not checked. The please_input string is formatted with the name of the missing field.
     */
    private void checkData() {

        if (Utils.isNull(accountName)) {
            Utils.Toast(String.format(getString(R.string.please_input), getString(R.string.accountName)), this);
            accountName.setBackgroundResource(R.drawable.bg_edittext_error);
            accountError.setText(getString(R.string.need_input));
            accountError.setTextColor(getResources().getColor(R.color.red));
        } else if (Utils.isNull(accountPwd)) {
            accountPwd.setBackgroundResource(R.drawable.bg_edittext_error);
            pwdError.setText(getString(R.string.need_input));
            pwdError.setTextColor(getResources().getColor(R.color.red));

            Utils.Toast(String.format(getString(R.string.please_input), getString(R.string.accountPwd)), this);
        } else {
            // Sends the raw field text without trimming once both fields pass Utils.isNull.
            userLogin(accountName.getText().toString(), accountPwd.getText().toString());
        }
    }


    private void userLogin(final String accountId, final String pwd) {
        // The device type and language come from preferences. enqueue runs the request
        // asynchronously, and Retrofit calls back on Android's main thread, so the callback can
        // update views directly.
        ServiceFactory.getInstance().getLoginApi().userLogin(accountId, pwd, pm.getDeviceType(), pm.getLang())
                .enqueue(new Callback<Result<User>>() {
                    @Override
                    public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                        Result<User> result = response.body();

                        // A missing body, which Retrofit returns for non-2xx responses, is dropped
                        // with no message to the user.
                        if (result == null)
                            return;
                        if (!isStop()) {
                            // Error code 0 means success. Codes 101 and 10400 both show the same
                            // wrong-credentials toast, 10416 starts email verification, 10417
                            // shows the server's own message, and any other code shows a generic
                            // error.
                            if (result.getErrorCode() == 0) {
                                // The nickname, session and user id must be saved before
                                // requestPushToken runs, because that method reads the user id and
                                // session back from preferences.
                                pm.putLoginNickName(result.getResult().getNickName());
                                pm.putLoginSession(result.getResult().getSession());
                                // The numeric user id is stored as a string by concatenating it
                                // with an empty string.
                                pm.putLoginUserId("" + result.getResult().getUserId());

                                result.getResult().getUserId();
                                pm.putLoginIcon(result.getResult().getIcon());

                                pm.putLoginUserType(1);
                                // The user's total points from the response are stored as the user
                                // count.
                                pm.setUserCounts(result.getResult().getTotalPoint());
                                /*
                                Update Profile PM/Icon
                                 */
                                EventBus.getDefault().post(
                                        new UpdateIcon(result.getResult().getIcon(),
                                                result.getResult().getNickName()));

                                /*
                                Alert Login Success
                                 */
                                Utils.Toast(getString(R.string.login_success), LoginActivity.this);

                                // Sends the push type, token and Baidu channel id saved earlier
                                // with status 1, attaching the device to the newly logged-in user.
                                // A null main_id is sent, and the call is skipped when no token is
                                // stored.
                                requestPushToken(LoginActivity.this, pm.getPushServerType(), 1,
                                        pm.getPushServerToken(), pm.getBaiduChannelId(), null);

                                loginSuccessLogic();


                            } else if (result.getErrorCode() == 101) {
                                Utils.Toast(getString(R.string.account_or_pwd_error), LoginActivity.this);
                            } else if (result.getErrorCode() == 10400) {
                                Utils.Toast(getString(R.string.account_or_pwd_error), LoginActivity.this);
                            } else if (result.getErrorCode() == 10416) {
                                // Sends a verification email for the account just entered. This
                                // screen moves on only if that request returns code 0.
                                sendVerifyEmail(accountId);
                            } else if (result.getErrorCode() == 10417) {
                                Utils.Toast(result.getErrorMessage(), LoginActivity.this);
                            } else {
                                Utils.Toast(getString(R.string.normal_error), LoginActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<User>> call, Throwable t) {
                        // Runs on network or parsing failures. Unlike onResponse, it does not
                        // check isStop() before showing the toast.
                        t.printStackTrace();
                        Utils.Toast(getString(R.string.normal_error), LoginActivity.this);
                    }
                });
    }

    /**
     * A status of 1 registers the token and, on success, saves the push settings and turns push
     * on. Any other status only turns push off on success.
     */
    private void requestPushToken(final Context c, final int type, final int status, final String token,
                                  final String push_id, final String main_id) {
        // With no stored token there is nothing to register, so no request is made and the
        // push-success flag is left unchanged.
        if (token == null || token.equals(""))
            return;

        String user_id = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();

        Log.d("userId:", pm.getLoginUserId());

        // The flag is cleared before the call and set to true only when the server returns error
        // code 0 with result 1. A rejected call, a failed call or a missing body therefore leaves
        // it false.
        pm.setPushOpSuccess(false);

        PushAPI api = ServiceFactory.getInstance().getPushAPI();
        // the server expects "0" when there is no Baidu channel id
        String channelId = push_id != null ? push_id : "0";

        Log.d("pushApi", "" + status + "," + type + "," + token + "," + push_id
                + "," + user_id + "," + lang);

        api.registerDeviceToken(user_id, session, lang, status, type, token, channelId, main_id).
                enqueue(new Callback<Result<Integer>>() {
                    @Override
                    public void onResponse(Call<Result<Integer>> call,
                                           Response<Result<Integer>> response) {
                        Result<Integer> result = response.body();

                        if (result == null)
                            return;

                        Log.d("statusCall:", "" + result.getErrorCode() + "," + result.getResult()
                                + "," + result.getErrorMessage());

                        if (result.getErrorCode() == 0 && result.getResult() == 1) {
                            Log.d("statusCall:", "" + result.getResult());

                            if (status == 1) {
                                // Saves the raw push_id, which may be null, rather than the "0"
                                // that was sent to the server.
                                pm.setPushServerType(type);
                                pm.setPushServerToken(token);
                                pm.setBaiduChannelId(push_id);
                                pm.setPushOn(true);
                            } else {
                                pm.setPushOn(false);
                            }
                            pm.setPushOpSuccess(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<Integer>> call, Throwable t) {
                        pm.setPushOpSuccess(false);
                        Log.d("statusCall:", "" + t.getMessage());
                    }
                });
    }

    /**
     * Requests a verification email for the account using the stored device type, then opens
     * VerifyEmailActivity and closes this screen once the server returns code 0.
     */
    private void sendVerifyEmail(final String account) {
        ServiceFactory.getInstance().getLoginApi().sendVerifyEmail(account, pm.getDeviceType())
                .enqueue(new Callback<Result<String>>() {
                    @Override
                    public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                        Result<String> result = response.body();

                        if (result == null)
                            return;

                        if (!isStop()) {
                            if (result.getErrorCode() == 0) {
                                Intent i = new Intent(LoginActivity.this, VerifyEmailActivity.class);
                                // The tutorial flag, email and EMAIL_TYPE "1" tell the
                                // verification screen where the request came from.
                                i.putExtra("is_tutorial", isTutorial);
                                i.putExtra("email", account);
                                i.putExtra(VerifyEmailActivity.EMAIL_TYPE, "1");
                                // Copies every extra from this screen's own intent, such as
                                // scenic_spot_id and the punch-card flag, so the next screen can
                                // route the same way. Because it runs last, any incoming extra
                                // with the same key replaces a value set just above.
                                i.putExtras(getIntent());
                                startActivity(i);
                                finish();
                            } else {
                                Utils.Toast(result.getErrorMessage(), LoginActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<String>> call, Throwable t) {
                        t.printStackTrace();
                        Utils.Toast(getString(R.string.normal_error), LoginActivity.this);
                    }
                });
    }

    /**
     * Picks the next screen in a fixed order of priority: tutorial, then punch card, then scenic
     * spot, then simply closing. For example, with both flags false and scenic_spot_id 5, it opens
     * ScenicSpotIntroduceActivity with id 5. If that extra is missing it defaults to 0, and the
     * screen just closes. Every branch calls finish().
     */
    private void loginSuccessLogic() {
        int sceneId = getIntent().getIntExtra("scenic_spot_id", 0);
        if (isTutorial) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else if (isNeedJumpToPunchCard) {
            Intent intent = new Intent(this, MainActivity.class);
            // Passes the punch-card flag on so MainActivity receives the same
            // "is_need_jump_to_punch_card" extra.
            intent.putExtra("is_need_jump_to_punch_card", isNeedJumpToPunchCard);
            startActivity(intent);
            finish();
        } else if (sceneId > 0) {
            Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
            intent.putExtra("scenic_spot_id", sceneId);
            startActivity(intent);
            finish();
        } else {
            finish();
        }

    }

    /**
     * Its initializer runs when the object is built, before setOnCreate assigns the intent's
     * value, so declaring it at the end of the class does not reset that value.
     */
    private boolean isNeedJumpToPunchCard = false;

}
