/*
 * Runs a change-password screen with old, new and confirm fields. Each field's text watcher shows
 * or clears its error and records SURE or WRONG in checkResult. Pressing updatePwd runs checkData,
 * which blocks on any empty field or any WRONG entry and otherwise sends the stored user id and
 * session with both passwords. The reply decides whether the screen closes or the old-password
 * field is marked as wrong.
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

public class UpdatePwdActivity extends CommonActivity implements View.OnClickListener {
    private Button updatePwd;
    private EditText oldPwd, newPwd, confirmNewPwd;
    private TextView oldPwdLB, newPwdLB, confirmPwdLB,
            oldPwdError, newPwdError, confirmPwdError;

    private PreferenceManager pm;

    /**
     * Markers stored in checkResult: SURE for a field whose last check passed, WRONG for one that
     * failed.
     */
    private final int SURE = 0,WRONG = 1;
    /**
     * Maps OLD_PWD, NEW_PWD or CONFIRM_PWD to SURE or WRONG. A field gets an entry only once its
     * watcher has run, so untouched fields have none and cannot block checkData.
     */
    private Map<Integer,Integer> checkResult;
    private final int OLD_PWD = 0,NEW_PWD = 1,CONFIRM_PWD = 2;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_update_pwd);

        // Holds the login user id and session that checkData passes to the server call.
        pm = PreferenceManager.getInstance(getApplicationContext());

        checkResult = new HashMap<>();
    }

    @Override
    public void findView() {
        updatePwd = findViewById(R.id.updatePwd);
        // The activity is the button's listener, and onClick checks the view id.
        updatePwd.setOnClickListener(this);

        oldPwd = findViewById(R.id.oldPwd);
        newPwd = findViewById(R.id.newPwd);
        confirmNewPwd = findViewById(R.id.confirmNewPwd);

        oldPwdLB = findViewById(R.id.oldPwdLB);
        newPwdLB = findViewById(R.id.newPwdLB);
        confirmPwdLB = findViewById(R.id.confirmPwdLB);

        oldPwdError = findViewById(R.id.oldPwdError);
        newPwdError = findViewById(R.id.newPwdError);
        confirmPwdError = findViewById(R.id.confirmPwdError);

        // On each focus change, Utils.updateLabel gets the focus state, the floating label, the
        // field and the field's title text.
        oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.updateLabel(hasFocus,oldPwdLB,oldPwd,getString(R.string.old_pwd));
            }
        });

        oldPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts as valid for the old password. Only its emptiness is
                // checked here, and the server checks the value itself.
                if(oldPwd.getText().toString().length()>0){
                    oldPwd.setBackgroundResource(R.drawable.bg_edittext);
                    oldPwdError.setText("");
                    oldPwdError.setTextColor(getResources().getColor(R.color.c3_grey));
                    checkResult.put(OLD_PWD,SURE);
                }else{
                    oldPwd.setBackgroundResource(R.drawable.bg_edittext_error);
                    oldPwdError.setText(getString(R.string.need_input));
                    oldPwdError.setTextColor(getResources().getColor(R.color.red));
                    checkResult.put(OLD_PWD,WRONG);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.updateLabel(hasFocus,newPwdLB,newPwd,getString(R.string.new_pwd));
            }
        });

        newPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPwdStr = newPwd.getText().toString();
                // When the new password is emptied, neither branch runs and the previous NEW_PWD
                // entry stays. checkData's emptiness check is what stops an empty new password
                // from being sent.
                if(newPwdStr.length()>0){
                    // Utils.isRightPwd decides the format. Both branches show the same pwdError
                    // hint text and differ only in background, colour and the recorded marker.
                    if(Utils.isRightPwd(newPwdStr)){
                        newPwd.setBackgroundResource(R.drawable.bg_edittext);
                        newPwdError.setText(getString(R.string.pwdError));
                        newPwdError.setTextColor(getResources().getColor(R.color.c3_grey));
                        checkResult.put(NEW_PWD,SURE);
                    }else{
                        newPwd.setBackgroundResource(R.drawable.bg_edittext_error);
                        newPwdError.setText(getString(R.string.pwdError));
                        newPwdError.setTextColor(getResources().getColor(R.color.red));
                        checkResult.put(NEW_PWD,WRONG);
                    }
                }
                // A filled confirmation is compared again with the new password as it now reads.
                if (confirmNewPwd.length() > 0) {
                    // Setting the same text fires the confirmation field's own watcher below,
                    // which is where the comparison actually runs.
                    confirmNewPwd.setText(confirmNewPwd.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.updateLabel(hasFocus,confirmPwdLB,confirmNewPwd,getString(R.string.confirm_new_pwd));
            }
        });

        confirmNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newPwdStr = newPwd.getText().toString();
                String confirmNewPwdStr = confirmNewPwd.getText().toString();
                // An emptied confirmation leaves CONFIRM_PWD as it was. The emptiness check in
                // checkData covers this case.
                if(confirmNewPwdStr.length()>0) {
                    // Utils.isTheSame compares the new password as it reads now with the
                    // confirmation. A match clears the message, and a mismatch shows pwd_not_same
                    // in red.
                    if (Utils.isTheSame(newPwdStr, confirmNewPwdStr)) {
                        confirmNewPwd.setBackgroundResource(R.drawable.bg_edittext);
                        confirmPwdError.setText("");
                        confirmPwdError.setTextColor(getResources().getColor(R.color.c3_grey));
                        checkResult.put(CONFIRM_PWD,SURE);
                    } else {
                        confirmNewPwd.setBackgroundResource(R.drawable.bg_edittext_error);
                        confirmPwdError.setText(getString(R.string.pwd_not_same));
                        confirmPwdError.setTextColor(getResources().getColor(R.color.red));
                        checkResult.put(CONFIRM_PWD,WRONG);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView mTitle) {
        toolbar.setNavigationIcon(R.drawable.btn_close_gold);
        mTitle.setText(getString(R.string.modify_password));
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        // The left toolbar button (the gold close icon set in setupToolBar) just finishes the
        // screen without saving.
        finish();
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // The right toolbar slot shows a blank icon and is disabled, so this screen has no right
        // action.
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.updatePwd:
                checkData();
                break;
        }
    }

    /**
     * Checks old, new, then confirm for emptiness and stops at the first empty one with a toast
     * and red error. Only when all three are filled does it look at checkResult. A WRONG entry
     * returns without a toast because the watcher already showed the error.
     */
    private void checkData() {
        if(Utils.isNull(oldPwd)){
            Utils.Toast(String.format(getString(R.string.please_input),getString(R.string.old_pwd)),UpdatePwdActivity.this);
            oldPwd.setBackgroundResource(R.drawable.bg_edittext_error);
            oldPwdError.setText(getString(R.string.need_input));
            oldPwdError.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        if(Utils.isNull(newPwd)){
            Utils.Toast(String.format(getString(R.string.please_input),getString(R.string.new_pwd)),UpdatePwdActivity.this);
            newPwd.setBackgroundResource(R.drawable.bg_edittext_error);
            newPwdError.setText(getString(R.string.need_input));
            newPwdError.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        if(Utils.isNull(confirmNewPwd)){
            Utils.Toast(String.format(getString(R.string.please_input),getString(R.string.confirm_new_pwd)),UpdatePwdActivity.this);
            confirmNewPwd.setBackgroundResource(R.drawable.bg_edittext_error);
            confirmPwdError.setText(getString(R.string.need_input));
            confirmPwdError.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        // Any single WRONG value blocks the request, for example a confirmation that no longer
        // matches after the new password was edited.
        for(Integer i:checkResult.values()){
            if(i == WRONG){
                return;
            }
        }

        String oldPwdStr = oldPwd.getText().toString();
        String newPwdStr = newPwd.getText().toString();

        updatePwd(pm.getLoginUserId(),pm.getLoginSession(),oldPwdStr,newPwdStr);
    }

    /**
     * Sends user id, session, old and new password through the setting API. The reply's result is
     * an Integer where 1 means changed and 0 means the old password was wrong.
     */
    private void updatePwd(String userId,String session,String oldPwdStr,String newPwdStr){
        Call<Result<Integer>> updatePwdCall = ServiceFactory.getInstance().getSettingAPI().resetUserPassword(userId,session,oldPwdStr,newPwdStr);
        updatePwdCall.enqueue(new SessionCallback<Result<Integer>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                // Skips the UI work if isStop() reports the activity as stopped, since the reply
                // arrives asynchronously.
                if( isStop() ) { return; }
                Result<Integer> result = response.body();
                // A response without a body is ignored silently, with no toast.
                if( result == null ) { return; }
                // Error code 0 means the request was handled. The result value then says whether
                // the change took effect. Result values other than 0 and 1 produce no feedback.
                if(result.getErrorCode() == 0){
                    if(result.getResult() == 1){
                        Utils.Toast(getString(R.string.modify_success),UpdatePwdActivity.this);
                        finish();
                    }else if(result.getResult() == 0){
                        // Marks the old-password field red with the same message as the toast.
                        // checkResult is not changed, so a resubmit is allowed without retyping.
                        Utils.Toast(getString(R.string.old_pwd_error),UpdatePwdActivity.this);
                        oldPwd.setBackgroundResource(R.drawable.bg_edittext_error);
                        oldPwdError.setText(getString(R.string.old_pwd_error));
                        oldPwdError.setTextColor(getResources().getColor(R.color.red));
                    }
                }else{
                    // A non-zero error code gets the generic error toast.
                    Utils.Toast(getString(R.string.normal_error),UpdatePwdActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                // For transport failures, the stack trace is printed and the generic error toast
                // is shown.
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error),UpdatePwdActivity.this);
            }
        });
    }

    @Override
    public void setOnDestroy() {

    }
}
