package com.zenmeria.fgs.config;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.main.MessageEvent;
import com.zenmeria.fgs.main.MessageEventType;
import com.zenmeria.fgs.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Template of the screens with the common toolbar. A screen sets its layout in setOnCreate,
 * finds its views in findView, then dresses the toolbar in setupToolBar; the single right menu
 * item (right_menu_btn) is set up in setRightActionBtn.
 */
public abstract class CommonActivity extends BaseActivity {

    /**
     * These stay null when the layout has no R.id.toolbar or R.id.toolbar_title.
     */
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private MenuItem rightMenuItem;
    private LoadingDialog loadingDialog;

    public abstract void setOnCreate(Bundle savedInstanceState);

    public abstract void findView();

    public abstract void setupToolBar(Toolbar toolbar, TextView titleTextView);

    public abstract void setOnLeftActionBtnListener(View view);

    public abstract void setRightActionBtn(MenuItem menuItem);

    public abstract boolean onOptionsMenuItemSelected(MenuItem menuItem);

    public abstract void setOnDestroy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setOnCreate must call setContentView, because findView and the findViewById calls below
        // read that layout.
        setOnCreate(savedInstanceState);
        // Screens fill fields in findView that setupToolBar reads (e.g. the title), so the views
        // come first.
        findView();
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        // A layout without R.id.toolbar skips all toolbar setup, and setupToolBar is then never
        // called.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The title is shown in toolbar_title, not in the action bar's own title.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            setupToolBar(toolbar, toolbarTitle);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnLeftActionBtnListener(v);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // rightMenuItem stays null until the menu is created, so setRightActionIcon does nothing
        // before that.
        rightMenuItem = menu.findItem(R.id.right_menu_btn);
        if (rightMenuItem != null) {
            setRightActionBtn(rightMenuItem);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the screen does not handle go on to the default handling.
        if (onOptionsMenuItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is closed before the subclass teardown and super.onDestroy.
        dismissProgress();
        setOnDestroy();
        super.onDestroy();
    }

    /**
     * The dialog lives on the main screen, so hiding it here also asks the main screen to hide
     * its own.
     */
    @Override
    public void hideBeaconDialog() {
        super.hideBeaconDialog();
        MessageEvent event = new MessageEvent();
        event.setMessageEventType(MessageEventType.HideBeaconCardDialog);
        EventBus.getDefault().post(event);
    }

    public void setToolbarTitle(String title) {
        // Some screens set the title in setOnCreate, before the toolbar is found; setupToolBar
        // sets it then.
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    public void setNavigationIcon(int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    public void setRightActionIcon(int resId) {
        if (rightMenuItem != null) {
            rightMenuItem.setIcon(resId);
        }
    }

    /**
     * context is used only when the dialog is first built. Later calls reuse that dialog.
     */
    public void showProgress(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissProgress() {
        // The instance is kept for the next showProgress.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
