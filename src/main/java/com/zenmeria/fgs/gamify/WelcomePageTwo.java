/*
 * Second welcome screen: it shows three titled rule entries and then leads to the main screen with
 * the incoming extras. Each findView requests the app config. A response with a body refreshes the
 * game rules in MyApplication and in preferences and stores any positive beacon timeouts. setData
 * then fills the six text views in Simplified or Traditional Chinese according to the saved
 * language. Every response, even one without a body, ends in setData, which falls back to saved
 * rules; a failed request only shows a toast.
 */
package com.zenmeria.fgs.gamify;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.AppInitConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomePageTwo extends CommonActivity implements View.OnClickListener {

    private Button gotItBtn;
    private TextView tv_title_one;
    private TextView tv_title_two;
    private TextView tv_title_three;
    private TextView tv_content_one;
    private TextView tv_content_two;
    private TextView tv_content_three;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.welcome_page2_activity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current so the extras forwarded to MainActivity come from the latest
        // intent.
        setIntent(intent);
    }

    @Override
    public void findView() {
        gotItBtn = findViewById(R.id.gotItBtn);
        tv_title_one = findViewById(R.id.tv_title_one);
        tv_title_two = findViewById(R.id.tv_title_two);
        tv_title_three = findViewById(R.id.tv_title_three);
        tv_content_one = findViewById(R.id.tv_content_one);
        tv_content_two = findViewById(R.id.tv_content_two);
        tv_content_three = findViewById(R.id.tv_content_three);

        gotItBtn.setOnClickListener(this);

        initAppConfig();
    }

    private void initAppConfig() {
        Call<AppInitConfig> call = ServiceFactory.getInstance().getJsonFileAPI().getAppInitConfig();
        call.enqueue(new Callback<AppInitConfig>() {
            @Override
            public void onResponse(Call<AppInitConfig> call, Response<AppInitConfig> response) {
                AppInitConfig appInitConfig = response.body();
                if (appInitConfig != null) {
                    PreferenceManager pm = PreferenceManager.getInstance(WelcomePageTwo.this.getApplicationContext());
                    // Fresh rules replace both the in-memory copy and the saved copy before they
                    // are displayed.
                    MyApplication.gameRules = appInitConfig.getBeaconCheckFirstPopUpMessage();
                    pm.putGameRule(appInitConfig.getBeaconCheckFirstPopUpMessage());
                    // Timeouts of zero or less are ignored, which keeps the values already stored.
                    if (appInitConfig.getBeaconTimeout() > 0) {
                        pm.setBeaconTimeout(appInitConfig.getBeaconTimeout());
                    }

                    if (appInitConfig.getBeaconGroupTimeout() > 0) {
                        pm.setBeaconGroupTimeout(appInitConfig.getBeaconGroupTimeout());
                    }
                }

                // Also runs when the body is null, so previously cached rules are still shown.
                setData();
            }

            @Override
            public void onFailure(Call<AppInitConfig> call, Throwable t) {
                Toast.makeText(WelcomePageTwo.this, getString(R.string.welcome_page_get_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads entries 0, 1 and 2 of the chosen language list, so that list must hold at least three
     * entries. If no rules are found in memory or in preferences, the views keep their layout
     * text.
     */
    private void setData() {

        if (MyApplication.gameRules == null) {
            MyApplication.gameRules = PreferenceManager.getInstance(WelcomePageTwo.this).getGameRule();
        }

        if (MyApplication.gameRules != null) {
            // Only the exact value "zh_CN" selects the Simplified list; every other language uses
            // the zh_HK list.
            if(PreferenceManager.getInstance(WelcomePageTwo.this).getLang().equals("zh_CN")) {
                tv_title_one.setText(MyApplication.gameRules.getSecondPage().getZh_CN().get(0).getTitle());
                tv_content_one.setText(MyApplication.gameRules.getSecondPage().getZh_CN().get(0).getContent());
                tv_title_two.setText(MyApplication.gameRules.getSecondPage().getZh_CN().get(1).getTitle());
                tv_content_two.setText(MyApplication.gameRules.getSecondPage().getZh_CN().get(1).getContent());
                tv_title_three.setText(MyApplication.gameRules.getSecondPage().getZh_CN().get(2).getTitle());
                tv_content_three.setText(MyApplication.gameRules.getSecondPage().getZh_CN().get(2).getContent());
            } else {
                tv_title_one.setText(MyApplication.gameRules.getSecondPage().getZh_HK().get(0).getTitle());
                tv_content_one.setText(MyApplication.gameRules.getSecondPage().getZh_HK().get(0).getContent());
                tv_title_two.setText(MyApplication.gameRules.getSecondPage().getZh_HK().get(1).getTitle());
                tv_content_two.setText(MyApplication.gameRules.getSecondPage().getZh_HK().get(1).getContent());
                tv_title_three.setText(MyApplication.gameRules.getSecondPage().getZh_HK().get(2).getTitle());
                tv_content_three.setText(MyApplication.gameRules.getSecondPage().getZh_HK().get(2).getContent());
            }
        }
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {

    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {

        toolbar.setNavigationIcon(null);
        titleTextView.setText(null);
    }

    @Override
    public void setRightActionBtn(MenuItem rightMenuBtn) {
        rightMenuBtn.setIcon(R.drawable.btn_close_gold);

    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        // The close button leads to the same place as the got-it button: MainActivity with the
        // same extras, after which this screen finishes.
        if(item.getItemId()!=R.id.right_menu_btn){
            return false;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Ends the welcome flow, passing on the extras this screen received from the first welcome
        // screen.
        if (view.getId() == R.id.gotItBtn) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }

    }
}
