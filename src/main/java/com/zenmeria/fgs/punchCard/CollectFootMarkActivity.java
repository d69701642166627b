/*
 * Shows one punch card's stamp progress (header image, text, a collected/total count and a grid of
 * steps) and lets the user redeem a finished card. setOnCreate reads the card id, the step image
 * string and the jump-back flag from the launching intent. findView then builds the grid and calls
 * loadData, whose response fills the header through setDataWithResult and the grid through the
 * step list. The card status from the server decides whether the redemption button stays disabled,
 * becomes enabled or is hidden. Tapping the button either prompts the user to register or asks the
 * server whether redemption is allowed, while tapping a received step opens
 * FootMarkExplainActivity.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.DividerGridItemDecoration;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.fgs.widget.DialogView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CollectFootMarkActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Request/result pair checked in onActivityResult; only when both match is the redemption
     * button hidden.
     */
    public final static int REQUEST_CODE = 1010;
    public final static int RESULT_CODE = 1011;

    /**
     * Intent extra keys: the card id is read here and also forwarded to IdentifyingCodeActivity,
     * while the step image string is handed to StepAdapter unchanged.
     */
    public final static String PUNCH_CARD_ID = "punch_card_id";
    public final static String RECEIVE_PUNCH_STEP_IMG = "receive_punch_step_img";

    /**
     * Status values compared against the card status in setDataWithResult; any other value leaves
     * the button as findView set it, disabled.
     */
    private final int ACTIVE = 1;
    private final int COMPLETED = 2;
    private final int REDEEMED = 3;

    private SimpleDraweeView scenicSpotsImg;
    private TextView textContent;
    private TextView stampName;
    private TextView stampNumber;
    private Button redemptionBtn;

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Column count of the step grid.
     */
    private int gridViewNumber = 3;
    private StepAdapter adapter;
    private List<StepBean> mData;

    private ImagePresenter imagePresenter;

    private PreferenceManager pm;
    /**
     * Card id from the launching intent, -1 when the extra is missing; sent to the server in
     * loadData and forwarded to IdentifyingCodeActivity.
     */
    private int punchCardID = -1;
    /**
     * Card id as reported by the server in loadData; stays -1 until a successful response, and is
     * the id checkRedeemStatus sends.
     */
    private int checkStatusId =-1;
    /**
     * Set from the launching intent; switches the toolbar to a close icon and makes back
     * navigation reopen ScenicSpotIntroduceActivity.
     */
    private boolean isNeedJumpToPunchCard = false;
    private String receivePunchStepImg = "";

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.foot_mark_collect_activity);
        mData = new ArrayList<>();
        imagePresenter = new FrescoImagePresenter();
        pm = PreferenceManager.getInstance(getApplicationContext());
        punchCardID = getIntent().getIntExtra(PUNCH_CARD_ID, -1);
        isNeedJumpToPunchCard = getIntent().getBooleanExtra("is_need_jump_to_punch_card",false);
        // Becomes null when the extra is absent, replacing the empty-string default.
        receivePunchStepImg = getIntent().getStringExtra(RECEIVE_PUNCH_STEP_IMG);

    }

    @Override
    public void setOnDestroy() {
        mData.clear();
        mData = null;

    }

    @Override
    public void findView() {
        scenicSpotsImg = findViewById(R.id.scenicSpotsImg);
        textContent = findViewById(R.id.textContent);
        stampName = findViewById(R.id.stampName);
        stampNumber = findViewById(R.id.stampNumber);
        redemptionBtn = findViewById(R.id.redemptionBtn);
        redemptionBtn.setOnClickListener(this);
        setSaveBtnDisable();
        layoutManager = new GridLayoutManager(this, gridViewNumber);
        recyclerView = findViewById(R.id.stampList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new StepAdapter(this,receivePunchStepImg);
        adapter.setOnItemClickListener(new ListItemClick<StepBean>() {
            @Override
            public void onItemClick(View view, int position, StepBean model) {
                // Steps with a receive value of 0 are not clickable; every other value opens the
                // step detail with that step's id.
                if(model.getReceive()==0){
                    return;
                }
                Intent intent = new Intent(CollectFootMarkActivity.this, FootMarkExplainActivity.class);
                intent.putExtra(FootMarkExplainActivity.STEP_ID, model.getStepId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        mData.clear();

        String userId = pm.getLoginUserId();
        String loginSession = pm.getLoginSession();
        String lang = pm.getLang();

        // The request starts only after the adapter is attached, so the callback can hand the step
        // list straight to it.
        loadData(userId, loginSession, punchCardID, lang);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        if(isNeedJumpToPunchCard) {
            toolbar.setNavigationIcon(R.drawable.btn_close_gold);
        }else {
            toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        }

        title.setText("");
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.redemptionBtn:
                // A user type of 0 only sees the registration prompt; every other type goes
                // through the server check with the card id that loadData stored.
                if(pm.getLoginUserType() == 0){
                    showDialogForRedemptionBtn();
                }else{
                    checkRedeemStatus(pm.getLoginUserId(),pm.getLoginSession(),checkStatusId);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The new activity receives every extra of this intent, including the card id and the jump
        // flag; this screen finishes in both branches.
        if(isNeedJumpToPunchCard){
            Intent intent = new Intent(CollectFootMarkActivity.this, ScenicSpotIntroduceActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the button when the expected request/result pair comes back, the same state
        // setDataWithResult gives a redeemed card.
        if(requestCode==REQUEST_CODE&&resultCode==RESULT_CODE){
            redemptionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 查询是否可以兑换
     */
    private void checkRedeemStatus(String userId,String loginSession,int punchCardID){
        // Result 1 opens IdentifyingCodeActivity with the intent's card id, result 0 shows the
        // redeemed-once message, and any other value does nothing; a missing body or result is
        // dropped silently, while a non-zero error code or a network failure shows a toast.
        ServiceFactory.getInstance().getStampAPIService().checkRedeemStatus(userId,loginSession,punchCardID).enqueue(new SessionCallback<Result<Integer>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                // The response can arrive after the activity has stopped, so UI work is skipped
                // then.
                if (isStop()) {
                    return;
                }
                Result<Integer> object = response.body();
                if (object == null || object.getResult() == null) {
                    return;
                }
                if(object.getErrorCode() ==0) {
                    if(object.getResult().intValue() == 1){
                        Intent intent = new Intent(CollectFootMarkActivity.this, IdentifyingCodeActivity.class);
                        intent.putExtra(PUNCH_CARD_ID, CollectFootMarkActivity.this.punchCardID);
                        startActivity(intent);
                    }else if (object.getResult().intValue() == 0){
                        failRedemptionDialog(getString(R.string.redemption_once));
                    }
                }else{
                    Utils.Toast(getString(R.string.normal_error), CollectFootMarkActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), CollectFootMarkActivity.this);
            }
        });
    }

    /**
     * 获取用户集印卡资料
     */
    private void loadData(String userId, String loginSession, int punchCardId, String lang) {
        // On error code 0 the header is filled first, then checkStatusId is stored, then the grid
        // contents are replaced; a missing body or result changes nothing.
        ServiceFactory.getInstance().getStampAPIService().getUserPunchCard(userId, loginSession, punchCardId, lang).enqueue(new SessionCallback<Result<UserPunchCardBean>>(this) {
            @Override
            public void onSessionResponse(Call<Result<UserPunchCardBean>> call, Response<Result<UserPunchCardBean>> response) {
                if (isStop()) {
                    return;
                }
                Result<UserPunchCardBean> object = response.body();
                if (object == null || object.getResult() == null) {
                    return;
                }
                if(object.getErrorCode() ==0) {
                    setDataWithResult(object.getResult());
                    checkStatusId = object.getResult().getPunchCardId();
                    // A null or empty step list leaves the grid showing whatever it showed before.
                    if (object.getResult().getCollectionStep() != null && object.getResult().getCollectionStep().size() > 0) {
                        mData.clear();
                        mData.addAll(object.getResult().getCollectionStep());
                        adapter.setDataList(mData);
                    }
                }else{
                    Utils.Toast(getString(R.string.normal_error), CollectFootMarkActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<UserPunchCardBean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), CollectFootMarkActivity.this);
            }
        });




    }

    /**
     * Null text fields keep their layout defaults, and the image is loaded only when a URL is
     * present.
     */
    private void setDataWithResult(UserPunchCardBean data) {
        if(data.getImageUrl()!= null) {
            imagePresenter.onPresentImage(scenicSpotsImg, Uri.parse(data.getImageUrl()));
        }

        if(data.getTextContent() !=null){
            textContent.setText(data.getTextContent());
        }
        if(data.getName() !=null){
            stampName.setText(data.getName());
        }
        if(data.getTitle() !=null){
            setToolbarTitle(data.getTitle());
        }
        // Shows collected over total, e.g. 4 collected of 6 gives "4/6".
        stampNumber.setText(data.getCollectionPunch() + "/" + data.getPunchCount());
        // Status 1 keeps the button disabled, 2 enables it and may show the registration dialog, 3
        // hides the button entirely.
        if(data.getStatus() == ACTIVE){
            setSaveBtnDisable();
        }else if (data.getStatus() == COMPLETED){
            setSaveBtnEnable();
            showDialogForCollectSixStep();

        }else if (data.getStatus() == REDEEMED){
            redemptionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Disabled look uses the off background and gray text; setSaveBtnEnable reverses all three
     * settings.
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

    private void showDialogForCollectSixStep() {
        // Shown only while the stored first-show flag is true and the user type is not 1; the flag
        // is cleared right after showing, so later loads of a completed card skip it.
        if(pm.getLoginUserType() ==1 || !pm.isFirstShowSixStepDialog()){
            return;
        }
        final DialogView dialogView = new DialogView(this, false);
        dialogView.setDialogTitle(getString(R.string.register_dialog_title));
        dialogView.setMessage(getString(R.string.puch_card_message));
        dialogView.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialogView.setBtnLeftBG(R.drawable.btn_short);
        dialogView.setBtnRightBG(R.drawable.btn_short);
        // The left button does no extra work; the right one opens RegisterActivity with the jump
        // flag set to true.
        dialogView.setBtnLeft(getString(R.string.register_later), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

            }
        });
        dialogView.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                Intent intent = new Intent(CollectFootMarkActivity.this, RegisterActivity.class);
                intent.putExtra("is_need_jump_to_punch_card",true);
                startActivity(intent);
            }
        });
        dialogView.show();

        pm.putFirstShowSixStepDialog(false);
    }


    /**
     * Prompt shown on the redemption tap for user type 0; same register flow as the completed-card
     * dialog but with a cancel button and no first-show flag, so it appears on every tap.
     */
    private void showDialogForRedemptionBtn() {
        final DialogView dialogView = new DialogView(this, false);
        dialogView.setDialogTitle(getString(R.string.take_care));
        dialogView.setMessage(getString(R.string.take_care_tip));
        dialogView.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialogView.setBtnLeftBG(R.drawable.btn_short);
        dialogView.setBtnRightBG(R.drawable.btn_short);
        dialogView.setBtnLeft(getString(R.string.cancel), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

            }
        });
        dialogView.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                Intent intent = new Intent(CollectFootMarkActivity.this, RegisterActivity.class);
                intent.putExtra("is_need_jump_to_punch_card",true);
                startActivity(intent);
            }
        });
        dialogView.show();
    }

    /**
     * Single-button dialog showing the given message; the confirm button does no extra work.
     */
    private void failRedemptionDialog(String message){
        final DialogView dialogView = new DialogView(this, false);
        dialogView.setDialogTitle(getString(R.string.ar_photo_check_tips_title));
        dialogView.setMessage(message);
        dialogView.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialogView.setBtnCenter(getString(R.string.confirm), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

            }
        });
        dialogView.show();
    }
}
