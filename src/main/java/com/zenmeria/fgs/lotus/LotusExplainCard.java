/*
 * Screen that shows the detail of one card, loaded from the lotus API. The screen is opened with
 * an intent that carries the card title and the card id. setOnCreate reads those extras and sets
 * up the image presenter and the preference store. findView binds the image, title and content
 * views and then starts the request, using the saved login user id, session and language. The
 * asynchronous reply fills those views, or shows a generic error toast. The toolbar shows the
 * title from the intent, and its back action finishes the screen.
 */
package com.zenmeria.fgs.lotus;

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

public class LotusExplainCard extends CommonActivity {

    public static final String LOTUS_EXPLAIN_ID = "card_id";
    public static final String LOTUS_EXPLAIN_CARD = "card_title";
    private String cardTitle = "";
    /**
     * Stays -1 when the intent has no id extra. That -1 is then sent to getFlowerDetail unchanged.
     */
    private int cardId = -1;
    private SimpleDraweeView lotusExplainImg;
    private TextView lotus_car_title;
    private TextView lotus_car_content;
    private ImagePresenter imagePresenter;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lotus_nice_three_explain_activity);
        cardTitle = getIntent().getStringExtra(LOTUS_EXPLAIN_CARD);
        cardId = getIntent().getIntExtra(LOTUS_EXPLAIN_ID, -1);
        imagePresenter = new FrescoImagePresenter();
        pm = PreferenceManager.getInstance(getApplicationContext());
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        lotusExplainImg = findViewById(R.id.lotusExplainImg);
        lotus_car_title = findViewById(R.id.lotus_car_title);
        lotus_car_content = findViewById(R.id.lotus_car_content);

        // pm is assigned in setOnCreate, and the views are bound just above. Both must be ready
        // before loadData, because its callback writes into these views.
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        loadData(userId, session, cardId, lang);
    }

    @Override
    public void setupToolBar(Toolbar toolBar, TextView title) {
        toolBar.setNavigationIcon(R.drawable.btn_back_gold);
        title.setText(cardTitle);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem action) {
        // The right-hand slot shows a blank icon and is disabled, so the screen has no right
        // action.
        action.setIcon(R.drawable.btn_blank);
        action.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The right menu id is consumed and does nothing. Every other item returns false and is
        // left to default handling.
        if (id == R.id.right_menu_btn) {
            return true;
        }

        return false;
    }

    private void loadData(String userId, String session, int cardId, String lang) {
        ServiceFactory.getInstance().getLotusApiService().getFlowerDetail(userId, session, cardId, lang).enqueue(new SessionCallback<Result<LotusExplainCardBean>>(this) {
            @Override
            public void onSessionResponse(Call<Result<LotusExplainCardBean>> call, Response<Result<LotusExplainCardBean>> response) {
                // When isStop() is true, the reply is dropped and nothing touches the views.
                if (isStop()) {
                    return;
                }
                Result<LotusExplainCardBean> result = response.body();
                // Retrofit gives a null body for non-2xx responses. Those cases end here silently,
                // with no toast.
                if (result == null) {
                    return;
                }
                // Error code 0 means success. The image URL string is parsed into a Uri for the
                // presenter, and the title and text fill the two text views.
                if (result.getErrorCode() == 0) {
                    imagePresenter.onPresentImage(lotusExplainImg, Uri.parse(result.getResult().getFlowerImg()));
                    lotus_car_title.setText(result.getResult().getTitle());
                    lotus_car_content.setText(result.getResult().getTextContent());
                } else {
                    // A non-zero error code shows the same generic message as a network failure.
                    Utils.Toast(getString(R.string.normal_error), LotusExplainCard.this);
                }

            }

            @Override
            public void onSessionFailure(Call<Result<LotusExplainCardBean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), LotusExplainCard.this);
            }
        });

    }
}
