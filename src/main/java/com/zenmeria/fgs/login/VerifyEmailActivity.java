/*
 * Tells the user that a verification email went to the address passed in the intent, lets them
 * resend it, and decides where to go when they leave. Intent extras read in setOnCreate fix the
 * email, the email type sent with a resend, and two flags. The OK button, the toolbar close icon,
 * the back key and a successful resend all go through onBackPressed. That method posts an
 * UpdateIcon event in tutorial mode, then runs loginSuccessLogic, which picks the next screen from
 * the flags and the scenic_spot_id extra.
 */
package com.zenmeria.fgs.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.setting.UpdateIcon;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyEmailActivity extends CommonActivity implements View.OnClickListener {

    private boolean isTutorial = false;
    private boolean isNeedJumpToPunchCard = false;
    private Button btn_ok, btn_send;
    private TextView tv_verify_email;
    private String email, emailType;
    private PreferenceManager pm;

    /**
     * Intent extra key under which callers pass the email type; it is passed on unchanged to
     * resendVerifyEmail.
     */
    public static String EMAIL_TYPE = "emailType";

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_verify_email_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
        isTutorial = getIntent().getBooleanExtra("is_tutorial", false);
        isNeedJumpToPunchCard = getIntent().getBooleanExtra("is_need_jump_to_punch_card", false);
        email = getIntent().getStringExtra("email");
        // Missing extras fall back to false for the two flags and to null for the two strings.
        emailType = getIntent().getStringExtra(EMAIL_TYPE);
    }

    @Override
    public void findView() {
        tv_verify_email = findViewById(R.id.tv_verify_email);
        btn_ok = findViewById(R.id.btn_ok);
        btn_send = findViewById(R.id.btn_send);

        String text = String.format(getString(R.string.verify_email_tips), email);

        tv_verify_email.setText(text);

        btn_ok.setOnClickListener(this);
        btn_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                onBackPressed();
                break;

            case R.id.btn_send:
                sendEmail();
                break;
        }
    }

    private void loginSuccessLogic() {
        // The branches are checked in priority order: tutorial mode first, then the punch-card
        // flag, then a positive scenic spot id. For example, with both flags false and
        // scenic_spot_id 12, the scenic spot introduction opens with that id. With id 0, which is
        // the default when the extra is absent, the activity just finishes.
        int scenic_spot_id = getIntent().getIntExtra("scenic_spot_id", 0);

        if (isTutorial) {
            Intent showMain = new Intent(VerifyEmailActivity.this, MainActivity.class);
            startActivity(showMain);
            finish();
        } else if (isNeedJumpToPunchCard) {
            Intent showMain = new Intent(VerifyEmailActivity.this, MainActivity.class);
            // Only this branch passes the punch-card flag on to MainActivity.
            showMain.putExtra("is_need_jump_to_punch_card", isNeedJumpToPunchCard);
            startActivity(showMain);
            finish();
        } else if (scenic_spot_id > 0) {
            Intent intent = new Intent(VerifyEmailActivity.this, ScenicSpotIntroduceActivity.class);
            intent.putExtra("scenic_spot_id", scenic_spot_id);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void sendEmail() {
        ServiceFactory.getInstance().getLoginApi()
                .resendVerifyEmail(email, pm.getDeviceType(), emailType).enqueue(new Callback<Result<String>>() {
            @Override
            public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                if (isStop())
                    return;

                final Result<String> result = response.body();
                if (result == null) {
                    return;
                }

                // A successful resend leaves the screen the same way the OK button does, through
                // onBackPressed.
                if (result.getErrorCode() == 0) {
                    onBackPressed();
                } else {
                    Utils.Toast(result.getErrorMessage(), VerifyEmailActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Result<String>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), VerifyEmailActivity.this);
            }
        });
    }

    @Override
    public void setOnDestroy() {
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        toolbar.setNavigationIcon(R.drawable.btn_close_gold);
        title.setText(getString(R.string.verify_email));
    }

    @Override
    public void onBackPressed() {
        if (isTutorial) {
            // The UpdateIcon event carries two nulls. It is posted only in tutorial mode and
            // always before any navigation.
            EventBus.getDefault().post(new UpdateIcon(null, null));
        }
        loginSuccessLogic();
        super.onBackPressed();
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        // The toolbar's close icon takes the same path as the back key.
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem actionButton) {
        actionButton.setIcon(R.drawable.btn_blank);
        actionButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem actionButton) {
        return false;
    }
}
