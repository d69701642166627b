/*
 * Shows a blessing text fetched from the server inside a shareable card, lets the user type a
 * personal line onto it, then captures the card as a PNG and opens the native share sheet. A
 * three-step state in shareStatus (1 initial, 2 editing, 3 preview) drives the bottom button, the
 * back key and the toolbar title, and only checkShareStatus and showShareView change it. Sharing
 * first checks storage write permission, then asks the server for share points, then captures and
 * shares the card whether or not the points call succeeds. onResume reacts when the user comes
 * back from the share sheet, showing either a points-failed dialog or the score page.
 */
package com.zenmeria.fgs.interaction;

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
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.BlessingContent;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.Utils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 转载
 *
 */
public class ShareBenedictionActivity extends CommonActivity{

    /**
     * Holds this activity so onResume can hand it to the failed-points dialog.
     */
    private Context context;
    private RelativeLayout share_layout;

    // 底部发送按钮
    private TextView sharebenediction_btn;
    // share_layout布局
    private TextView share_layout_tv, share_layout_context_tv, share_layout_title, share_layout_title_tv;

    /**
     * Monk picture whose background is picked at random from shamiImage in initView.
     */
    private ImageView share_shami;

    // share_layout输入文字框
    private EditText share_layout_edt;
    /**
     * Wrapper around the input field; it is INVISIBLE in state 1 and VISIBLE in states 2 and 3.
     */
    private LinearLayout share_layout_edt_layout;

    // share_layout按钮状态{1: 初始状态, 2: 可编辑状态, 3: share_layout布局预览状态}
    private int shareStatus = 1;

    /**
     * Starts as an empty object so it is non-null before the fetch; it is replaced only when the
     * server returns error code 0.
     */
    private BlessingContent mData = new BlessingContent();

    /**
     * Sent to getBlessingWord; it defaults to 0 when the intent carries no "blessingWordId" extra.
     */
    private long blessingWordId;

    /**
     * Points granted for the last share; onResume opens the score page only when this is above
     * zero.
     */
    private int addPoint = 0;

    private PreferenceManager pm;

    /**
     * Matched in onRequestPermissionsResult to resume sharing after the storage prompt.
     */
    private final int PERMISSION_REQUEST_CODE = 1000;

    /**
     * Five drawables, indexed by Math.random() * 5 truncated to 0..4.
     */
    private int[] shamiImage = new int[] {
            R.drawable.landing_monk_blessing_1,
            R.drawable.landing_monk_blessing_2,
            R.drawable.landing_monk_blessing_3, R.drawable.landing_monk_blessing_4, R.drawable.landing_monk_blessing_5
    };
    /**
     * Set once the share sheet has been launched, so onResume can tell that the user is returning
     * from sharing.
     */
    public boolean isShare = false;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sharebenediction);

        context = this;

        blessingWordId = this.getIntent().getLongExtra("blessingWordId", 0);

        // initView runs before initData so that the text views the fetch callback fills are
        // already bound.
        initView();
        initData();
    }

    @Override
    public void setOnDestroy() {

    }

    /**
     * Views are looked up in initView instead, so this stays empty.
     */
    @Override
    public void findView() {

    }

    /**
     * Loads the blessing by id with the saved login uid, session and language, and shows a spinner
     * until either callback dismisses it.
     */
    private void initData() {
        pm = PreferenceManager.getInstance(getApplicationContext());

        String uid = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();

        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        ServiceFactory.getInstance().getBlessingApi().getBlessingWord(uid, session, blessingWordId, lang).enqueue(new SessionCallback<Result<BlessingContent>>(this) {
            @Override
            public void onSessionResponse(Call<Result<BlessingContent>> call, Response<Result<BlessingContent>> response) {
                if (hud != null)
                    hud.dismiss();

                // Retrofit gives a null body for unsuccessful HTTP responses; the card then keeps
                // its layout placeholder texts.
                Result<BlessingContent> result = response.body();
                if (result == null) {
                    return;
                }

                // Any non-zero error code is ignored silently, and the card stays unfilled.
                if (result.getErrorCode() == 0) {
                    mData = result.getResult();

                    share_layout_context_tv.setText(mData.getContent());
                    share_layout_title.setText(mData.getName());
                    share_layout_title_tv.setText(mData.getBlessingWordName());
                }
            }

            @Override
            public void onSessionFailure(Call<Result<BlessingContent>> call, Throwable t) {
                if (hud != null)
                    hud.dismiss();

                // Network or transport failure: only a generic error toast is shown.
                Utils.Toast(getString(R.string.normal_error), ShareBenedictionActivity.this);
            }
        });
    }

    // 初始化View
    public void initView() {
        share_layout = findViewById(R.id.share_layout);

        sharebenediction_btn = findViewById(R.id.sharebenediction_btn);

        share_layout_tv = findViewById(R.id.share_layout_tv);
        share_layout_context_tv = findViewById(R.id.share_layout_context_tv);
        share_layout_title = findViewById(R.id.share_layout_title);
        share_layout_title_tv = findViewById(R.id.share_layout_title_tv);

        share_shami = findViewById(R.id.share_shami);
        // For example, a random value of 0.87 gives 4.35, which truncates to 4, the fifth image.
        share_shami.setBackgroundResource(shamiImage[(int) (Math.random() * 5)]);

        share_layout_edt = findViewById(R.id.share_layout_edt);
        share_layout_edt_layout = findViewById(R.id.share_layout_edt_layout);

        // 输入框完成事件
        share_layout_edt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for plain IME actions, hence the null check before reading the
                // Enter key code.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    showShareView();
                    // Returning true consumes the action, so the IME does not process it further.
                    return true;
                }
                return false;
            }
        });

        // 点击底部分享/确认按钮
        sharebenediction_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In preview the button shares. If permission is missing it requests it and stops
                // here, and onRequestPermissionsResult calls sharePicture once permission is
                // granted.
                if (shareStatus == 3) {
                    int hasWritePermission = ContextCompat.checkSelfPermission(ShareBenedictionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWritePermission == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(ShareBenedictionActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        return;
                    }
                    sharePicture();
                } else if (shareStatus == 2) {
                    // From editing, the button moves to preview, and from the initial state it
                    // opens editing, so the flow is 1 → 2 → 3.
                    checkShareStatus(3);
                } else if (shareStatus == 1) {
                    checkShareStatus(2);
                }

            }
        });
    }

    /**
     * Reports a BLESSING_SHARE award, and both the success path and the failure path go on to
     * cutPicture, so the share itself never waits on points.
     */
    private void sharePicture() {
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                addPoint = userPoints.getPoint();
                // Zero or negative points set the global flag that makes onResume show the failed
                // dialog.
                if (addPoint <= 0) {
                    MyApplication.isShowAddScoreFailedDialog = true;
                }
                cutPicture();
            }

            @Override
            public void addFailed() {
                cutPicture();
            }
        });

        Utils.addUserPoints(this, AddScoreType.BLESSING_SHARE, 1, 0, addUserPointsCallBack);
    }

    // 隐藏输入框并显示预览布局
    public void showShareView() {
        // Copies the typed text into a plain TextView and hides the EditText, so the captured card
        // shows text without an input box; this also sets state 3.
        sharebenediction_btn.setText(getString(R.string.confim));

        share_layout_edt.setVisibility(View.GONE);
        share_layout_tv.setVisibility(View.VISIBLE);

        share_layout_tv.setText(share_layout_edt.getText());

        setToolbarTitle(getString(R.string.share_benediction_preview));

        shareStatus = 3;
    }

    // 截屏将图片保存到本地,并调用系统分享页面
    public void cutPicture(){
        // 创建对Bitmap的引用
        share_layout.setDrawingCacheEnabled(true);
        share_layout.buildDrawingCache();
        // Captures whatever share_layout currently draws, which in preview includes
        // share_layout_tv with the user's text.
        Bitmap bitmap = Bitmap.createBitmap(share_layout.getDrawingCache());
        share_layout.setDrawingCacheEnabled(false);

        String shareCardPath = Utils.getImagePath();
        try {
            // A write failure is only logged, and the share call below still runs with the same
            // path.
            Utils.saveFile(bitmap, shareCardPath, "shareCard.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file name must match the one passed to saveFile above.
        Utils.shareNative(this, "share", "", shareCardPath + "shareCard.png", false, "", null);
        // Set after launching the share so that onResume, which runs when the user returns, can
        // pick it up.
        isShare = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If points failed, the dialog shows and the card resets to state 1. Otherwise, after a
        // share that earned points (e.g. addPoint 5 is passed as "5"), isShare is cleared and the
        // score page opens.
        if(MyApplication.isShowAddScoreFailedDialog){
            Utils.showAddScoreFailedDialog(context);
            checkShareStatus(1);
        }else if(isShare && addPoint > 0) {
            isShare = false;
            checkShareStatus(1);
            Utils.startActivityToScorePage(this, String.valueOf(addPoint), getString(R.string.finish_share), 3);
        }
    }

    @Override
    public void setupToolBar(Toolbar toolBar, TextView tvTitle) {

        toolBar.setNavigationIcon(R.drawable.btn_back_gold);
        tvTitle.setText(getString(R.string.accountTab_benediction));
    }

    // 点击分享按钮/点击退出按钮时设置share_layout布局状态
    public void checkShareStatus(int status){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        switch (status){
            case 1:
                shareStatus = 1;
                setToolbarTitle(getString(R.string.accountTab_benediction));
                share_layout_edt_layout.setVisibility(View.INVISIBLE);

                // Uses the field's window token, so the keyboard closes even if the field is now
                // invisible.
                inputMethodManager.hideSoftInputFromWindow(share_layout_edt.getWindowToken(), 0);

                sharebenediction_btn.setText(getString(R.string.share_text));
                break;
            case 2:
                setToolbarTitle(getString(R.string.share_benediction));
                share_layout_edt.setVisibility(View.VISIBLE);

                // 清空并获取焦点
                share_layout_edt.setText("");
                share_layout_edt.setFocusable(true);


                // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, as in case 1 or
                // the editor action.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

                share_layout_tv.setVisibility(View.GONE);

                share_layout_edt_layout.setVisibility(View.VISIBLE);

                shareStatus = 2;

                sharebenediction_btn.setText(getString(R.string.share_text));
                break;
            case 3:
                share_layout_edt_layout.setVisibility(View.VISIBLE);
                showShareView();
                break;
        }
    }


    @Override
    public void setOnLeftActionBtnListener(View v) {
        // The toolbar back icon steps through the states just like the hardware back key.
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        // Blank and disabled, so the right slot takes space but does nothing.
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back walks 3 → 2 → 1 and finishes only from state 1; stepping from preview to editing
        // clears the typed text, because case 2 empties the field.
        if (shareStatus == 3) {
            checkShareStatus(2);
        } else if (shareStatus == 2) {
            checkShareStatus(1);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is routed through onBackPressed so that it steps states instead of
            // closing the screen at once.
            onBackPressed();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && permissions != null) {
            // an interrupted request delivers empty results
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Utils.Toast(getString(R.string.permission_tip), this);
            } else {
                // A grant resumes the same path as pressing the button in preview.
                sharePicture();
            }

        }
    }
}
