/*
 * Drives the settings menu: account, login, language, tutorial, the about, terms and contact web
 * pages, and logout. Which rows show depends on pm.getLoginUserType(): type 1 shows the
 * update-account text and the logout row, and any other type shows the register text and the login
 * row. The activity listens on EventBus between setOnCreate and setOnDestroy, rebuilding on
 * ChangLang and redrawing the account rows on UpdateIcon. Logout calls the server, clears the
 * stored account on success and then registers a fresh guest through registerUser; that call's
 * success posts the UpdateIcon this screen also receives, and a failure offers a retry dialog.
 */
package com.zenmeria.fgs.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.login.LoginActivity;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.WebActivity;
import com.zenmeria.fgs.server.PushService;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends CommonActivity implements View.OnClickListener{

    private RelativeLayout updateAccount;
    private RelativeLayout login;
    private RelativeLayout settingLang;
    private RelativeLayout appTeacher;
    private RelativeLayout aboutUs;
    private RelativeLayout terms;
    private RelativeLayout privacyPolicy;
    private RelativeLayout contact_us_rela;
    private RelativeLayout logout;
    private TextView  version;
    private TextView accountText;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
        // Paired with the unregister in setOnDestroy; events reach this activity only between the
        // two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setOnDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The language was changed on the language screen: rebuild this screen in the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangLang event) {
        // MAIN mode delivers this on the UI thread, where recreate has to run, whatever thread
        // posted ChangLang.
        recreate();
    }

    /**
     * The default POSTING mode runs this on the poster's thread. registerUser posts from a
     * Retrofit callback, which on Android arrives on the main thread, so touching views here
     * works. The row logic matches findView.
     */
    @Subscribe
    public void onMessageEvent(UpdateIcon event) {
        if (pm.getLoginUserType() == 1){
            accountText.setText(getString(R.string.update_account));
            logout.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        }else{
            accountText.setText(getString(R.string.registerNow));
            logout.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void findView() {
        updateAccount = findViewById(R.id.updateAccount);
        login = findViewById(R.id.login);
        settingLang = findViewById(R.id.settingLang);
        appTeacher = findViewById(R.id.appTeacher);
        aboutUs = findViewById(R.id.aboutUs);
        terms = findViewById(R.id.terms);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        contact_us_rela = findViewById(R.id.contact_us_rela);
        logout = findViewById(R.id.logout);
        version = findViewById(R.id.version);
        accountText = findViewById(R.id.accountText);
        updateAccount.setOnClickListener(this);
        login.setOnClickListener(this);
        settingLang.setOnClickListener(this);
        appTeacher.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        terms.setOnClickListener(this);
        logout.setOnClickListener(this);
        contact_us_rela.setOnClickListener(this);
        // The privacy row is hidden and gets no click listener.
        privacyPolicy.setVisibility(View.GONE);

        String versionText = getString(R.string.version) + " " + Utils.getAppVersionName(this);
        version.setText(versionText);
        // Type 1 is treated as a signed-in account; every other value, including 0 after logout,
        // gets the guest rows.
        if (pm.getLoginUserType() == 1){
            accountText.setText(getString(R.string.update_account));
            logout.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        }else{
            accountText.setText(getString(R.string.registerNow));
            logout.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        titleTextView.setText(getString(R.string.setting));
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.updateAccount:
                // The same row opens account editing for type 1 and registration for any other
                // type.
                if (pm.getLoginUserType() == 1){
                    startActivity(new Intent(this,UpdateAccountMessage.class));
                }else
                    startActivity(new Intent(this,RegisterActivity.class));
                break;
            case R.id.login:
                startActivity(new Intent(this,LoginActivity.class));
                break;
            case R.id.settingLang:
                startActivity(new Intent(this,LangChoiceActivity.class));
                break;
            case R.id.appTeacher:
                Intent appTeacher = new Intent(this,SettingAppTutorialActivity.class);
                appTeacher.putExtra("is_tutorial",false);
                startActivity(appTeacher);
                break;
            case R.id.aboutUs:
                Utils.refreshLanguage(this);
                Intent about = new Intent(this,WebActivity.class);
                about.putExtra("web_title", getResources().getString(R.string.about_us));
                // The stored language code is placed in the page path; for example, zh_HK gives
                // zh_HK/about.html.
                about.putExtra("web_url", String.format("https://portal.example/%s/about.html", pm.getLang()));
                startActivity(about);
                break;
            case R.id.terms:
                Utils.refreshLanguage(this);
                Intent terms = new Intent(this,WebActivity.class);
                terms.putExtra("web_title", getResources().getString(R.string.terms_and_conditions));
                // Same pattern as the about page: zh_CN selects zh_CN/tcc.html.
                terms.putExtra("web_url", String.format("https://portal.example/%s/tcc.html", pm.getLang()));
                startActivity(terms);
                break;
            case R.id.logout:
                // Type 0 has no server session to end, so the tap does nothing.
                if (pm.getLoginUserType() == 0) return;
                logout(pm.getLoginUserId(),pm.getLoginSession());
                break;

            case R.id.contact_us_rela:
                Utils.refreshLanguage(this);
                Intent contect = new Intent(this,WebActivity.class);
                contect.putExtra("web_title", getResources().getString(R.string.contact_us));
                // Here the language goes in the query string, for example lang=zh_CN, and an extra
                // type value is added for WebActivity.
                contect.putExtra("web_url", "https://portal.example/webgame/#/feedback?lang="+pm.getLang());
                contect.putExtra("type","contect_type");
                startActivity(contect);
        }
    }


    /**
     * Sends userLogout with the stored id and session; the local account is cleared only after the
     * server reports error code 0.
     */
    private void logout(String userId, String session){
        ServiceFactory.getInstance().getLoginApi()
                .userLogout(userId, session)
                .enqueue(new SessionCallback<Result<Integer>>(this) {
                    @Override
                    public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                        // The stored account follows the server even when the activity has already
                        // stopped; only the message is skipped then.
                        Result<Integer> result = response.body();
                        // An empty body ends the handling silently, with no local change and no
                        // message.
                        if (result == null)
                            return;
                        if (result.getErrorCode() == 0){
                            // Every stored account field is reset before the guest registration,
                            // so until it succeeds the app holds no session and user type 0.
                            pm.clearLoginSession();
                            pm.putLoginUserId(null);
                            pm.putLoginUserType(0);
                            pm.putLoginIcon("");
                            pm.putLoginNickName("");
                            pm.setUserCounts(0);
                            registerUser();
                        }else if (!isStop()){
                            Utils.Toast(getString(R.string.normal_error), SettingActivity.this);
                        }
                    }
                    @Override
                    public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                        // A network failure leaves the stored account untouched.
                        t.printStackTrace();
                        Utils.Toast(getString(R.string.normal_error), SettingActivity.this);
                    }
                });
    }

    /**
     * Registers a new guest account: all personal fields are sent as null, and only the device
     * type and stored language are given.
     */
    private void registerUser(){
        ServiceFactory.getInstance().getLoginApi().userRegister(null, null, null, null, null, pm.getDeviceType(),pm.getLang()).enqueue(new Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                Result<User> result = response.body();
                // An empty body leaves the logged-out state in place, with no dialog.
                if (result == null)
                    return;
                // The new guest is stored even when the activity has already stopped, since the
                // old session is gone.
                if (result.getErrorCode() == 0){
                    pm.putLoginIcon(result.getResult().getIcon());
                    pm.putLoginNickName(result.getResult().getNickName());
                    pm.putLoginSession(result.getResult().getSession());
                    pm.putLoginUserId(String.valueOf(result.getResult().getUserId()));
                    pm.putLoginUserType(result.getResult().getUserType());
                    pm.setUserCounts(0);
                    // This post reaches the screen's own subscriber, which redraws the account
                    // rows for the new user type.
                    EventBus.getDefault().post(new UpdateIcon(result.getResult().getIcon(), result.getResult().getNickName()));
                    // The push token is re-registered for the new user only when a push server
                    // token or a Baidu channel id is stored and non-empty.
                    if ((pm.getPushServerToken() != null && !pm.getPushServerToken().equals("")) || (pm.getBaiduChannelId() != null && !pm.getBaiduChannelId().equals(""))){
                        PushService.reregisterPushToken(SettingActivity.this);
                    }
                }else failRegisterDialog();
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                t.printStackTrace();
                failRegisterDialog();
            }
        });
    }

    private void failRegisterDialog(){
        // A closed screen has no window for the dialog; MainActivity registers a guest when it
        // finds no session.
        if (isFinishing() || isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so Retry is the only way out; each retry that fails
        // again opens a new dialog by the same path.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.system_abnormal));
        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                registerUser();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
