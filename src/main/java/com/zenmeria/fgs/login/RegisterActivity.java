/*
 * Registers a member from five input fields. checkData walks the fields in order, marks and names
 * the first empty one, then checks the e-mail format, the password rule and the confirmation. Only
 * after all of these pass does register send the request with the stored device type and language.
 * On success, the reply is written to PreferenceManager, an UpdateIcon event is posted, and push
 * registration is renewed when a push identifier is stored. Error code 102 and server messages
 * become toasts, and the screen stays open.
 */
package com.zenmeria.fgs.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.PushService;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.setting.UpdateIcon;
import com.zenmeria.fgs.util.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns the current guest into a member. The guest's user id goes with the request so its points
 * stay; on success the member is stored like a login and VerifyEmailActivity asks for the e-mail
 * check, carrying this screen's routing extras (is_tutorial, is_need_jump_to_punch_card,
 * scenic_spot_id).
 */
public class RegisterActivity extends CommonActivity {

    private EditText account, nickName, email, pwd, pwdConfirm;
    private Button registerBtn;
    /**
     * Fetched in setOnCreate, which runs before findView, so it is set before any click.
     */
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_register_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
    }

    @Override
    public void findView() {
        account = findViewById(R.id.registerAccount);
        nickName = findViewById(R.id.registerNickName);
        email = findViewById(R.id.registerEmail);
        pwd = findViewById(R.id.registerPwd);
        pwdConfirm = findViewById(R.id.registerPwdConfirm);
        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkData();
            }
        });
    }

    /**
     * Stops at the first field that is empty or wrong and says which.
     */
    private void checkData() {
        EditText[] fields = {account, nickName, email, pwd, pwdConfirm};
        // labels[i] names fields[i], so the two arrays must stay in the same order.
        String[] labels = {getString(R.string.accountName), getString(R.string.register_nick_name),
                getString(R.string.newEmail), getString(R.string.accountPwd), getString(R.string.register_confirm_pwd)};
        for (int i = 0; i < fields.length; i++) {
            // For example, with the account filled in and the nick name empty, the nick name field
            // gets the error background and the toast uses the nick name label.
            if (Utils.isNull(fields[i])) {
                fields[i].setBackgroundResource(R.drawable.bg_edittext_error);
                Utils.Toast(String.format(getString(R.string.please_input), labels[i]), this);
                return;
            }
        }
        // Only the e-mail and the two names are trimmed; the password is sent exactly as typed.
        String emailText = email.getText().toString().trim();
        String pwdText = pwd.getText().toString();
        if (!Utils.isEmail(emailText)) {
            Utils.Toast(getString(R.string.email_error), this);
        } else if (!Utils.isRightPwd(pwdText)) {
            Utils.Toast(getString(R.string.pwdError), this);
        } else if (!Utils.isTheSame(pwdText, pwdConfirm.getText().toString())) {
            Utils.Toast(getString(R.string.pwd_not_same), this);
        } else {
            register(emailText, nickName.getText().toString().trim(), account.getText().toString().trim(), pwdText);
        }
    }

    private void register(final String emailText, String nickNameText, String accountId, String pwdText) {
        // Disabled so that a second request cannot start while one is in flight; both callbacks
        // enable the button again.
        registerBtn.setEnabled(false);
        ServiceFactory.getInstance().getLoginApi()
                .userRegister(emailText, nickNameText, accountId, pwdText, pm.getLoginUserId(), pm.getDeviceType(), pm.getLang())
                .enqueue(new Callback<Result<User>>() {
                    @Override
                    public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                        // Re-enabled before the stop check, so the button works when the user
                        // comes back.
                        registerBtn.setEnabled(true);
                        Result<User> result = response.body();
                        // A missing body, such as on an HTTP error, or a stopped screen drops the
                        // reply without any message.
                        if (result == null || isStop()) {
                            return;
                        }
                        // Success requires both error code 0 and a user in the reply.
                        if (result.getErrorCode() == 0 && result.getResult() != null) {
                            User user = result.getResult();
                            pm.putLoginNickName(user.getNickName());
                            pm.putLoginSession(user.getSession());
                            // The new member's id replaces the guest id that was sent with the
                            // request.
                            pm.putLoginUserId(String.valueOf(user.getUserId()));
                            pm.putLoginIcon(user.getIcon());
                            pm.putLoginEmail(emailText);
                            pm.putLoginUserType(1);
                            pm.setUserCounts(user.getTotalPoint());
                            // Posts the new icon and nickname for every UpdateIcon subscriber.
                            EventBus.getDefault().post(new UpdateIcon(user.getIcon(), user.getNickName()));
                            // A push token bound to the guest is moved to the member.
                            if ((pm.getPushServerToken() != null && !pm.getPushServerToken().equals("")) || (pm.getBaiduChannelId() != null && !pm.getBaiduChannelId().equals(""))) {
                                // Renews push registration when either stored push identifier is
                                // non-empty.
                                PushService.reregisterPushToken(RegisterActivity.this);
                            }
                            Utils.Toast(getString(R.string.register_success), RegisterActivity.this);
                            Intent intent = new Intent(RegisterActivity.this, VerifyEmailActivity.class);
                            // Copies the routing extras before adding the e-mail and the type.
                            intent.putExtras(getIntent());
                            intent.putExtra("email", emailText);
                            // The type is sent as the string "1", not as an int.
                            intent.putExtra(VerifyEmailActivity.EMAIL_TYPE, "1");
                            startActivity(intent);
                            // This screen closes, so going back from verification does not return
                            // to the form.
                            finish();
                        } else if (result.getErrorCode() == 102) {
                            Utils.Toast(getString(R.string.email_exit), RegisterActivity.this);
                        } else if (result.getErrorMessage() != null && !result.getErrorMessage().isEmpty()) {
                            Utils.Toast(result.getErrorMessage(), RegisterActivity.this);
                        } else {
                            Utils.Toast(getString(R.string.normal_error), RegisterActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<Result<User>> call, Throwable t) {
                        // On a network or parsing failure the button comes back and a generic
                        // toast appears, with no isStop check.
                        t.printStackTrace();
                        registerBtn.setEnabled(true);
                        Utils.Toast(getString(R.string.normal_error), RegisterActivity.this);
                    }
                });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_close_gold);
        titleTextView.setText(getString(R.string.register));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }

    /**
     * Members who already have an account switch to login, which keeps the routing extras.
     */
    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        // Only the title is set; the item keeps its other settings from the menu.
        menuItem.setTitle(getString(R.string.login));
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.right_menu_btn) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Passing the extras on keeps the routing after login.
            intent.putExtras(getIntent());
            startActivity(intent);
            // This screen closes, so going back from login skips the form.
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void setOnDestroy() {
    }
}
