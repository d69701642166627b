/*
 * Screen where the user types a four-character code and gets back a list of beacon card details
 * for a scenic area. The done button stays disabled until the code field reports that it is
 * complete. After that, a tap or the Enter key sends the code to the game support API along with
 * the stored user id, session and language. On success the list is returned to the calling
 * activity as a result extra and the screen closes; otherwise a toast shows the error.
 */
package com.zenmeria.fgs.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.widget.CheckCodeCompleteListener;
import com.zenmeria.fgs.widget.CheckCodeEditText;

import java.io.Serializable;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A class used for game support
 *
 */
public class GameSupportActivity extends CommonActivity {
    private Button bt_done;
    private CheckCodeEditText ccet_passcode;
    private Long scenicId;
    private String beaconCode;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_game_support);
        // The id arrives as an int extra and is widened to long; if the extra is absent it becomes
        // -1.
        scenicId = (long)getIntent().getIntExtra("scenicId",-1);

    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        bt_done = findViewById(R.id.bt_done);
        ccet_passcode = findViewById(R.id.ccet_passcode);

        // The done button is enabled only when the code field reports completion.
        ccet_passcode.addCompleteListener(new CheckCodeCompleteListener() {
            @Override
            public void checkCodeFinish() {
                setDoneBtnEnable();
            }
        });

        setDoneBtnDisable();
        bt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beaconCode = ccet_passcode.getText();
                // Only a code of exactly four characters is sent; any other length is ignored
                // without a message.
                if (beaconCode.length() == 4) {
                    requestGameSupport();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter submits the same way the button does. It is consumed even when the code is not
        // four characters long, so it never reaches the focused view.
        int keycode = event.getKeyCode();
        if(keycode == KeyEvent.KEYCODE_ENTER){
            beaconCode = ccet_passcode.getText();
            if (beaconCode.length() == 4) {
                requestGameSupport();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void requestGameSupport(){
        // The user id, session and language are read from the preference manager again on every
        // request.
        pm = PreferenceManager.getInstance(getApplicationContext());
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();

        Call<Result<List<BeaconCardDetail>>> call = ServiceFactory.getInstance().getGameSupportApi()
                .gameSupport(userId,session,scenicId,lang,beaconCode);

        call.enqueue(new SessionCallback<Result<List<BeaconCardDetail>>>(this){
            @Override
            public void onSessionResponse(Call<Result<List<BeaconCardDetail>>> call, Response<Result<List<BeaconCardDetail>>> response) {
                Result<List<BeaconCardDetail>> body = response.body();
                // A response with no body is dropped without any message.
                if (body == null) {
                    return;
                }
                if (body.getErrorCode() == 0) {
                    List<BeaconCardDetail> result = body.getResult();
                    Intent intent = new Intent();
                    // The cast only works if the list's runtime class is Serializable. The caller
                    // reads the list under the GameSupportBeans key along with RESULT_OK.
                    intent.putExtra("GameSupportBeans", (Serializable) result);
                    setResult(RESULT_OK, intent);
                    finish();

                }else if(body.getErrorCode() == 10405){
                    Utils.Toast(GameSupportActivity.this.getString(R.string.code_error),GameSupportActivity.this);
                }else{
                    Utils.Toast(GameSupportActivity.this.getString(R.string.normal_error),GameSupportActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<BeaconCardDetail>>> call, Throwable t) {
                // On a network or conversion failure the stack trace is printed and the general
                // error is shown. The screen stays open, so the user can try again.
                t.printStackTrace();
                Utils.Toast(GameSupportActivity.this.getString(R.string.normal_error),GameSupportActivity.this);
            }
        });
    }

    @Override
    public void setupToolBar(Toolbar mToolbar, TextView mTitle) {
        mToolbar.setNavigationIcon(R.drawable.btn_back_gold);
        mTitle.setText(getString(R.string.technical_support));
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setOnLeftActionBtnListener(View mActionBack) {
        // The toolbar's left button acts the same as Back.
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem rightActionBtn) {
        rightActionBtn.setIcon(R.drawable.btn_blank);
        rightActionBtn.setEnabled(false);
    }


    /**
     * The disabled look pairs setEnabled(false) with the off background and grey text;
     * setDoneBtnEnable reverses all three.
     */
    public void setDoneBtnDisable() {
        bt_done.setEnabled(false);
        bt_done.setBackgroundResource(R.drawable.btn_long_off);
        bt_done.setTextColor(this.getResources().getColor(R.color.switch_gray));
    }

    public void setDoneBtnEnable() {
        bt_done.setEnabled(true);
        bt_done.setBackgroundResource(R.drawable.btn_bg);
        bt_done.setTextColor(this.getResources().getColor(R.color.c4_white));
    }

    /**
     * Back only closes the screen and sets no result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed(){
        finish();
    }
}
