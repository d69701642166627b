/*
 * Lets the user write a note about a scenic spot, choose the spot from buttons built from a server
 * list, share through three native share rows, and upload the note together with the photo whose
 * path arrives in the IMG_FILE_PATH extra. findView wires the listeners and starts the spot-list
 * request. addScenicData turns each returned spot into a button tagged with its bean, and the
 * default branch of onClick reads that tag back as the selection that postData requires. A
 * successful upload fills the TravelsNoteBean and requests points. The flags isShare and
 * isGoToTravelsNoteDetail, together with addPoint, are read in onResume, which opens the score
 * page or the note detail when this screen resumes.
 */
package com.zenmeria.fgs.gamify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.travelsNote.TravelsNoteBean;
import com.zenmeria.fgs.travelsNote.TravelsNoteDetailActivity;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotsListBean;
import com.google.android.material.snackbar.Snackbar;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class UserPostInfoActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Intent extra key for the local photo path; the value is read again on every share tap and on
     * posting, and is passed on to the detail screen.
     */
    public static final String IMG_FILE_PATH = "img_file_path";
    private final String TAG = UserPostInfoActivity.class.getSimpleName();

    private View mConfirmBtnView;
    private EditText mContent;
    private ImageView mFacebookCheckView, mLineCheckView, mWechatCheckView;
    private TextView mScenicView;
    private LinearLayout mScenicListLayout;

    /**
     * Spot chosen by tapping one of the generated buttons; it stays null until then, and postData
     * refuses to upload while it is null.
     */
    private ScenicSpotsListBean scenicSpotsListBean;
    /**
     * Filled only after a successful upload and then handed to the detail screen from onResume.
     */
    private TravelsNoteBean bean = new TravelsNoteBean();
    /**
     * Set when a successful post earned points and the score page was opened; onResume then opens
     * the note detail and finishes this screen.
     */
    private boolean isGoToTravelsNoteDetail = false;
    private String imgPath = "";
    /**
     * Points reported by a share's points callback; onResume shows the share score page only when
     * this is above zero.
     */
    private int addPoint = 0;
    /**
     * Set by any share tap and cleared once onResume has shown the share score page, so that page
     * appears once per share.
     */
    private boolean isShare = false;


    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_post_info);
    }

    @Override
    public void findView() {
        mContent = findViewById(R.id.editText);
        mFacebookCheckView = findViewById(R.id.facebook_check);
        mLineCheckView = findViewById(R.id.line_check);
        mWechatCheckView = findViewById(R.id.wechat_check);
        mScenicView = findViewById(R.id.scenic_view);
        mScenicListLayout = findViewById(R.id.scenic_list_layout);

        findViewById(R.id.facebook_item).setOnClickListener(this);
        findViewById(R.id.line_item).setOnClickListener(this);
        findViewById(R.id.wechat_item).setOnClickListener(this);
        mConfirmBtnView = findViewById(R.id.confirm_btn);
        mConfirmBtnView.setOnClickListener(this);

        // The spot buttons are added later by the asynchronous response, so the row starts empty.
        loadScenicData();

    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(R.string.user_post_info);
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem rightMenuBtn) {
        rightMenuBtn.setIcon(R.drawable.btn_blank);
        rightMenuBtn.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void onClick(View v) {
        // The three share rows behave alike: they mark a share, flip the tick, and pass the spot
        // name, typed text and photo path to Utils.shareNative with a callback that records
        // points. Any other view that reaches this switch is treated as a spot button.
        switch (v.getId()) {
            case R.id.facebook_item:
                isShare = true;
                boolean isFacebookCheck = mFacebookCheckView.getVisibility() == View.VISIBLE;
                // Only the tick flips; the share is launched on every tap, whether the tick is
                // being shown or hidden.
                mFacebookCheckView.setVisibility(isFacebookCheck ? View.INVISIBLE : View.VISIBLE);
                String facebookImgPath = getIntent().getStringExtra(IMG_FILE_PATH);
                Utils.shareNative(this, mScenicView.getText().toString(), mContent.getText().toString(), facebookImgPath, true, AddScoreType.TOUR_SHARE, getAddPointsCallBack());
                break;
            case R.id.line_item:
                isShare = true;
                boolean isLineCheck = mLineCheckView.getVisibility() == View.VISIBLE;
                mLineCheckView.setVisibility(isLineCheck ? View.INVISIBLE : View.VISIBLE);
                String lineImgPath = getIntent().getStringExtra(IMG_FILE_PATH);
                Utils.shareNative(this, mScenicView.getText().toString(), mContent.getText().toString(), lineImgPath, true, AddScoreType.TOUR_SHARE, getAddPointsCallBack());
                break;
            case R.id.wechat_item:
                isShare = true;
                boolean isWechatCheck = mWechatCheckView.getVisibility() == View.VISIBLE;
                mWechatCheckView.setVisibility(isWechatCheck ? View.INVISIBLE : View.VISIBLE);
                String weChatImgPath = getIntent().getStringExtra(IMG_FILE_PATH);
                Utils.shareNative(this, mScenicView.getText().toString(), mContent.getText().toString(), weChatImgPath, true, AddScoreType.TOUR_SHARE, getAddPointsCallBack());
                break;
            case R.id.confirm_btn:
                postData();
                break;
            default:
                // A view with no tag is ignored, so the current selection stays unchanged.
                if(v.getTag() == null) {
                    return;
                }
                this.scenicSpotsListBean = (ScenicSpotsListBean)v.getTag();
                mScenicView.setText(this.scenicSpotsListBean.getName());
                break;
        }
    }

    private void loadScenicData() {

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String userId = manager.getLoginUserId();
        String session = manager.getLoginSession();
        String lang = manager.getLang();

        ServiceFactory.getInstance().getSpotsListAPI().getListScenic(userId, session, "", lang).enqueue(new SessionCallback<Result<List<ScenicSpotsListBean>>>(this) {
            @Override
            public void onSessionResponse(Call<Result<List<ScenicSpotsListBean>>> call, Response<Result<List<ScenicSpotsListBean>>> response) {
                Result<List<ScenicSpotsListBean>> result = response.body();
                if(result == null) {
                    return;
                }
                // An error code or an empty list adds no buttons, so no spot can be picked and
                // postData keeps showing the warning.
                if(result.getErrorCode() == 0 && result.getResult().size() > 0) {
                    addScenicData(result.getResult());
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<ScenicSpotsListBean>>> call, Throwable t) {
                Utils.Toast(getString(R.string.normal_error), UserPostInfoActivity.this);
            }
        });
    }

    /**
     * Builds one button per spot in list order, each tagged with its bean so that onClick can
     * recover the selection.
     */
    private void addScenicData(List<ScenicSpotsListBean> list) {
        boolean first = true;
        for(ScenicSpotsListBean bean: list) {
            Button btn = new Button(this);
            btn.setText(bean.getName());
            btn.setTextColor(Color.WHITE);

            btn.setBackgroundColor(Color.parseColor("#C7C7C7"));
            // Width grows with the name: 18dp per character plus one extra slot, so a 4-character
            // name gives 18*5 = 90dp; a null name counts as 3 characters, giving 72dp.
            int length = 3;
            if(bean.getName() != null) {
                length = bean.getName().length();
            }
            int width = Utils.dp2px(this, (18 * (length + 1)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, Utils.dp2px(this, 37));
            // Only buttons after the first get a 10dp left margin, so the row starts flush and
            // later buttons are spaced apart.
            if(first) {
                first = false;
            } else {
                params.leftMargin = Utils.dp2px(this, 10);
            }
            btn.setLayoutParams(params);
            btn.setTag(bean);
            btn.setOnClickListener(this);
            mScenicListLayout.addView(btn);
        }
    }

    /**
     * Needs a selected spot; without one it shows a snackbar and returns with the button still
     * enabled. The note goes out as multipart text parts plus the photo file under the form name
     * "photo", with the spot type fixed at "1".
     */
    private void postData() {

        if(this.scenicSpotsListBean == null) {
            Snackbar.make(findViewById(R.id.activity_user_post_info), R.string.select_scenic_warning, Snackbar.LENGTH_LONG).show();
            return;
        }

        // Disabled until a failed post re-enables it, so a second tap cannot send a duplicate upload.
        mConfirmBtnView.setEnabled(false);

        PreferenceManager manager = PreferenceManager.getInstance(this);
        String userIdString = manager.getLoginUserId();
        String sessionString = manager.getLoginSession();
        String lang = manager.getLang();

        RequestBody userId = RequestBody.create(MediaType.parse("text/plain"), userIdString);
        RequestBody session = RequestBody.create(MediaType.parse("text/plain"), sessionString);
        RequestBody langBody = RequestBody.create(MediaType.parse("text/plain"), lang);
        // The numeric id is concatenated with an empty string so that it can be sent as a text
        // part.
        RequestBody spotsId = RequestBody.create(MediaType.parse("text/plain"), this.scenicSpotsListBean.getScenicId() + "");
        RequestBody poiName = RequestBody.create(MediaType.parse("text/plain"), this.scenicSpotsListBean.getName());
        RequestBody content = RequestBody.create(MediaType.parse("text/plain"), mContent.getText().toString());
        RequestBody spotType = RequestBody.create(MediaType.parse("text/plain"), "1");

        // Stored in the field because the success path and onResume use it after this method has
        // returned.
        imgPath = getIntent().getStringExtra(IMG_FILE_PATH);

        File file = new File(imgPath);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("photo", file.getName(), requestFile);

        // The spinner stays up until one of the two callbacks dismisses it.
        final KProgressHUD hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();

        Call<Result<Integer>> call = ServiceFactory.getInstance().getTravelsNoteAPI()
                .uploadUserPhoto(userId, session, langBody, spotsId, poiName, content, body, spotType);
        call.enqueue(new SessionCallback<Result<Integer>>(this) {
            @Override
            public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                if(hud != null) {
                    hud.dismiss();
                }

                Result<Integer> result = response.body();

                // On success the bean is filled first and points are requested afterwards; the
                // score page and the jump to the detail screen only follow when points above zero
                // come back.
                if(result != null && result.getErrorCode() == 0) {
                    Log.d(TAG, "post data success");
                        bean.setTitle(scenicSpotsListBean.getName());
                        bean.setTextContent(mContent.getText().toString());
                        // The photo date is the current local time, formatted to the minute.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        bean.setPhotoDate(sdf.format(new Date()));
                        bean.setPhotoUrl("file://"+imgPath);

                        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
                        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
                            @Override
                            public void addSuccess(UserPoints result) {
                                int point = result.getPoint();
                                // When zero or fewer points come back, a failure dialog is shown
                                // and the user stays here with the confirm button still disabled.
                                if(point > 0) {
                                    Utils.startActivityToScorePage(UserPostInfoActivity.this, point + "", getString(R.string.finish_game), ScorePageActivity.FROM_TYPE_TRAVELS_NOTE);
                                    isGoToTravelsNoteDetail = true;
                                } else {
                                    Utils.showAddScoreFailedDialog(UserPostInfoActivity.this);
                                }
                            }

                            @Override
                            public void addFailed() {
                                // If the points request fails, the screen is left through
                                // onBackPressed and the detail screen is not opened.
                                onBackPressed();
                            }
                        });

                        Utils.addUserPoints(UserPostInfoActivity.this, AddScoreType.AR_TRACKER, 1, 0, addUserPointsCallBack);
                } else {
                    Utils.Toast(getString(R.string.submit_error), getApplicationContext());
                    // Re-enabled only when the post failed; a posted note is not sent twice.
                    mConfirmBtnView.setEnabled(true);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                Log.d(TAG, "post data failed",t);
                // A network failure re-enables confirm so the user can retry the upload.
                mConfirmBtnView.setEnabled(true);
                if(hud != null) {
                    hud.dismiss();
                }
                Utils.Toast(getString(R.string.network_abnormal), getApplicationContext());

            }
        });
    }

    /**
     * The callback only records the points; showing them waits for onResume after the user returns
     * from the share target. addFailed leaves addPoint unchanged.
     */
    private AddUserPointsCallBack getAddPointsCallBack() {
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints result) {
                addPoint = result.getPoint();
            }

            @Override
            public void addFailed() {

            }
        });

        return addUserPointsCallBack;
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume; isShare is cleared first so that later resumes do not reopen
        // the share score page.
        if(isShare && addPoint > 0) {
            isShare = false;
            Utils.startActivityToScorePage(UserPostInfoActivity.this, String.valueOf(addPoint), getString(R.string.finish_share), 0);
        }

        super.onResume();
        // Reached on the resume after the post's score page; it opens the detail screen with the
        // bean, a jump flag and the photo path, and finishes so Back does not return to the posted
        // form.
        if(isGoToTravelsNoteDetail) {
            Intent intent = new Intent(UserPostInfoActivity.this, TravelsNoteDetailActivity.class);
            intent.putExtra("travel_note_detail", bean);
            intent.putExtra("is_need_jump_to_travels", true);
            intent.putExtra(IMG_FILE_PATH, imgPath);
            startActivity(intent);
            UserPostInfoActivity.this.finish();
        }
    }
}
