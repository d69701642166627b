/*
 * Shows a page's header image, title image and description above a server-loaded list of
 * interactive games, and starts the game the user taps. setOnCreate reads the required "page_data"
 * extra, and findView then uses it to fill the header, wire the list and call loadData. A tap goes
 * through a one-time register prompt for guest users, then checkPermission. That method requests
 * the runtime permissions that check lists for the game type before openARGame routes to a web
 * game, a flower-data request or ARGameActivity. A scroll listener adds up vertical distance to
 * fade the header overlay and restyle the toolbar.
 */
package com.zenmeria.fgs.interaction;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.BaseActivity;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.gamify.GameWebActivity;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.AppInitConfig;
import com.zenmeria.fgs.server.model.FlowerResult;
import com.zenmeria.fgs.server.model.InteractiveGameBean;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.RoundCornerDialog;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.widget.DialogView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class InteractiveGameActivity extends CommonActivity {

    private static final String TAG = InteractiveGameActivity.class.getSimpleName();

    /**
     * onActivityResult acts only on results carrying this request code.
     */
    private final int REQUEST_CODE = 1002;

    private SimpleDraweeView dv_image, dv_title;
    private TextView tv_content;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private InteractiveGameAdapter adapter;
    private List<InteractiveGameBean> mData;
    /**
     * Running sum of every dy reported by onScrolled, so scrolling back up lowers it;
     * onActivityResult resets it to 0.
     */
    private int mDistanceY;
    private RecyclerViewHeader recyclerViewHeader;
    private ImagePresenter imagePresenter;

    private PreferenceManager pm;

    private String appPageId;
    private String title;
    private AppPageData appPageData;
    private AppBarLayout appBarLayout;
    private RoundCornerDialog roundCornerDialog;

    private int gamePosition = 0;
    private int panoramaPosition = 0;
    private String panoramaTitle = "";
    private String panoramaUrl = "";
    private int setSealCardPosition = 0;
    /**
     * Points reported by getAddPointsCallBack; onResume clears it together with isShare.
     */
    private int addPoint = 0;
    private boolean isShare = false;
    private LinearLayout ll_shami;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.interactive_game_activity);
        // Result code 2 is set from the start, so every close delivers it, whether the user backed
        // out or the screen was finished some other way.
        setResult(2);

        mData = new ArrayList<>();
        mDistanceY = 0;

        pm = PreferenceManager.getInstance(getApplicationContext());
        imagePresenter = new FrescoImagePresenter();
        // The "page_data" extra must be present, because the next two lines dereference it.
        appPageData = (AppPageData) getIntent().getSerializableExtra("page_data");
        appPageId = String.valueOf(appPageData.getAppPageId());
        title = appPageData.getTitle();
    }

    @Override
    protected void onResume() {
        // Both flags are cleared only when a share was flagged and a positive point count arrived.
        if (isShare && addPoint > 0){
            isShare = false;
            addPoint = 0;
        }
        // The flag is not cleared here, so the dialog reappears on every resume while it stays
        // true.
        if(MyApplication.isShowAddScoreFailedDialog){
            Utils.showAddScoreFailedDialog(this);
        }

        super.onResume();
    }

    @Override
    public void setOnDestroy() {
        EventBus.getDefault().unregister(this);
        // The list is dropped after clearing; loadData's response path checks isStop() before it
        // writes to mData again.
        mData.clear();
        mData = null;
    }

    @Override
    public void findView() {
        appBarLayout = findViewById(R.id.appbar);
        // The bar starts transparent; the scroll listener gives it the topbar_bg background once
        // the user scrolls far enough.
        appBarLayout.setBackgroundResource(R.color.translucent);

        ll_shami = findViewById(R.id.ll_shami);
        recyclerViewHeader = findViewById(R.id.recyclerViewHeader);

        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(appPageData.getDescription());

        dv_image = findViewById(R.id.dv_image);
        dv_title = findViewById(R.id.dv_title);
        imagePresenter.onPresentImage(dv_image, Uri.parse(appPageData.getImage()));
        imagePresenter.onPresentImage(dv_title, Uri.parse(appPageData.getDetailTitleImage()));

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.rv_game);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHeader.attachTo(recyclerView);

        adapter = new InteractiveGameAdapter(this);
        adapter.setOnItemClickListener(new ListItemClick<InteractiveGameBean>() {
            @Override
            public void onItemClick(View view, int position, InteractiveGameBean bean) {
                // Guests (login type 0) see the register prompt only while the preference flag is
                // set; the flag is cleared first, so the prompt shows once, and later taps go
                // straight to checkPermission.
                if (pm.getLoginUserType() == 0 && pm.isShowGameRegisterDialog()) {
                    pm.putIsShowGameRegisterDialog(false);
                    isRegisterDialog(bean);
                } else {
                    checkPermission(bean);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        setOnScrollListener();

        mData.clear();
        loadData();
    }

    private void checkPermission(final InteractiveGameBean bean) {
        // A null array means the game type needs no runtime permission, so the game opens at once.
        String[] needPerm = check(bean);
        if (null == needPerm) {
            openARGame(bean);
        } else {
            // The tips text is passed with the request; when the user refuses, an informational
            // dialog with a single button and empty listeners is shown, and the game is not
            // opened.
            baseRequestPermission(needPerm, new BaseActivity.PermissionCallBack() {
                @Override
                public void permGrant(String[] permission) {
                    openARGame(bean);

                }

                @Override
                public void permDeny(String[] permission) {
                    String tips = getPermissionTips(permission);
                    roundCornerDialog = new RoundCornerDialog(InteractiveGameActivity.this);
                    roundCornerDialog.setTitle(getString(R.string.take_care));
                    roundCornerDialog.setMessage(tips);
                    roundCornerDialog.setConfirmText(getString(R.string.confim));
                    roundCornerDialog.setShowCancelButton(false);
                    roundCornerDialog.setConfirmListener(new RoundCornerDialog.ConfirmListener() {
                        @Override
                        public void onConfirmClick() {

                        }
                    });
                    roundCornerDialog.setCancelListener(new RoundCornerDialog.CancelListener() {
                        @Override
                        public void onCancelClick() {

                        }
                    });
                    roundCornerDialog.show();
                }
            }, getPermissionTips(needPerm));
        }
    }

    /**
     * 设置RecyclerView滚动监听器
     */
    private void setOnScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mDistanceY += dy;
                // ^_^ 渐变 根据RecyclerView的滑动距离变化，渐变获取控件
                if (mDistanceY <= 500) {
                    // Integer division happens before the float divide: at 100 px, 100*255/500 =
                    // 51, so alpha = (255-51)/255 = 0.8 and the toolbar value below becomes 0.2.
                    float scale = (255 - mDistanceY * 255 / 500) / 255f;//255到0透明度
                    ll_shami.setAlpha(scale);
                    float scaleToolBar = 1 - scale;
                    // The gold toolbar style applies once the overlay alpha drops to about 0.2,
                    // which is roughly 400 px of scroll. Because this runs on every scroll event
                    // in that range, the fade-in animation restarts on each one.
                    if (scaleToolBar > 0.8) {
                        appBarLayout.setAlpha(scaleToolBar);
                        appBarLayout.setBackgroundResource(R.drawable.topbar_bg);
                        Animation anim = AnimationUtils.loadAnimation(InteractiveGameActivity.this, R.anim.anim_fade_in);
                        appBarLayout.startAnimation(anim);
                        setNavigationIcon(R.drawable.btn_back_gold);
                        setToolbarTitle(title);
                    } else {
                        appBarLayout.setBackgroundResource(R.color.translucent);
                        setNavigationIcon(R.drawable.btn_back);
                        setToolbarTitle(" ");
                    }
                } else {
                    // Past 500 px only the alpha values are set, so the background, icon and title
                    // keep whatever the last in-range event chose.
                    ll_shami.setAlpha(0);
                    appBarLayout.setAlpha(1);
                }
            }
        });
    }

    /**
     * Maps a game type to the runtime permissions it needs; question, guide-tour and any type not
     * listed in the switch return null.
     */
    public String[] check(InteractiveGameBean bean) {
        String[] neePerms = null;
        switch (bean.getType()) {
            case ARGameActivity.GAME_TYPE_AR_PHOTO:
                neePerms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case ARGameActivity.GAME_TYPE_QUESTION:
                neePerms = null;
                break;
            case ARGameActivity.GAME_TYPE_BALLOON:
                neePerms = new String[]{Manifest.permission.CAMERA};
                break;
            case ARGameActivity.GAME_TYPE_AR_RUNNER:
                neePerms = new String[]{Manifest.permission.CAMERA};
                break;
            case ARGameActivity.GAME_TYPE_POUR_WATER:
                neePerms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                break;
            case ARGameActivity.GAME_TYPE_PART:
                neePerms = new String[]{Manifest.permission.CAMERA};
                break;
            case ARGameActivity.GAME_TYPE_BELL_AR_PHOTO:
                neePerms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            case ARGameActivity.GAME_TYPE_COUPLET:
                neePerms = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                break;
            case ARGameActivity.GAME_TYPE_CATCH:
                neePerms = new String[]{Manifest.permission.CAMERA};
                break;
            case ARGameActivity.GAME_TYPE_AR_GUIDE_TOUR:
                neePerms = null;
                break;
        }
        return neePerms;
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView actionBarTitle) {
        // Initial toolbar look: a gold back icon and a blank title, which the scroll listener
        // later overwrites.
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        actionBarTitle.setText(" ");
        actionBarTitle.setTextColor(ContextCompat.getColor(this, R.color.c2_black));
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem rightActionBtn) {
        // The right action slot is kept blank and disabled.
        rightActionBtn.setIcon(R.drawable.btn_blank);
        rightActionBtn.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        // No menu item is handled here, so returning false leaves selection to default handling.
        return false;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Credentials and language are read once, when the request is built. On errorCode 0 a
        // non-empty list replaces mData entirely. An empty list keeps the old rows and shows an
        // error toast. A null body, a null result or a nonzero errorCode changes nothing.
        final String userId = pm.getLoginUserId();
        final String session = pm.getLoginSession();
        final String lang = pm.getLang();
        final KProgressHUD hud = KProgressHUD.create(InteractiveGameActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        // The hud is shown before the call and dismissed in both callbacks, also when the screen
        // has stopped and the response path returns early.
        ServiceFactory.getInstance()
                .getLandingIntroduceAPI()
                .getListInteractiveGame(userId, session, appPageId, lang).enqueue(new SessionCallback<Result<List<InteractiveGameBean>>>(this) {
            @Override
            public void onSessionResponse(Call<Result<List<InteractiveGameBean>>> call, Response<Result<List<InteractiveGameBean>>> response) {
                if (hud != null) {
                    hud.dismiss();
                }
                // The hud is dismissed first, so the early return here never leaves the spinner
                // showing.
                if (isStop()) {
                    return;
                }
                Result<List<InteractiveGameBean>> body = response.body();
                if (body == null) {
                    return;
                }
                if (body.getErrorCode() == 0) {
                    if (body.getResult() == null) return;
                    if (body.getResult().size() > 0) {
                        mData.clear();
                        mData.addAll(body.getResult());
                        // The adapter receives this same list instance, not a copy.
                        adapter.setDataList(mData);
                    } else {
                        Utils.Toast(getString(R.string.normal_error), InteractiveGameActivity.this);
                    }
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<InteractiveGameBean>>> call, Throwable t) {
                t.printStackTrace();
                if (hud != null) {
                    hud.dismiss();
                }
                Utils.Toast(getString(R.string.normal_error), InteractiveGameActivity.this);

            }
        });
    }


    /**
     * Routes by game type: the blessing type goes to a web page and the catch type first fetches
     * flower data, while every other type opens ARGameActivity directly. A null bean is ignored.
     */
    private void openARGame(InteractiveGameBean bean) {
        if (bean == null) {
            return;
        }
        String title = bean.getTitle();
        // This local pm hides the field of the same name; both come from
        // PreferenceManager.getInstance.
        PreferenceManager pm = PreferenceManager.getInstance(this);
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        switch (bean.getType()) {
            case ARGameActivity.GAME_TYPE_ND_BLESSING:
                openH5GameBlessing(title);
                break;
            case ARGameActivity.GAME_TYPE_CATCH:
                openCatchFlowersGame(userId, session, lang, bean.getType(), title);
                break;
            default:
                Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
                // Copies all of this screen's extras, including "page_data", into the new intent;
                // the putExtra calls below add to or overwrite them.
                intent.putExtras(getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_need_reload_data", true);
                intent.putExtra("call_from", InteractiveGameActivity.class);

                intent.putExtra("game_type", bean.getType());
                intent.putExtra("game_title", title);
                intent.putExtra("scenic_id", "");
                intent.putExtra("game_bean", bean);
                startActivity(intent);
                break;
        }
    }

    /**
     * The game starts only after the flower request succeeds with errorCode 0 and a non-null
     * result. A failure is only logged, and the user sees no message.
     */
    private void openCatchFlowersGame(String userId, String session, String lang, final int gameType, final String title) {
        ServiceFactory.getInstance()
                .getGameAPI()
                .requestFlowers(userId, session, lang).enqueue(new SessionCallback<Result<FlowerResult>>(this) {
            @Override
            public void onSessionResponse(Call<Result<FlowerResult>> call, Response<Result<FlowerResult>> response) {
                Log.d(TAG, "response:" + response);
                Result<FlowerResult> result = response.body();
                if (result == null || result.getResult() == null || result.getErrorCode() != 0) {
                    return;
                }
                FlowerResult r = result.getResult();

                Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
                intent.putExtras(getIntent());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("is_need_reload_data", true);
                intent.putExtra("call_from", InteractiveGameActivity.class);
                intent.putExtra("game_type", gameType);
                intent.putExtra("game_title", title);
                intent.putExtra("series_id", r.getSeriesId());
                // The whole FlowerResult is passed as JSON next to its series id, so
                // ARGameActivity receives both.
                intent.putExtra("json", new Gson().toJson(result.getResult()));
                startActivity(intent);
            }

            @Override
            public void onSessionFailure(Call<Result<FlowerResult>> call, Throwable t) {
                Log.d(TAG, "request flowers failed", t);
            }
        });
    }

    /**
     * Opens the blessing web game at the address in the app init config. A null body launches
     * nothing, while a request failure shows a toast.
     */
    private void openH5GameBlessing(final String title) {
        ServiceFactory.getInstance()
                .getJsonFileAPI()
                .getAppInitConfig().enqueue(new SessionCallback<AppInitConfig>(this) {
            @Override
            public void onSessionResponse(Call<AppInitConfig> call, Response<AppInitConfig> response) {
                AppInitConfig appInitConfig = response.body();
                if (appInitConfig != null) {
                    // The language is appended with '&', so the configured address is expected to
                    // already carry a query string.
                    String url = appInitConfig.getH5GameBlessing() + "&lang=" + pm.getLang();
                    Intent intent = new Intent(getApplicationContext(), GameWebActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra("call_from", InteractiveGameActivity.class);
                    intent.putExtra("web_title", title);
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
            }

            @Override
            public void onSessionFailure(Call<AppInitConfig> call, Throwable t) {
                Toast.makeText(InteractiveGameActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 登录还是注册Dialog
     */
    private void isRegisterDialog(final InteractiveGameBean bean) {
        DialogView dialogView = new DialogView(InteractiveGameActivity.this, false);
        dialogView.setDialogTitle(getString(R.string.register));
        dialogView.setMessage(getString(R.string.ar_camera_dialog_message));
        dialogView.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialogView.setBtnLeftBG(R.drawable.btn_short);
        dialogView.setBtnRightBG(R.drawable.btn_short);
        // "Register later" continues into the normal permission-and-launch path, while "Register
        // now" opens RegisterActivity without starting the game.
        dialogView.setBtnLeft(getString(R.string.register_later), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                checkPermission(bean);
            }
        });
        dialogView.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                Intent intent = new Intent(InteractiveGameActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        dialogView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE that carries "GameSupportBeans" resets the
        // scroll distance and makes a hidden app bar visible again.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data.hasExtra("GameSupportBeans")) {
            mDistanceY = 0;
            if (appBarLayout.getVisibility() == View.INVISIBLE) {
                appBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a points callback that stores the awarded points in addPoint for onResume to clear; a
     * failure leaves addPoint untouched.
     */
    private AddUserPointsCallBack getAddPointsCallBack() {
        AddUserPointsCallBack callBack = new AddUserPointsCallBack();
        callBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints entity) {
                addPoint = entity.getPoint();
            }

            @Override
            public void addFailed() {
            }
        });
        return callBack;
    }

}
