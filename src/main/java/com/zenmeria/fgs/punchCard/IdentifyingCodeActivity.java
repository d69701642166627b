/*
 * Lets the user enter a redemption code for one punch card and submits it to the stamp service.
 * The card ID comes from the launching intent. The redeem button stays disabled until the code
 * field reports completion. A click sends the stored login user ID and session together with the
 * code. The server reply picks one of several dialogs or a toast. Most dialog outcomes send the
 * user on to MainActivity with a boolean extra set, while a wrong code leaves this screen open.
 */
package com.zenmeria.fgs.punchCard;

import android.content.Intent;
import android.net.Uri;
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
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.widget.CheckCodeCompleteListener;
import com.zenmeria.fgs.widget.CheckCodeEditText;
import com.zenmeria.fgs.widget.DialogView;

import retrofit2.Call;
import retrofit2.Response;

public class IdentifyingCodeActivity extends CommonActivity implements View.OnClickListener {

    private Button redemptionBtn;
    private CheckCodeEditText checkCode;
    private PreferenceManager pm;
    /**
     * Stays -1 when the intent carries no PUNCH_CARD_ID extra, and that value is then sent to the
     * server as it is.
     */
    private int punchCardID = -1;

    /**
     * The right toolbar action is given a blank icon and disabled, so this screen offers no
     * right-side action.
     */
    @Override
    public void setRightActionBtn(MenuItem rightActionBtn) {
        rightActionBtn.setIcon(R.drawable.btn_blank);
        rightActionBtn.setEnabled(false);
    }

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.identify_code_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
        punchCardID = getIntent().getIntExtra(CollectFootMarkActivity.PUNCH_CARD_ID,-1);
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        redemptionBtn = findViewById(R.id.redemptionBtn);
        checkCode = findViewById(R.id.checkCode);
        checkCode.addCompleteListener(new CheckCodeCompleteListener() {
            @Override
            public void checkCodeFinish() {
                setSaveBtnEnable();
            }
        });
        // Starts disabled so a partial code cannot be submitted before the completion listener
        // above fires.
        setSaveBtnDisable();
        redemptionBtn.setOnClickListener(this);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView toolbarTitleTxt) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        toolbarTitleTxt.setText(getString(R.string.collect_foot_mark_title));
    }

    @Override
    public void setOnLeftActionBtnListener(View leftActionBtn) {
        finish();
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.redemptionBtn) {
            // Credentials are read at click time, so pm must already have been set by setOnCreate.
            String userId = pm.getLoginUserId();
            String session = pm.getLoginSession();
            String code = checkCode.getText();
            redemptionPunchCard(userId, session, punchCardID, code);
        }
    }

    /**
     * Sends the redemption asynchronously; the outcome is handled in the callback below, not
     * returned.
     */
    private void redemptionPunchCard(final String userId, final String session, int punchCardId, final String code) {
        ServiceFactory.getInstance().getStampAPIService().redeemUserPunchCard(userId, session, punchCardId, code)
                .enqueue(new SessionCallback<Result<Integer>>(this) {
                    @Override
                    public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                        // Nothing is shown once isStop() reports true, and a reply with no body is
                        // dropped without any message.
                        if (isStop()) {
                            return;
                        }
                        Result<Integer> result = response.body();
                        if (result == null) {
                            return;
                        }
                        // Error code 0 means the call went through, and the Integer result
                        // decides: 1 opens the success dialog, any other value opens the failure
                        // dialog with code 0. Codes 505 and 503 open the failure dialog with their
                        // own message and code, and every other code shows a toast.
                        if (result.getErrorCode() == 0) {
                            if (result.getResult() == 1) {
                                //成功
                                showDialogForRedemptionBtn();
                            } else {
                                //失敗
                                failRedemptionDialog(getString(R.string.redemption_fail), 0);
                            }
                        } else if (result.getErrorCode() == 505) {
                            failRedemptionDialog(getString(R.string.redemption_once), 505);
                        } else if (result.getErrorCode() == 503) {
                            failRedemptionDialog(getString(R.string.identity_code_error), 503);
                        } else {
                            Utils.Toast(getString(R.string.normal_error), IdentifyingCodeActivity.this);
                        }

                    }

                    @Override
                    public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                        // Network or conversion failures print the stack trace and show the same
                        // generic toast as an unknown error code.
                        t.printStackTrace();
                        Utils.Toast(getString(R.string.normal_error), IdentifyingCodeActivity.this);
                    }
                });
    }

    /**
     * Disabled look is an off background with gray text, the counterpart of setSaveBtnEnable
     * below.
     */
    public void setSaveBtnDisable() {
        redemptionBtn.setEnabled(false);
        redemptionBtn.setBackgroundResource(R.drawable.btn_long_off);
        redemptionBtn.setTextColor(getResources().getColor(R.color.switch_gray));
    }

    public void setSaveBtnEnable() {
        redemptionBtn.setEnabled(true);
        redemptionBtn.setBackgroundResource(R.drawable.btn_bg);
        redemptionBtn.setTextColor(getResources().getColor(R.color.c4_white));
    }

    /**
     * Its only button leads to MainActivity, so an acknowledged success always moves the user on.
     */
    private void showDialogForRedemptionBtn() {
        DialogView dialog = new DialogView(this,false);
        dialog.setDialogTitle(getString(R.string.redemption_success));
        dialog.setMessage(getString(R.string.success_redemption));
        dialog.setDialogImg(Uri.parse("res:///" + R.drawable.badge_big_b_01));
        dialog.setBtnCenter(getString(R.string.got_it_btn), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                jumpToMainActivity();
            }
        });
        dialog.show();
    }

    /**
     * The code argument only controls where the confirm button leads: with 0 or 505 it opens
     * MainActivity.
     */
    private void failRedemptionDialog(String dialogContent, final int code) {
        DialogView dialog = new DialogView(this,false);
        dialog.setDialogTitle(getString(R.string.ar_photo_check_tips_title));
        dialog.setMessage(dialogContent);
        dialog.setDialogImg(Uri.parse("res:///" + R.drawable.badge_big_b_01));
        dialog.setBtnCenter(getString(R.string.confirm), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                // a wrong code keeps the user here to retry
                if (code != 503) {
                    jumpToMainActivity();
                }
            }
        });
        dialog.show();
    }

    /**
     * Starts MainActivity with the boolean extra is_need_jump_to_punch_card set to true; finish()
     * is not called here.
     */
    private void jumpToMainActivity(){
        Intent i = new Intent(IdentifyingCodeActivity.this, MainActivity.class);
        i.putExtra("is_need_jump_to_punch_card", true);
        startActivity(i);
    }
}
