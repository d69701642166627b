/*
 * Lets the user enter a new email twice, checks both fields as they type and again on submit, and
 * sends the change to the server. Each text watcher stores a verdict per field in checkResult.
 * checkData re-runs the match check and refuses to submit while any stored verdict is WRONG. On
 * success it sets result 908 and finishes, which UpdateAccountMessage uses to reload the profile.
 */
package com.zenmeria.fgs.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateEmailActivity extends CommonActivity implements View.OnClickListener {

    private Button updateEmail;
    private EditText newEmail;
    private EditText confirmNewEmail;
    private TextView newEmailLB;
    private TextView confirmEmailLB;
    /**
     * SURE and WRONG are values in checkResult, while NEW_EMAIL and CONFIRM_EMAIL are its keys;
     * WRONG and NEW_EMAIL sharing 1 is harmless because keys and values are never compared.
     */
    private final int SURE = 0;
    private final int WRONG = 1;
    private final int NEW_EMAIL = 1;
    private final int CONFIRM_EMAIL = 2;
    /**
     * A field has no entry until it is first typed into, and an absent entry counts as passing in
     * checkData.
     */
    private Map<Integer, Integer> checkResult;
    private TextView newEmailError;
    private TextView confirmEmailError;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_update_email);
        pm = PreferenceManager.getInstance(getApplicationContext());
        checkResult = new HashMap<Integer, Integer>();
    }

    @Override
    public void findView() {
        updateEmail = findViewById(R.id.updateEmail);
        updateEmail.setOnClickListener(this);
        newEmail = findViewById(R.id.newEmail);
        confirmNewEmail = findViewById(R.id.confirmNewEmail);
        newEmailLB = findViewById(R.id.newEmailLB);
        confirmEmailLB = findViewById(R.id.confirmEmailLB);
        newEmailError = findViewById(R.id.newEmailError);
        confirmEmailError = findViewById(R.id.confirmEmailError);
        newEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Utils.updateLabel(hasFocus, newEmailLB, newEmail, getString(R.string.new_email));
            }
        });
        newEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String newEmailString = newEmail.getText().toString();
                // An emptied field skips validation, so its previous verdict stays in the map;
                // checkData catches the empty case separately through Utils.isNull.
                if (newEmailString.length() > 0) {
                    if (Utils.isEmail(newEmailString)) {
                        newEmail.setBackgroundResource(R.drawable.bg_edittext);
                        newEmailError.setText("");
                        newEmailError.setTextColor(getResources().getColor(R.color.c3_grey));
                        checkResult.put(NEW_EMAIL, SURE);
                    } else {
                        newEmail.setBackgroundResource(R.drawable.bg_edittext_error);
                        newEmailError.setText(getString(R.string.email_error));
                        newEmailError.setTextColor(getResources().getColor(R.color.red));
                        checkResult.put(NEW_EMAIL, WRONG);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        confirmNewEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Utils.updateLabel(hasFocus, confirmEmailLB, confirmNewEmail, getString(R.string.confirm_new_email));
            }
        });
        confirmNewEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Compares against the new-email field's text at this moment. Editing only the
                // new-email field afterwards does not re-run this check.
                String newEmailString = newEmail.getText().toString();
                String confirmEmailString = confirmNewEmail.getText().toString();
                if (confirmEmailString.length() > 0) {
                    if (Utils.isTheSame(newEmailString, confirmEmailString)) {
                        confirmNewEmail.setBackgroundResource(R.drawable.bg_edittext);
                        confirmEmailError.setText("");
                        confirmEmailError.setTextColor(getResources().getColor(R.color.c3_grey));
                        checkResult.put(CONFIRM_EMAIL, SURE);
                    } else {
                        confirmNewEmail.setBackgroundResource(R.drawable.bg_edittext_error);
                        confirmEmailError.setText(getString(R.string.email_error_not_same));
                        confirmEmailError.setTextColor(getResources().getColor(R.color.red));
                        checkResult.put(CONFIRM_EMAIL, WRONG);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void setupToolBar(Toolbar toolBar, TextView tvTitle) {
        toolBar.setNavigationIcon(R.drawable.btn_close_gold);
        tvTitle.setText(getString(R.string.modify_email));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }


    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateEmail:
                checkData();
                break;
            default:
                break;
        }
    }

    private void checkData() {
        //邮箱
        if (Utils.isNull(newEmail)) {
            Utils.Toast(String.format(getString(R.string.please_input), getString(R.string.new_email)), this);
            newEmail.setBackgroundResource(R.drawable.bg_edittext_error);
            newEmailError.setText(getString(R.string.need_input));
            newEmailError.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        //確認郵箱
        if (Utils.isNull(confirmNewEmail)) {
            Utils.Toast(String.format(getString(R.string.please_input), getString(R.string.confirm_new_email)), this);
            confirmNewEmail.setBackgroundResource(R.drawable.bg_edittext_error);
            confirmEmailError.setText(getString(R.string.need_input));
            confirmEmailError.setTextColor(getResources().getColor(R.color.red));
            return;
        }

        if (Utils.isTheSame(newEmail.getText().toString(), confirmNewEmail.getText().toString())) {
            confirmNewEmail.setBackgroundResource(R.drawable.bg_edittext);
            confirmEmailError.setText("");
            confirmEmailError.setTextColor(getResources().getColor(R.color.c3_grey));
            checkResult.put(CONFIRM_EMAIL, SURE);
        } else {
            confirmNewEmail.setBackgroundResource(R.drawable.bg_edittext_error);
            confirmEmailError.setText(getString(R.string.email_error_not_same));
            confirmEmailError.setTextColor(getResources().getColor(R.color.red));
            checkResult.put(CONFIRM_EMAIL, WRONG);
        }
        // The loop variable iterates the map's values, which are the verdicts; a single WRONG,
        // such as an invalid format left over from the first field's watcher, aborts the submit.
        for (Integer key : checkResult.values()) {
            if (key == WRONG) {
                return;
            }
        }
        String email = newEmail.getText().toString();
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        // The third argument is always null from this caller.
        updateEmail(userId, session, null, email);
    }

    /**
     * 修改email,调用服务器api
     */
    private void updateEmail(String loginUserId, String loginSession, String session, String email) {
        ServiceFactory.getInstance().getSettingAPI().updateUserEmail(loginUserId, loginSession, session, email).enqueue(new SessionCallback<Result<Integer>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                if (isStop())
                    return;
                Result<Integer> result = response.body();
                if (result == null)
                    return;
                if (result.getErrorCode() == 0) {
                    Utils.Toast(getString(R.string.modify_success), UpdateEmailActivity.this);
                    // Must be set before finish so that UpdateAccountMessage.onActivityResult
                    // receives 908 and refreshes the profile.
                    setResult(908);
                    finish();
                } else if (result.getErrorCode() == 102) {
                    Utils.Toast(getString(R.string.email_exit), UpdateEmailActivity.this);
                } else {
                    Utils.Toast(getString(R.string.normal_error), UpdateEmailActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), UpdateEmailActivity.this);
            }
        });
    }
}
