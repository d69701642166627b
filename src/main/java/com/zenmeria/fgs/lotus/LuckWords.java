/*
 * Fetches a luck text for the logged-in user in the stored language and shows it in a single text
 * view; LotusThreeNiceActivity opens this screen from its completion button. setOnCreate gets the
 * preference manager, and findView then reads the user id, session and language from it and starts
 * the request.
 */
package com.zenmeria.fgs.lotus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class LuckWords extends CommonActivity{

    private TextView lotus_car_content;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lotus_luck_words_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        lotus_car_content = findViewById(R.id.lotus_car_content);
        String LoginUserId = pm.getLoginUserId();
        String LoginSession = pm.getLoginSession();
        String lang = pm.getLang();
        LoadData(LoginUserId,LoginSession,lang);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView tvToolbarTitle) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        tvToolbarTitle.setText(getString(R.string.lotus_flower_btn));
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // The right action slot shows a blank icon and is disabled, so it does nothing on this
        // screen.
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }



    private void LoadData(String LoginUserId ,String LoginSession,String lang){
        // The request is asynchronous, so the text view keeps its layout content until a
        // successful response arrives.
        ServiceFactory.getInstance().getLotusApiService().getUserLuckWords(LoginUserId,LoginSession,lang).enqueue(new SessionCallback<Result<LuckWordsBean>>(this) {
            @Override
            public void onSessionResponse(Call<Result<LuckWordsBean>> call, Response<Result<LuckWordsBean>> response) {
                // Returns when isStop() reports true, before the text view is touched.
                if (isStop()){
                    return;
                }

                Result<LuckWordsBean> result = response.body();
                if (null == result) {
                    return;
                }

                // Error code 0 means success; any other code, like a transport failure, shows the
                // generic error toast, while a missing body returns without one.
                if (result.getErrorCode() == 0) {
                    lotus_car_content.setText(result.getResult().getTextContent());
                } else {
                    Utils.Toast(getString(R.string.normal_error),LuckWords.this);

                }

            }

            @Override
            public void onSessionFailure(Call<Result<LuckWordsBean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error),LuckWords.this);
            }
        });

    }


}
