/*
 * First welcome screen: it shows the first-page game rule text in Simplified or Traditional
 * Chinese, according to the saved language, and forwards the incoming intent extras to the next
 * welcome screen or to the main screen. The rules come from MyApplication.gameRules, then from
 * preferences, and otherwise from the app config request, whose response stores them in both
 * places and calls findView again to show them.
 */
package com.zenmeria.fgs.gamify;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class WelcomePageOne extends CommonActivity implements View.OnClickListener {

    private TextView welcomePageContent;
    private Button regularBtn;


    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.welcome_page1_activity);
        // Opening this screen resets the first-receive-beacon flag.
        PreferenceManager.getInstance(this).setFirstReceiveBeacon(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current so the extras forwarded later come from the latest intent.
        setIntent(intent);
    }

    @Override
    public void findView() {
        welcomePageContent = findViewById(R.id.welcomePageContent);
        regularBtn = findViewById(R.id.regularBtn);
        regularBtn.setOnClickListener(this);

        if (MyApplication.gameRules == null) {
            MyApplication.gameRules = PreferenceManager.getInstance(WelcomePageOne.this).getGameRule();
        }

        if (MyApplication.gameRules != null) {
            // Only the exact value "zh_CN" selects the Simplified text; any other language shows
            // the zh_HK text.
            if(PreferenceManager.getInstance(WelcomePageOne.this).getLang().equals("zh_CN")) {
                welcomePageContent.setText(MyApplication.gameRules.getFirstPage().getZh_CN());
            } else {
                welcomePageContent.setText(MyApplication.gameRules.getFirstPage().getZh_HK());
            }
        } else {
            // Nothing has fetched the rules yet: read them from the app config, then show them.
            ServiceFactory.getInstance().getJsonFileAPI().getAppInitConfig().enqueue(new Callback<AppInitConfig>() {
                @Override
                public void onResponse(Call<AppInitConfig> call, Response<AppInitConfig> response) {
                    // The isFinishing check skips storing and redisplay once the screen is
                    // closing; a failed request leaves the text empty.
                    if (response.body() != null && !isFinishing()) {
                        MyApplication.gameRules = response.body().getBeaconCheckFirstPopUpMessage();
                        PreferenceManager.getInstance(WelcomePageOne.this).putGameRule(MyApplication.gameRules);
                        // Running findView again rebinds the views and now finds gameRules set, so
                        // it shows the text instead of requesting again.
                        findView();
                    }
                }

                @Override
                public void onFailure(Call<AppInitConfig> call, Throwable t) {
                }
            });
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
    public boolean onOptionsMenuItemSelected(MenuItem item) {

        // Only the close button acts here: it goes straight to MainActivity with the same extras,
        // skipping the second welcome screen.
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
    public void setOnDestroy() {

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.regularBtn) {
            Intent intent = new Intent(this, WelcomePageTwo.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();

        }

    }
}
