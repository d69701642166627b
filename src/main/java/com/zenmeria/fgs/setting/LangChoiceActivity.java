/*
 * Lets the user switch the app between the zh_HK and zh_CN languages. On opening, the two
 * checkboxes mirror the code stored in PreferenceManager. Tapping a row stores the new code,
 * applies it with Utils.refreshLanguage, deletes the cache file detail.txt and posts ChangLang so
 * that subscribers such as SettingActivity rebuild. This screen itself stays open.
 */
package com.zenmeria.fgs.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.util.JsonFileUtil;
import com.zenmeria.fgs.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class LangChoiceActivity extends CommonActivity implements View.OnClickListener{

    private RelativeLayout hkLang;
    private RelativeLayout cnLang;
    private TextView hkTxt;
    private TextView cnTxt;
    private CheckBox hkChoice;
    private CheckBox cnChoice;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_lang_choice_activity);
        pm = PreferenceManager.getInstance(getApplicationContext());
    }

    @Override
    public void findView() {
        hkLang = findViewById(R.id.hkLang);
        cnLang = findViewById(R.id.cnLang);
        hkTxt = findViewById(R.id.hkTxt);
        cnTxt = findViewById(R.id.cnTxt);
        hkChoice = findViewById(R.id.hkChoice);
        cnChoice = findViewById(R.id.cnChoice);
        hkLang.setOnClickListener(this);
        cnLang.setOnClickListener(this);
        // Any stored code other than these two leaves both checkboxes in their layout state.
        if (pm.getLang().equals("zh_HK")){
            hkChoice.setChecked(true);
            cnChoice.setChecked(false);
        }else if (pm.getLang().equals("zh_CN")){
            hkChoice.setChecked(false);
            cnChoice.setChecked(true);
        }
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.lang));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        this.finish();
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
    public void setOnDestroy() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hkLang:
                // The rows take the taps; the checkboxes are set by hand so that exactly one shows
                // as chosen.
                hkChoice.setChecked(true);
                cnChoice.setChecked(false);
                pm.putLang("zh_HK");
                Utils.refreshLanguage(this);
                refreshActivityRes();
                // The push success flag is reset after every language change; both rows run the
                // same steps in the same order.
                pm.setPushOpSuccess(false);
                break;
            case R.id.cnLang:
                hkChoice.setChecked(false);
                cnChoice.setChecked(true);
                pm.putLang("zh_CN");
                Utils.refreshLanguage(this);
                refreshActivityRes();
                pm.setPushOpSuccess(false);
                break;
        }
    }

    /**
     * Deletes the cache file detail.txt, then posts ChangLang, which SettingActivity's subscriber
     * handles on the main thread by recreating that screen.
     */
    private void refreshActivityRes(){
        JsonFileUtil.deleteCacheFile(this, "detail.txt");
        EventBus.getDefault().post(new ChangLang());
    }
}
