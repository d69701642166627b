/*
 * Collects an account name and an email address, checks both as the user types and again when the
 * send button is tapped, then asks the login API to send a password-retrieval message in the
 * stored language. The two text watchers keep the error labels in step with the fields. The email
 * watcher also records in isRightEmailFormat whether the address passes Utils.isEmail, and
 * checkData reads that flag as its last gate before the request. On error code 0 the success
 * screen opens and this one finishes; any other code shows a toast chosen by that code.
 */
package com.zenmeria.fgs.login;

import android.content.Intent;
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

import retrofit2.Call;
import retrofit2.Response;

public class RetrievePwdActivity extends CommonActivity implements View.OnClickListener {

    private EditText accountName, newAccountEmail;
    private Button sendResource;
    private TextView accountLB, newEmailLB, accountError, newEmailError;
    /**
     * Set only by the email watcher. It starts false, so no request is sent until the watcher has
     * seen an address that Utils.isEmail accepts.
     */
    private boolean isRightEmailFormat = false;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        // The layout must be set here because findView looks up every widget in it.
        setContentView(R.layout.login_retrieve_pwd_activity);
    }

    @Override
    public void findView() {
        sendResource = findViewById(R.id.sendResource);
        sendResource.setOnClickListener(this);
        accountName = findViewById(R.id.accountName);
        newAccountEmail = findViewById(R.id.newAccountEmail);
        accountLB = findViewById(R.id.accountLB);
        newEmailLB = findViewById(R.id.newEmailLB);
        accountError = findViewById(R.id.accountError);
        newEmailError = findViewById(R.id.newEmailError);
        //新用户名监听
        accountName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On each focus change, the floating label, the field and the label text are
                // passed to Utils.updateLabel.
                Utils.updateLabel(hasFocus,accountLB,accountName,getString(R.string.accountName));
            }
        });
        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text clears the error and restores the normal background. Deleting
                // the field back to empty shows the need_input message in red at once, without
                // waiting for a submit.
                if(accountName.getText().toString().length()>0){
                    accountName.setBackgroundResource(R.drawable.bg_edittext);
                    accountError.setText("");
                    accountError.setTextColor(getResources().getColor(R.color.c3_grey));
                }else{
                    accountName.setBackgroundResource(R.drawable.bg_edittext_error);
                    accountError.setText(getString(R.string.need_input));
                    accountError.setTextColor(getResources().getColor(R.color.red));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //电子邮箱地址监听
        newAccountEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.updateLabel(hasFocus,newEmailLB,newAccountEmail,getString(R.string.newEmail));
            }
        });
        newAccountEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str= newAccountEmail.getText().toString();
                // An empty email field leaves the background, the message and isRightEmailFormat
                // as they were; checkData catches emptiness instead.
                if(str.length()>0){
                    if(Utils.isEmail(str)){
                        newAccountEmail.setBackgroundResource(R.drawable.bg_edittext);
                        newEmailError.setText("");
                        newEmailError.setTextColor(getResources().getColor(R.color.c3_grey));
                        isRightEmailFormat=true;
                    }else{
                        newAccountEmail.setBackgroundResource(R.drawable.bg_edittext_error);
                        newEmailError.setText(getString(R.string.email_error));
                        newEmailError.setTextColor(getResources().getColor(R.color.red));
                        isRightEmailFormat=false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        title.setText(getString(R.string.retrievePwd));
    }


    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem actionButton) {
        actionButton.setIcon(R.drawable.btn_blank);
        actionButton.setEnabled(false);
    }


    @Override
    public void setOnDestroy() {

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem actionButton) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the send button is registered with this listener in findView.
        switch (view.getId()) {
            case R.id.sendResource:
                checkData();
                break;
        }
    }

    private void checkData() {
        // The checks run in order and stop at the first failure: empty name, then empty email,
        // then bad email format. For example, with a name entered and "abc" as the email, the
        // watcher has left isRightEmailFormat false. The method then returns without a toast,
        // because the red email_error message is already on screen.
        if (Utils.isNull(accountName)) {
            Utils.Toast(String.format(getString(R.string.please_input),getString(R.string.accountName)), this);
            accountName.setBackgroundResource(R.drawable.bg_edittext_error);
            accountError.setText(getString(R.string.need_input));
            accountError.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        if (Utils.isNull(newAccountEmail)) {
            Utils.Toast(String.format(getString(R.string.please_input),getString(R.string.newEmail)), this);
            newAccountEmail.setBackgroundResource(R.drawable.bg_edittext_error);
            newEmailError.setText(getString(R.string.need_input));
            newEmailError.setTextColor(getResources().getColor(R.color.red));
            return;
        }
        if(!isRightEmailFormat){
            return;
        }
        // The language sent with the request comes from PreferenceManager, not from the system
        // locale.
        sendMsgToRetrievePwd(accountName.getText().toString(),newAccountEmail.getText().toString(), PreferenceManager.getInstance(getApplication()).getLang());
    }

    private void sendMsgToRetrievePwd(String name,String email, String lang) {
        ServiceFactory.getInstance().getLoginApi()
                .forgetUserPwd(name,email, lang).enqueue(new SessionCallback<Result<Integer>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                // If isStop() reports true, the response is dropped, so this screen shows no toast
                // and does not navigate.
                if (isStop())
                    return;

                Result<Integer> result = response.body();
                // A null body ends the handler without any message. Retrofit leaves the body null
                // on a non-2xx response.
                if (result == null) {
                    return;
                }
                // Only error code 0 counts as success. The success screen starts and this activity
                // finishes, so pressing back does not return to the form. Codes 10402, 105 and 103
                // each map to their own string; any other code gets normal_error.
                if(result.getErrorCode()==0){
                    Intent intent=new Intent(RetrievePwdActivity.this,RetrievePwdSuccess.class);
                    startActivity(intent);
                    finish();
                }else if(result.getErrorCode()==10402){
                    Utils.Toast(getString(R.string.user_not_found),RetrievePwdActivity.this);
                }else if(result.getErrorCode()==105){
                    Utils.Toast(getString(R.string.error_out_of_exception),RetrievePwdActivity.this);
                }else if(result.getErrorCode()==103){
                    Utils.Toast(getString(R.string.send_email_exception),RetrievePwdActivity.this);
                }else{
                    Utils.Toast(getString(R.string.normal_error),RetrievePwdActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                // Network or conversion failures print the stack trace and show the generic
                // normal_error toast.
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error),RetrievePwdActivity.this);
            }
        });
    }
}
