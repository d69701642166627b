/*
 * Confirmation screen shown after a password-retrieval request succeeds. It sets its layout, its
 * title and a close icon, and disables the right action button. The toolbar navigation and the
 * goBack button both close it.
 */
package com.zenmeria.fgs.login;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;

public class RetrievePwdSuccess extends CommonActivity implements View.OnClickListener {

    private Button goBack;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.login_retrieve_pwd_success);
    }

    @Override
    public void findView() {
        goBack = findViewById(R.id.goBack);
        // The goBack button and the toolbar's left button both just call finish. Because
        // RetrievePwdActivity finished itself before starting this screen, the user does not land
        // back on the form.
        goBack.setOnClickListener(this);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        toolbar.setNavigationIcon(R.drawable.btn_close_gold);
        title.setText(getString(R.string.retrievePwdSuccess));
    }


    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem actionButton) {
        // The right action slot gets a blank icon and is disabled, so it shows nothing and ignores
        // taps.
        actionButton.setIcon(R.drawable.btn_blank);
        actionButton.setEnabled(false);
    }


    @Override
    public void setOnDestroy() {

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem actionButton) {
        return false;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
        }
    }
}
