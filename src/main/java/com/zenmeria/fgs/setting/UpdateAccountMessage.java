/*
 * Lets a logged-in user view and edit their nickname and profile photo, with links to the email
 * and password screens. findView loads the profile from the server via getUserMsg, fills the views
 * and caches the values in PreferenceManager. A new photo path arrives through onNewIntent, and
 * typing in the name field enables the save button. Save sends the nickname and the icon file
 * together through updateIcon, then posts an UpdateIcon event. Returning from UpdateEmailActivity
 * with result 908 reloads the profile.
 */
package com.zenmeria.fgs.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.DownImageUtil;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UpdateIconBean;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateAccountMessage extends CommonActivity implements View.OnClickListener {

    private Button save;
    private EditText accountName;
    private TextView accountText;
    private TextView emailText;
    private SimpleDraweeView profileImg;
    private RelativeLayout emailLayout;
    private RelativeLayout pwdLayout;
    /**
     * Matched in onActivityResult so that only the email screen's result triggers a profile
     * reload.
     */
    private final int UPDATE_EMAIL_REQUEST_CODE = 909;
    /**
     * Path of a locally picked photo, taken from the "profile_path" extra; empty or null when none
     * was picked.
     */
    private String profilePath = "";
    private ImagePresenter imagePresenter;
    /**
     * Pixel size passed to the presenter for local file previews only; the server icon at
     * getUserMsg is shown without it.
     */
    private int imageSize = 0;
    private PreferenceManager pm;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_update_account_activity);
        // Read here so that findView, which runs later in the lifecycle, can show the picked
        // photo.
        profilePath = getIntent().getStringExtra("profile_path");
        imagePresenter = new FrescoImagePresenter();
        imageSize = Utils.dp2px(this, 65.0F);
        pm = PreferenceManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        profilePath = intent.getStringExtra("profile_path");
        Bitmap bitmap = intent.getBundleExtra("bundle").getParcelable("usericon");
        // A non-empty path shows the file as a preview and enables save, because the photo differs
        // from the stored one.
        if (profilePath != null && !profilePath.equals("")) {
            imagePresenter.onPresentImage(profileImg, Uri.parse("file://" + profilePath), imageSize);
            setSaveBtnEnable();
        }

        // Set after the path preview, so a supplied bitmap is what the view ends up showing.
        if (bitmap != null) {
            profileImg.setImageBitmap(bitmap);
        }

    }

    @Override
    public void findView() {
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        emailLayout = findViewById(R.id.emailLayout);
        emailLayout.setOnClickListener(this);
        pwdLayout = findViewById(R.id.pwdLayout);
        pwdLayout.setOnClickListener(this);
        profileImg = findViewById(R.id.profileImg);
        profileImg.setOnClickListener(this);
        accountName = findViewById(R.id.accountName);
        accountText = findViewById(R.id.accountText);
        emailText = findViewById(R.id.emailText);
        setSaveBtnDisable();
        accountName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every change, including setText calls made by code, which is why
                // getUserMsg disables save again after filling the field.
                setSaveBtnEnable();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        if (profilePath != null && !profilePath.equals("")) {
            imagePresenter.onPresentImage(profileImg, Uri.parse("file://" + profilePath), imageSize);
        }

        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        System.out.println("userId = " + userId);
        // Fetches the server profile, which overwrites the name field and the cached login values.
        getUserMsg(userId, session);
    }

    @Override
    public void setupToolBar(Toolbar toolBar, TextView tvTitle) {
        toolBar.setNavigationIcon(R.drawable.btn_back_gold);
        tvTitle.setText(getString(R.string.update_account));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }


    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emailLayout:
                Intent intent1 = new Intent(this, UpdateEmailActivity.class);
                startActivityForResult(intent1, UPDATE_EMAIL_REQUEST_CODE);
                break;
            case R.id.pwdLayout:
                Intent intent2 = new Intent(this, UpdatePwdActivity.class);
                startActivity(intent2);
                break;
            case R.id.profileImg:
                // Passes the currently stored icon URL so the photo picker can show it.
                Intent intent3 = new Intent(this, ChoicePhotoActivity.class);
                intent3.putExtra("profile_path", pm.getLoginIcon());
                startActivity(intent3);
                break;
            case R.id.save: {
                String userId = pm.getLoginUserId();
                String session = pm.getLoginSession();
                String nickname = accountName.getText().toString();
                // profilePath may be "" when no new photo was picked; updateIcon then falls back
                // to the current icon.
                updateIcon(userId, session, profilePath, nickname);
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 908 is the result set by UpdateEmailActivity after a successful change
        if (requestCode == UPDATE_EMAIL_REQUEST_CODE && resultCode == 908) {
            String userId = pm.getLoginUserId();
            String session = pm.getLoginSession();
            getUserMsg(userId, session);
        }
    }

    /**
     * 获取用户资料(iconUrl、nickName、accountId、email)
     */
    private void getUserMsg(String loginUserId, String loginSession) {
        ServiceFactory.getInstance().getSettingAPI().getUserProfile(loginUserId, loginSession).enqueue(new SessionCallback<Result<User>>(this) {
            @Override
            public void onSessionResponse(Call<Result<User>> call, Response<Result<User>> response) {
                // Returns without touching views when isStop() reports true.
                if (isStop())
                    return;
                Result<User> result = response.body();
                if (result == null)
                    return;
                if (result.getErrorCode() == 0) {
                    User userResult = result.getResult();
                    if (userResult == null) {
                        return;
                    }
                    imagePresenter.onPresentImage(profileImg, Uri.parse(userResult.getIcon()));
                    // This setText triggers the name TextWatcher and enables save, so the
                    // setSaveBtnDisable call below must follow it.
                    accountName.setText(userResult.getNickName());
                    accountText.setText(userResult.getAccountId());
                    emailText.setText(userResult.getEmail());

                    Log.d("accountName_result", "" + result.toString());
                    Log.d("accountName", "" + userResult.getNickName());
                    setSaveBtnDisable();
                    pm.putLoginNickName(userResult.getNickName());
                    pm.putLoginIcon(userResult.getIcon());
                    pm.putLoginEmail(userResult.getEmail());
                    pm.putLoginName(userResult.getAccountId());
                    pm.setUserCounts(userResult.getTotalPoint());
                } else {
                    Utils.Toast(getString(R.string.normal_error), UpdateAccountMessage.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<User>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), UpdateAccountMessage.this);
            }
        });
    }

    /**
     * 更新用户头像和昵称
     */
    private void updateIcon(String loginUserId, String loginSession, String fileName, String nickName) {
        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), loginUserId);
        RequestBody session = RequestBody.create(MediaType.parse("text/plain"), loginSession);
        RequestBody nickname = RequestBody.create(MediaType.parse("text/plain"), nickName);
        File file = null;
        MultipartBody.Part body = null;
        try {
            // new File does not fail on "", so the download fallback below also runs when no
            // file is there.
            file = new File(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, with profilePath "" the File does not exist, so the current icon is fetched
        // through DownImageUtil and sent again.
        if (file == null || !file.exists()) {
            file = DownImageUtil.savePicture(pm.getLoginIcon(), this);
        }
        // A null result from the download leaves the request with no icon part.
        if (file == null) {
            body = null;
        } else {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            body = MultipartBody.Part.createFormData("icon", file.getName(), fileBody);
        }
        ServiceFactory.getInstance().getSettingAPI().updateUserIcon(id, session, nickname, body).enqueue(new SessionCallback<Result<UpdateIconBean>>(this) {
            @Override
            public void onSessionResponse(Call<Result<UpdateIconBean>> call, Response<Result<UpdateIconBean>> response) {
                if (isStop())
                    return;
                Result<UpdateIconBean> result = response.body();
                if (result == null)
                    return;
                if (result.getErrorCode() == 0) {
                    String icon = result.getResult().getIconUrl();
                    // The nickname is read from the field when the response arrives, not taken
                    // from the value that was sent.
                    String newNickName = accountName.getText().toString();
                    pm.putLoginIcon(icon);
                    pm.putLoginNickName(newNickName);
                    setSaveBtnDisable();
                    // Other screens holding the icon or nickname can update by subscribing to this
                    // event.
                    EventBus.getDefault().post(new UpdateIcon(icon, newNickName));
                    Utils.Toast(getString(R.string.modify_success), UpdateAccountMessage.this);
                } else {
                    Utils.Toast(getString(R.string.normal_error), UpdateAccountMessage.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<UpdateIconBean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), UpdateAccountMessage.this);
            }
        });
    }

    /**
     * Disabled state, background and text colour are always changed together, so the button's look
     * matches whether it can be pressed.
     */
    public void setSaveBtnDisable() {
        save.setEnabled(false);
        save.setBackgroundResource(R.drawable.btn_long_off);
        save.setTextColor(getResources().getColor(R.color.switch_gray));
    }

    public void setSaveBtnEnable() {
        save.setEnabled(true);
        save.setBackgroundResource(R.drawable.btn_bg);
        save.setTextColor(getResources().getColor(R.color.c4_white));
    }

}
