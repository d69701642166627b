/*
 * Shows the detail of one stamp step: its image, title and text. setOnCreate reads the step id
 * from the intent, and findView binds the views before starting loadData with the stored login id,
 * session and language. On error code 0 the response fills the three views; any other code or a
 * network failure shows a toast.
 */
package com.zenmeria.fgs.punchCard;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import retrofit2.Call;
import retrofit2.Response;

public class FootMarkExplainActivity extends CommonActivity {

    public final static String STEP_ID = "step_id";

    private SimpleDraweeView footMarkImg;
    private TextView footMarkLocation;
    private TextView footMarkLocationExplain;

    private ImagePresenter imagePresenter;
    private PreferenceManager pm;

    /**
     * Stays -1 when the STEP_ID extra is absent and is then sent to the server as is.
     */
    private int stepId=-1;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.foot_mark_explain_activity);
        imagePresenter = new FrescoImagePresenter();
        pm = PreferenceManager.getInstance(getApplicationContext());
        stepId = getIntent().getIntExtra(STEP_ID,-1);
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        footMarkImg = findViewById(R.id.footMarkImg);
        footMarkLocation = findViewById(R.id.footMarkLocation);
        footMarkLocationExplain = findViewById(R.id.footMarkLocationExplain);

        String userId = pm.getLoginUserId();
        String loginSession = pm.getLoginSession();
        String lang = pm.getLang();

        // Runs after the views are bound, since the callback writes into them.
        loadData(userId,loginSession,stepId,lang);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        title.setText(getString(R.string.foot_mark_title));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        // The left toolbar button only closes this screen.
        finish();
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


    /**
     * 获取用戶已集齊印章點位的資料
     */
    private void loadData(String userId,String loginSession,int stepId, String lang){
        // A null body is ignored; error code 0 fills the image, title and text from the result.
        ServiceFactory.getInstance().getStampAPIService().getUserPunchCardStep(userId,loginSession, stepId, lang).enqueue(new SessionCallback<Result<StepExplainBean>>(this) {
            @Override
            public void onSessionResponse(Call<Result<StepExplainBean>> call, Response<Result<StepExplainBean>> response) {
                // Skips the view updates when the activity has already stopped.
                if (isStop()) {
                    return;
                }
                Result<StepExplainBean> object = response.body();
                if (object == null) {
                    return;
                }

                if(object.getErrorCode() ==0) {
                    imagePresenter.onPresentImage(footMarkImg, Uri.parse(object.getResult().getImageUrl()));
                    footMarkLocation.setText(object.getResult().getTitle());
                    footMarkLocationExplain.setText(object.getResult().getTextContent());
                }else{
                    Utils.Toast(getString(R.string.normal_error), FootMarkExplainActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<StepExplainBean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), FootMarkExplainActivity.this);
            }
        });
    }
}
