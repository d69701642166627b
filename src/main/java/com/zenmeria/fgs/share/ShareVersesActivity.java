/*
 * Shows a verse fetched from the server for one of four verse types, then lets the user add their
 * own text and share the composed layout as an image. A button-driven state machine moves START to
 * EDIT to PREVIEW, and the back key walks it in reverse. Sharing first awards points through
 * Utils.addUserPoints, then snapshots share_layout to a PNG and hands it to the native share
 * sheet. onResume reacts when the user returns: it shows a failed-points dialog, or opens the
 * score page when points were gained.
 */
package com.zenmeria.fgs.share;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.CloseWeb;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.server.model.Verses;
import com.zenmeria.fgs.util.Utils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ShareVersesActivity extends CommonActivity {

    /**
     * Intent extra key whose value is one of the string codes below. initData parses it to an int
     * and selects the title from 2, 3, 5 or 6.
     */
    public static String VERSES_TYPE = "verses_type";
    public static String VERSES_TYPE_SETTING = "2",VERSES_TYPE_PRAY = "3",VERSES_TYPE_READ = "5",VERSES_TYPE_WALK = "6";

    /**
     * Share flow states held in shareStatus. The button moves forward through them and back moves
     * backward.
     */
    private int STATUS_START = 0,STATUS_EDIT = 1,STATUS_PREVIEW = 2;

    private RelativeLayout share_layout;
    private TextView sharebenediction_btn,share_layout_tv,share_layout_context_tv,share_layout_title,share_layout_title_tv;
    private EditText share_layout_edt;
    private LinearLayout share_layout_edt_layout;

    private PreferenceManager pm;
    private Context context = this;
    private String userId,session,versesType,lang,titleStr;
    private int shareStatus;
    /**
     * Starts as an empty Verses so the field is non-null before callVerses replaces it with the
     * server result.
     */
    private Verses mData = new Verses();
    /**
     * Points awarded for the last share, set in addSuccess. onResume uses a positive value to open
     * the score page.
     */
    private int addPoint = 0;
    private final int PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sharebenediction);

        // initView must run first because callVerses writes to the text views it looks up.
        initView();
        initData();
    }

    private void initData() {
        pm = PreferenceManager.getInstance(getApplicationContext());
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();

        shareStatus = STATUS_START;

        versesType = getIntent().getStringExtra(VERSES_TYPE);
        // Integer.valueOf parses the extra, so "5", for example, selects read_verses. Any other
        // number matches no case and leaves titleStr unset.
        switch (Integer.valueOf(versesType)){
            case 2:
                titleStr = getString(R.string.setting_verses);
                break;
            case 3:
                titleStr = getString(R.string.pray_verses);
                break;
            case 5:
                titleStr = getString(R.string.read_verses);
                break;
            case 6:
                titleStr = getString(R.string.walk_verses);
                break;
        }
        setToolbarTitle(titleStr);

        callVerses();
    }

    private void callVerses() {
        // The progress indicator is dismissed in both callbacks, so it never stays up after a
        // reply or a failure.
        showProgress(context);
        Call<Result<Verses>> verses = ServiceFactory.getInstance().getBlessingApi().getShareVerses(userId,session,versesType,lang);
        verses.enqueue(new SessionCallback<Result<Verses>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Verses>> call, Response<Result<Verses>> response) {
                // Dismissed before the null-body check so a response without a body still hides
                // the progress indicator.
                dismissProgress();
                Result<Verses> result = response.body();
                if( result == null ) { return; }
                if(result.getErrorCode() == 0){
                    mData = result.getResult();
                    share_layout_context_tv.setText(mData.getContent());
                    share_layout_title.setText(mData.getTitle());
                    // The title line under the verse is cleared on each successful load.
                    share_layout_title_tv.setText("");
                }

            }

            @Override
            public void onSessionFailure(Call<Result<Verses>> call, Throwable t) {
                dismissProgress();
                Utils.Toast(getString(R.string.normal_error),ShareVersesActivity.this);
            }
        });
    }

    public void initView(){
        share_layout = findViewById(R.id.share_layout);
        sharebenediction_btn = findViewById(R.id.sharebenediction_btn);
        share_layout_tv = findViewById(R.id.share_layout_tv);
        share_layout_context_tv = findViewById(R.id.share_layout_context_tv);
        share_layout_title = findViewById(R.id.share_layout_title);
        share_layout_title_tv = findViewById(R.id.share_layout_title_tv);

        // Math.random() is below 1, so the index is 0 to 4, which matches the five entries of
        // shamiImage. shamiImage is a field initializer, so it is filled before setOnCreate runs.
        int index = (int) (Math.random() * 5);
        ImageView share_shami = findViewById(R.id.share_shami);
        share_shami.setBackgroundResource(shamiImage[index]);

        share_layout_edt = findViewById(R.id.share_layout_edt);
        share_layout_edt_layout = findViewById(R.id.share_layout_edt_layout);

        share_layout_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The GO action, or an Enter key event when one is supplied, hides the keyboard
                // and jumps straight to preview, the same as pressing the button in EDIT.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);// 收起键盘
                    showShareView();
                    return true;
                }
                return false;
            }
        });

        sharebenediction_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press moves one state forward. In PREVIEW it shares, asking for storage
                // permission first if it is denied.
                if(shareStatus == STATUS_START){
                    checkShareStatus(STATUS_EDIT);
                }else if(shareStatus == STATUS_EDIT){
                    checkShareStatus(STATUS_PREVIEW);
                }else if(shareStatus == STATUS_PREVIEW){
                    int ret = ContextCompat.checkSelfPermission(ShareVersesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (ret == PackageManager.PERMISSION_DENIED) {
                        // The answer arrives in onRequestPermissionsResult, which calls
                        // sharePicture on a grant.
                        ActivityCompat.requestPermissions(ShareVersesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }else{
                        sharePicture();
                    }
                }
            }
        });
    }

    private void sharePicture() {
        // The image is shared whether the points call succeeds or fails. Only a reply with zero or
        // fewer points raises the app-wide dialog flag that onResume reads.
        AddUserPointsCallBack  addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                addPoint = userPoints.getPoint();
                if(addPoint<=0){
                    MyApplication.isShowAddScoreFailedDialog = true;
                }
                cutPicture();
            }

            @Override
            public void addFailed() {
                cutPicture();
            }
        });
        // Requests the SITTING_PRAY_SHARE points award for this share. The two numeric arguments
        // are passed to Utils.addUserPoints as they stand.
        Utils.addUserPoints(ShareVersesActivity.this, AddScoreType.SITTING_PRAY_SHARE,1,0,addUserPointsCallBack);
    }


    /**
     * Swaps the edit box for a text view holding the typed text. The snapshot in cutPicture then
     * captures plain text rather than an input field.
     */
    public void showShareView(){
        shareStatus = STATUS_PREVIEW;

        sharebenediction_btn.setText(getString(R.string.confim));

        share_layout_edt.setVisibility(View.GONE);
        share_layout_tv.setVisibility(View.VISIBLE);
        share_layout_tv.setText(share_layout_edt.getText());

        setToolbarTitle(getString(R.string.preview_share)+titleStr);
    }

    public void cutPicture(){

        // Renders share_layout into its drawing cache. createBitmap copies it so the bitmap stays
        // usable after the cache is turned off.
        share_layout.setDrawingCacheEnabled(true);
        share_layout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(share_layout.getDrawingCache());
        share_layout.setDrawingCacheEnabled(false);

        String path = Utils.getImagePath();
        try {
            Utils.saveFile(bitmap,path,"shareCard.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String title = "share";
        String titleUrl = "";
        // Built by simple concatenation, so it names the file saveFile was asked to write under
        // the same path.
        String imagePath = path+"shareCard.png";
        boolean hasEditPage = false;

        Utils.shareNative(this,title,titleUrl,imagePath,hasEditPage,"",null);
        // Marks that the share sheet was opened. onResume uses this flag with addPoint to forward
        // to the score page once the user comes back.
        isShare = true;
    }

    @Override
    public void findView() {}

    @Override
    public void setupToolBar(Toolbar toolbar, TextView mTitle) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        mTitle.setText(titleStr);
    }

    /**
     * Moves the flow to the given state and adjusts the toolbar title, the edit area, the keyboard
     * and the button text. Entering EDIT always clears earlier input. Entering PREVIEW shows the
     * edit layout and delegates to showShareView.
     */
    public void checkShareStatus(int status){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(status == STATUS_START){
            shareStatus = STATUS_START;

            setToolbarTitle(titleStr);

            // INVISIBLE hides the edit area but keeps its space, so the card keeps its size.
            share_layout_edt_layout.setVisibility(View.INVISIBLE);
            imm.hideSoftInputFromWindow(share_layout_edt.getWindowToken(), 0);
            sharebenediction_btn.setText(getString(R.string.share_text));

        }else if(status == STATUS_EDIT){
            setToolbarTitle(getString(R.string.share)+titleStr);

            share_layout_edt.setVisibility(View.VISIBLE);
            share_layout_edt.setText("");
            share_layout_edt.setFocusable(true);
            // toggleSoftInput is used to bring the keyboard up when entering EDIT.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            share_layout_tv.setVisibility(View.GONE);

            share_layout_edt_layout.setVisibility(View.VISIBLE);

            shareStatus = STATUS_EDIT;
            sharebenediction_btn.setText(getString(R.string.share_text));

        }else if(status == STATUS_PREVIEW){
            share_layout_edt_layout.setVisibility(View.VISIBLE);
            showShareView();
        }
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Back steps from PREVIEW to EDIT and from EDIT to START. Only from START does it post
        // CloseWeb on the EventBus and close the screen.
        if(shareStatus == STATUS_PREVIEW){
            checkShareStatus(STATUS_EDIT);
        }else if(shareStatus == STATUS_EDIT){
            checkShareStatus(STATUS_START);
        }else{
            EventBus.getDefault().post(new CloseWeb(true));
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and reported as not handled.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return  false ;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int[] shamiImage = new int[]{
            R.drawable.landing_monk_blessing_1,
            R.drawable.landing_monk_blessing_2,
            R.drawable.landing_monk_blessing_3,
            R.drawable.landing_monk_blessing_4,
            R.drawable.landing_monk_blessing_5
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && permissions != null) {
            // an empty result means the request was cancelled
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utils.Toast(getString(R.string.permission_tip), this);
            } else {
                sharePicture();
            }
        }
    }

    @Override
    public void setOnDestroy() {

    }

    public boolean isShare = false;
    @Override
    protected void onResume() {
        super.onResume();
        // A failed-points flag set during sharing shows the dialog and resets to START. The flag
        // is not cleared here.
        if(MyApplication.isShowAddScoreFailedDialog) {
            Utils.showAddScoreFailedDialog(context);
            checkShareStatus(STATUS_START);
        } else {
            // After a share that earned points, it resets the state, passes the point count to the
            // score page and closes this screen.
            if (isShare && addPoint > 0) {
                isShare = false;
                checkShareStatus(STATUS_START);
                Utils.startActivityToScorePage(ShareVersesActivity.this, String.valueOf(addPoint), getString(R.string.finish_share), 3);
                finish();

            }
        }
    }
}
