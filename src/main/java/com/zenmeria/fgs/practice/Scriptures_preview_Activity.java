/*
 * Shows a preview image passed by URL and, depending on the finish_write extra, either confirms a
 * finished writing practice or shares the preview. In confirm mode the button reports completion
 * to the server and, on error code 0, opens ScorePageActivity and closes. In share mode it first
 * needs storage permission, then requests share points, snapshots share_layout to shareCard.png
 * and opens the system share sheet. isShare and addPoint carry the share result to onResume, which
 * shows either the add-score-failed dialog, driven by a flag in MyApplication, or the score page
 * with the earned points.
 */
package com.zenmeria.fgs.practice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.CloseWeb;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.CompletePracticeAPI;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class Scriptures_preview_Activity extends CommonActivity {

    private SimpleDraweeView preview_img;
    private TextView sharebenediction_btn;
    private ImagePresenter imagePresenter = new FrescoImagePresenter();
    private CompletePracticeAPI completePracticeAPI;
    private PreferenceManager pm;
    private String title;
    private RelativeLayout share_layout;
    /**
     * Set by cutPicture once the share sheet opens; onResume reads it to know the user came back
     * from sharing.
     */
    public boolean isShare = false;
    /**
     * Points the server granted for sharing; stays 0 when the points request failed.
     */
    private int addPoint = 0;
    private Context context = this;
    private int STATUS_START = 0;
    private String imgUrl;
    /**
     * Request code of the storage permission request, matched in onRequestPermissionsResult.
     */
    private final int PERMISSION_REQUEST_CODE = 1000;

    @Override
    public void setupToolBar(Toolbar toolBar, TextView titleView) {
        toolBar.setNavigationIcon(R.drawable.btn_back_gold);
        titleView.setText(title);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        // In share mode a CloseWeb event is posted before going back so its subscribers can react;
        // confirm mode just goes back.
        if(getIntent().getBooleanExtra("finish_write", false)){
            onBackPressed();
        }else{
            EventBus.getDefault().post(new CloseWeb(true));
            onBackPressed();
        }
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setRightActionBtn(MenuItem action) {
        action.setIcon(R.drawable.btn_blank);
        action.setEnabled(false);
    }

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.write_scriptures_preview_activity);
    }

    @Override
    public void setOnDestroy() {
    }

    @Override
    public void findView() {
        preview_img = findViewById(R.id.preview_img);
        sharebenediction_btn = findViewById(R.id.sharebenediction_btn);
        share_layout = findViewById(R.id.share_layout);

        pm = PreferenceManager.getInstance(getApplicationContext());
        // Kept so completePracticeCall can pass the same image on to the score page.
        imgUrl = getIntent().getStringExtra("imgUrl");
        imagePresenter.onPresentImage(preview_img, Uri.parse(getIntent().getStringExtra("imgUrl")));
        // finish_write picks the mode: true gives the preview title and a confirm button, false
        // the scripture title and a share button; the click handler checks the same extra.
        if (getIntent().getBooleanExtra("finish_write", false)) {
            title = getString(R.string.scriptures_preview);
            sharebenediction_btn.setText(getString(R.string.confim));
        } else {
            title = getString(R.string.scriptures_title);
            sharebenediction_btn.setText(getString(R.string.share_text));
        }
        sharebenediction_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getBooleanExtra("finish_write", false)) {
                    completePracticeCall(getIntent().getStringExtra("appPageId"), getIntent().getStringExtra("practiceId"));
                } else {
                    // Without storage permission the request starts and this click ends;
                    // onRequestPermissionsResult calls sharePicture once it is granted.
                    if (ContextCompat.checkSelfPermission(Scriptures_preview_Activity.this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_DENIED) {//拒绝
                        ActivityCompat.requestPermissions(Scriptures_preview_Activity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSION_REQUEST_CODE);
                        return;
                    }
                    sharePicture();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The failure flag lives in MyApplication, is set by sharePicture when the server grants
        // no points, and takes precedence over the score page.
        if (MyApplication.isShowAddScoreFailedDialog) {
            showAddScoreFailedDialog(context);
            return;
        } else {
            // Opens the score page only after a share with positive points, so addPoint 5 gives
            // score "5" with the finish_share text and type 3; isShare is cleared first so this
            // runs once.
            if (isShare && addPoint > 0) {
                isShare = false;
                Utils.startActivityToScorePage(this, String.valueOf(addPoint), getString(R.string.finish_share), 3);
                finish();
            }
        }
    }

    public void showAddScoreFailedDialog(Context context) {
        // Cleared before showing so the dialog appears once per failure; it cannot be cancelled
        // and its only button closes this screen.
        MyApplication.isShowAddScoreFailedDialog = false;
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.add_score_failed);
        builder.setCancelable(false);
        builder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void sharePicture() {
        // Points are requested before the snapshot; success and failure both go on to cutPicture,
        // so sharing goes ahead whatever the points call returns.
        AddUserPointsCallBack callback = new AddUserPointsCallBack();
        //设置获取得到的callback信息
        callback.setCallBack(new AddUserPointsCallInterface() {

            @Override
            public void addSuccess(UserPoints data) {
                addPoint = data.getPoint();
                // Zero or negative points set the global failure flag, which onResume shows after
                // the share sheet closes.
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
        //调用addUserPoints
        Utils.addUserPoints(Scriptures_preview_Activity.this, AddScoreType.SITTING_PRAY_SHARE, 1, 0, callback);

    }
    public void cutPicture(){
        // The drawing cache renders share_layout as it is on screen; createBitmap copies it before
        // the cache is disabled.
        share_layout.setDrawingCacheEnabled(true);
        share_layout.buildDrawingCache();
        Bitmap share_bit = Bitmap.createBitmap(share_layout.getDrawingCache());
        share_layout.setDrawingCacheEnabled(false);
        String share_path = Utils.getImagePath();
        try {
            // A failed save is only printed; the share sheet still opens with the expected file
            // path.
            Utils.saveFile(share_bit, share_path, "shareCard.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //直接打开原生弹框调native系统分享功能
        Utils.shareNative(this, "share", "", share_path + "shareCard.png", false, "", null);
        // Set after the share sheet opens so the next onResume handles the points result.
        isShare = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE://requestPermission返回
                // An empty grantResults, as when the request is interrupted, does nothing; index 0
                // is the only permission requested.
                if (permissions != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {//拒绝
                        Utils.Toast(getString(R.string.permission_tip), this);
                    } else {//同意
                        sharePicture();
                    }
                }
                break;
        }
    }

    private void completePracticeCall(String appPageId, String practiceId) {
        completePracticeAPI = ServiceFactory.getInstance().getCompletePracticeAPI();
        // The user id, appPageId and practiceId are parsed from strings; a missing or non-numeric
        // value throws NumberFormatException before the request is sent.
        completePracticeAPI.getcompleteUserPractice(Integer.valueOf(pm.getLoginUserId()), pm.getLoginSession(), pm.getLang(), Long.valueOf(appPageId), Long.valueOf(practiceId)).enqueue(new SessionCallback<Result<Integer>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                Result<Integer> result = response.body();
                // An empty response body ends the callback with no message to the user.
                if (result == null) return;
                if (result.getErrorCode() == 0) {
                    //进入积分页
                    Intent intent = new Intent();
                    // The score extra is added only when the caller passed a non-zero point, so
                    // point 10 becomes "10"; otherwise the score page gets none.
                    if (getIntent().getIntExtra("point", 0) != 0) {
                        intent.putExtra("score",  "" + getIntent().getIntExtra("point", 0));
                    }
                    intent.putExtra("showContext", getString(R.string.finish_write_tips));
                    intent.putExtra("fromType",ScorePageActivity.FROM_TYPE_WRITE);
                    intent.putExtra("imgUrl",imgUrl);
                    intent.setClass(Scriptures_preview_Activity.this, ScorePageActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Utils.Toast(getString(R.string.normal_error), Scriptures_preview_Activity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), Scriptures_preview_Activity.this);

            }
        });
    }
}
