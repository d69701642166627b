/*
 * Shows one scenic spot: a header with its cover image, title, text, opening time and distance,
 * above a list of cards for games, AR tours, panoramas, nearby maps and web pages. The spot id and
 * launch flags come from intent extras in setOnCreate or onNewIntent. handleBeaconEvent first
 * turns beacon card details into cards, then loadData fetches the spot detail and rebuilds mData
 * in a fixed order: beacon cards, game-support cards, server cards, and a bottom FOOT card. Card
 * taps go through an optional register dialog and a permission check before opening
 * ARGameActivity, a web page or a server-backed game. EventBus events, the GameSupportActivity
 * result and the share points callback all feed back into the same list and point state.
 */
package com.zenmeria.fgs.visit;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.interaction.BenedictionActivity;
import com.zenmeria.fgs.config.BaseActivity;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.gamify.GameWebActivity;
import com.zenmeria.fgs.homepage.Map2DActivity;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.main.MessageEvent;
import com.zenmeria.fgs.main.MessageEventType;
import com.zenmeria.fgs.main.WebActivity;
import com.zenmeria.fgs.punchCard.CollectFootMarkActivity;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.AppInitConfig;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.BlessingWord;
import com.zenmeria.fgs.server.model.FlowerResult;
import com.zenmeria.fgs.server.model.InteractiveGameBean;
import com.zenmeria.fgs.server.model.PunchCardMessage;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.ScenicSpotCardSubListBean;
import com.zenmeria.fgs.server.model.ScenicSpotCardViewBean;
import com.zenmeria.fgs.server.model.ScenicSpotDetail;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.PlayAssetsFileUtil;
import com.zenmeria.fgs.util.RoundCornerDialog;
import com.zenmeria.fgs.util.ScreenUtil;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.util.WeekUtil;
import com.zenmeria.fgs.widget.DialogView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Display the scenic spot introduce view
 */

public class ScenicSpotIntroduceActivity extends CommonActivity {

    private static final String TAG = ScenicSpotIntroduceActivity.class.getSimpleName();

    /**
     * Source of the login user id, session, language and last known latitude and longitude.
     * loadData and the blessing request read these again on every call, so a changed login or
     * location is picked up on the next reload.
     */
    private PreferenceManager pm;
    private ImagePresenter imagePresenter;

    private AppBarLayout appBarLayout;
    private RecyclerViewHeader recyclerViewHeader;
    private LinearLayout ll_shami;
    private SimpleDraweeView scenicSpotIntroduceBg;
    private ImageView shaMiImg;
    private ImageView iv_geoar;
    private TextView scenicSpotIntroduceTitle;
    private TextView scenicSpotIntroduceContent;
    private TextView scenicSpotIntroduceContent2;
    private TextView tv_distance;
    private TextView tv_time;
    private TextView scenicDetail;
    private ImageView btn_scenicspots_like;
    private ImageView btn_scenicspots_info;
    private RelativeLayout rl_shami1;
    private RelativeLayout rl_shami2;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardViewAdapter adapter;
    private List<ScenicSpotCardViewBean> mData;
    /**
     * Running sum of the vertical scroll deltas from onScrolled, which is the list's scroll
     * offset. It is reset to 0 whenever the list is rebuilt or the support cards are prepended, so
     * the header fade and the toolbar threshold start again from the top.
     */
    private int mDistanceY;
    /**
     * Only the last dy seen, not a sum. When scrolling stops, its sign tells the idle handler
     * whether the final movement was up (positive) or down (negative).
     */
    private int mDy;
    private TextView tv_game_help;
    /**
     * Is -1 when the "scenic_spot_id" extra is missing. loadData still sends it as the string
     * "-1", but the bottom-card click refuses to open GameSupportActivity with that value.
     */
    private Integer scenicId;

    /**
     * One-shot flag. After the first successful load the list scrolls by the header height, so
     * beacon-launched visits open on the cards, and the flag is then cleared so later reloads keep
     * the normal position.
     */
    private boolean isFromBeacon;

    public static final String IS_FROM_BEACON = "is_from_beacon";

    private boolean gameWebActivity;
    private int gameWebActivityAddSharePoint;
    private boolean arImagePreviewActivity;
    private int arImagePreviewActivityAddSharePoint;

    private boolean punch_card_btn_enable;

    private PlayAssetsFileUtil play = null;
    private final String MP3_PATH = "stamp_sound_effect_mixdown.mp3";

    /**
     * Cards built by handleBeaconEvent, one per accepted BeaconCardDetail and in the same order.
     * loadData relies on the index i of this list matching index i of mBeaconEventDetails.
     */
    private List<ScenicSpotCardViewBean> mBeaconCards = new ArrayList<>();
    private List<BeaconCardDetail> mBeaconEventDetails = new ArrayList<>();

    /**
     * Set true only when handleBeaconEvent accepts at least one detail. It decides whether
     * loadData puts beacon cards first and whether the bottom card stays clickable.
     */
    private boolean hasBeaconEvent = false;

    private boolean isToMainActivity = true;

    /**
     * When an incoming intent sets this false, onNewIntent keeps the current list, scroll state
     * and flags and does not reload.
     */
    private boolean isNeedReloadData;

    public static final String IS_TO_MAIN_ACTIVITY = "is_to_main_activity";

    public static final String IS_NEED_RELOAD_DATA = "is_need_reload_data";

    /**
     * Request code for GameSupportActivity. onActivityResult only handles results that carry this
     * code and RESULT_OK.
     */
    private final int REQUEST_CODE = 1002;

    /**
     * Filled by the scan at the end of a successful loadData from the NEARBY card's first sub
     * item. It stays null until such a card has been seen, and openARTour forwards it.
     */
    private String nearByUrl;
    private String nearByTitle;
    private String webRightTitle;
    /**
     * Empty until the spot detail loads, so tapping the info button before then opens WebActivity
     * with an empty URL.
     */
    private String visitInfoUrl = "";
    private String textTitle = "";
    private String textContent = "";
    private String textDescription = "";

    private ScenicSpotCardViewBean cardBean = new ScenicSpotCardViewBean();

    /**
     * Sub items of the AR_TOUR card, taken either from the beacon details or from the game-support
     * result. They are passed whole to ARGameActivity by openARTour.
     */
    private List<ScenicSpotCardSubListBean> arTourList = new ArrayList<>();
    /**
     * The single FOOT card object, reused across reloads and always appended last by loadData.
     * onActivityResult relies on it being the last element of mData.
     */
    private ScenicSpotCardViewBean bottomData = new ScenicSpotCardViewBean();

    private int panoramaPosition = 0;
    private String panoramaTitle = "";
    private String panoramaUrl = "";

    private boolean isBackARGameActivity;

    private RoundCornerDialog roundCornerDialog;

    /**
     * Read once in setOnCreate. openArGame and the EventBus handler pass these cached values to
     * the game requests instead of re-reading the preferences.
     */
    String lang, session, userId;

    String arTourResult = "";

    private boolean isARTourItem = false;

    /**
     * Shared by the four header controls. The info button opens the visit notes page, the like
     * button fetches blessing words, the AR icon checks permissions for AR navigation, and the
     * detail text opens the full text page.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_scenicspots_info:
                    Intent intent = new Intent(ScenicSpotIntroduceActivity.this, WebActivity.class);
                    intent.putExtra("web_title", getString(R.string.visit_need_know));
                    intent.putExtra("web_url", visitInfoUrl);
                    startActivity(intent);
                    break;
                case R.id.btn_scenicspots_like:
                    requestBlessingWordsForPOI();
                    break;
                case R.id.iv_geoar:
                    checkARNavigation();

                    break;
                case R.id.scenicDetail:
                    intent = new Intent(ScenicSpotIntroduceActivity.this, TextContentDetailActivity.class);
                    // All current extras, including the spot id and beacon data, are forwarded
                    // before the title and content extras are added on top.
                    intent.putExtras(getIntent());
                    intent.putExtra(TextContentDetailActivity.TITLE, textTitle);
                    // The body text and the description are joined by one blank line, as two
                    // separate paragraphs on the detail screen.
                    intent.putExtra(TextContentDetailActivity.CONTENT, textContent + "\n\n" + textDescription);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Set when the share menu item is tapped. onResume checks it together with addPoint after the
     * share screen returns.
     */
    private boolean isShare;
    /**
     * Holds the points reported by the share callback. It stays 0 until addSuccess runs, and
     * onResume resets it after showing the score page once.
     */
    private int addPoint = 0;
    private String sealUrl = "";
    private String sealHelpUrl = "";
    private String sealTitle = "";

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scenic_spot_introduce_activity);
        mData = new ArrayList<>();
        mDistanceY = 0;
        pm = PreferenceManager.getInstance(this.getApplicationContext());
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
        imagePresenter = new FrescoImagePresenter();

        scenicId = getIntent().getIntExtra("scenic_spot_id", -1);

        isToMainActivity = getIntent().getBooleanExtra(IS_TO_MAIN_ACTIVITY, true);

        isFromBeacon = getIntent().getBooleanExtra(IS_FROM_BEACON, false);

        gameWebActivity = getIntent().getBooleanExtra("GameWebActivity", false);

        gameWebActivityAddSharePoint = getIntent().getIntExtra("addPoint", 0);

        arImagePreviewActivity = getIntent().getBooleanExtra("arImagePreviewActivity", false);

        arImagePreviewActivityAddSharePoint = getIntent().getIntExtra("arImagePreviewActivityAddSharePoint", 0);

        punch_card_btn_enable = true;

        // Paired with the unregister in setOnDestroy. It must happen before handleBeaconEvent
        // posts its event; the MessageEvent handler here ignores that event's type.
        EventBus.getDefault().register(this);

        // Must run before loadData, because the request callback reads mBeaconCards,
        // mBeaconEventDetails and hasBeaconEvent to decide which beacon cards to show.
        handleBeaconEvent();
        loadData();

        isBackARGameActivity = getIntent().getBooleanExtra("is_back_ar_game_activity", false);
        isNeedReloadData = getIntent().getBooleanExtra(IS_NEED_RELOAD_DATA, true);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() would keep returning the original intent, and the reads of the
        // spot id, AR tour result and back flag below would see stale extras.
        setIntent(intent);
        isNeedReloadData = intent.getBooleanExtra(IS_NEED_RELOAD_DATA, true);
        if (!isNeedReloadData) return;
        mDistanceY = 0;
        if (appBarLayout != null) {
            appBarLayout.setVisibility(View.VISIBLE);
        }
        // The old beacon details are cleared before handleBeaconEvent reloads them from the new
        // intent or from the stored preference.
        if (mBeaconEventDetails != null) {
            mBeaconEventDetails.clear();
        }
        scenicId = getIntent().getIntExtra("scenic_spot_id", -1);
        arTourResult = getIntent().getStringExtra("ar_tour_result");
        isToMainActivity = intent.getBooleanExtra(IS_TO_MAIN_ACTIVITY, true);
        isFromBeacon = intent.getBooleanExtra(IS_FROM_BEACON, false);
        gameWebActivity = intent.getBooleanExtra("GameWebActivity", false);
        gameWebActivityAddSharePoint = intent.getIntExtra("addPoint", 0);
        arImagePreviewActivity = intent.getBooleanExtra("arImagePreviewActivity", false);
        arImagePreviewActivityAddSharePoint = intent.getIntExtra("arImagePreviewActivityAddSharePoint", 0);

        punch_card_btn_enable = true;

        hideBeaconDialog();

        handleBeaconEvent();

        // The list is emptied and the adapter notified before the request, so the old spot's cards
        // do not stay visible while the new detail loads.
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        } else {
            mData.clear();
        }
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadData();

        isBackARGameActivity = getIntent().getBooleanExtra("is_back_ar_game_activity", false);
    }

    @Override
    public void onBackPressed() {
        if (isBackARGameActivity) {
            //back ar-game
            Intent i = new Intent(this, ARGameActivity.class);
            i.putExtra("is_back_ar_game", true);
            i.putExtra("is_back_main_activity", true);
            startActivity(i);
        }

        super.onBackPressed();
    }

    @Override
    protected void onResume() {

        if (isShare && addPoint > 0) {
            isShare = false;
            Utils.startActivityToScorePage(this, String.valueOf(addPoint), getString(R.string.finish_share), 1, scenicId);
            addPoint = 0;
        }

        if (MyApplication.isShowAddScoreFailedDialog) {
            Utils.showAddScoreFailedDialog(this);
        }

        super.onResume();
    }

    @Override
    public void setOnDestroy() {
        EventBus.getDefault().unregister(this);
        mData.clear();
        mData = null;

    }

    @Override
    public void findView() {
        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackgroundResource(R.color.translucent);
        ll_shami = findViewById(R.id.ll_shami);
        recyclerViewHeader = findViewById(R.id.recyclerViewHeader);

        scenicSpotIntroduceBg = findViewById(R.id.scenicSpotIntroduceBg);
        shaMiImg = findViewById(R.id.shaMiImg);
        iv_geoar = findViewById(R.id.iv_geoar);
        scenicSpotIntroduceTitle = findViewById(R.id.scenicSpotIntroduceTitle);
        scenicSpotIntroduceContent = findViewById(R.id.scenicSpotIntroduceContent);
        scenicSpotIntroduceContent2 = findViewById(R.id.scenicSpotIntroduceContent2);
        tv_distance = findViewById(R.id.tv_distance);
        tv_time = findViewById(R.id.tv_time);
        scenicDetail = findViewById(R.id.scenicDetail);
        btn_scenicspots_like = findViewById(R.id.btn_scenicspots_like);
        btn_scenicspots_info = findViewById(R.id.btn_scenicspots_info);
        iv_geoar.setOnClickListener(listener);
        scenicDetail.setOnClickListener(listener);
        btn_scenicspots_info.setOnClickListener(listener);
        btn_scenicspots_like.setOnClickListener(listener);

        rl_shami1 = findViewById(R.id.rl_shami1);
        rl_shami2 = findViewById(R.id.rl_shami2);
        // For example, a 1920 px tall screen gives a top margin of 1920 * 2 / 5 = 768 px.
        int screenHeight = new ScreenUtil(this).getScreenSize("height");


        // One LayoutParams object is applied to both blocks, so they share the same margins.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_shami1.getLayoutParams();
        layoutParams.setMargins(0, screenHeight * 2 / 5, 0, 0);
        rl_shami1.setLayoutParams(layoutParams);
        rl_shami2.setLayoutParams(layoutParams);

        layoutManager = new LinearLayoutManager(this);


        recyclerView = findViewById(R.id.scenicSpotCardViewList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Makes the header part of the RecyclerView's scrolling, so the scroll offset tracked in
        // mDistanceY includes the header.
        recyclerViewHeader.attachTo(recyclerView);
        adapter = new CardViewAdapter(this);
        adapter.setOnItemClickListener(new ListItemClick<ScenicSpotCardViewBean>() {
            @Override
            public void onItemClick(View v, int position, ScenicSpotCardViewBean dataItem) {
                // FOOT is the type given to bottomData, the single bottom card
                // appended in loadData. Only that card reacts to a whole-item click, and only
                // while its canClick is set.
                if (dataItem.getType() == CardViewTypeEnum.FOOT && dataItem.isCanClick()) {
                    if (scenicId != null && scenicId != -1) {
                        Intent intent = new Intent(ScenicSpotIntroduceActivity.this, GameSupportActivity.class);
                        intent.putExtra("scenicId", scenicId);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        });

        // Handles the button inside a card. The card type chooses the target. WEB_URL and PANORAMA
        // use only the first sub item and do nothing unless its source URL is non-empty. NEARBY
        // opens the map. The game types may pass through the register dialog.
        adapter.addCardViewBtnOnClickListener(new ListItemClick<ScenicSpotCardViewBean>() {
            @Override
            public void onItemClick(View v, int position, ScenicSpotCardViewBean dataItem) {
                cardBean = dataItem;
                if (dataItem.getType() == CardViewTypeEnum.WEB_URL && !TextUtils.isEmpty(dataItem.getSubList().get(0).getSourceUrl())) {
                    Intent intent = new Intent(ScenicSpotIntroduceActivity.this, WebActivity.class);
                    intent.putExtra("web_title", dataItem.getSubList().get(0).getTitle());
                    intent.putExtra("web_url", dataItem.getSubList().get(0).getSourceUrl());
                    intent.putExtra("toScenicSpotIntroduceActivity", true);
                    intent.putExtra("scenic_spot_id", scenicId);
                    startActivity(intent);
                    return;
                } else if (dataItem.getType() == CardViewTypeEnum.NEARBY) {
                    Intent intent = new Intent(ScenicSpotIntroduceActivity.this, Map2DActivity.class);
                    startActivity(intent);
                } else if (dataItem.getType() == CardViewTypeEnum.PANORAMA && !TextUtils.isEmpty(dataItem.getSubList().get(0).getSourceUrl())) {
                    Intent intent = new Intent(ScenicSpotIntroduceActivity.this, WebActivity.class);
                    intent.putExtra("tour_type", 4);
                    intent.putExtra("panorama_title", dataItem.getSubList().get(0).getTitle());
                    intent.putExtra("panorama_url", dataItem.getSubList().get(0).getSourceUrl());
                    intent.putExtra("toScenicSpotIntroduceActivity", true);
                    intent.putExtra("scenic_spot_id", scenicId);
                    startActivity(intent);
                    return;
                } else if (dataItem.getType() == CardViewTypeEnum.GAME || dataItem.getType() == CardViewTypeEnum.AR_TOUR ||
                        dataItem.getType() == CardViewTypeEnum.GAME_QUESTION) {

                    // The prompt flag is cleared before the dialog is shown, so a guest (login
                    // type 0) sees it at most once. Later taps go straight to checkPermission.
                    if (pm.isShowGameRegisterDialog() && pm.getLoginUserType() == 0) {
                        pm.putIsShowGameRegisterDialog(false);
                        isRegisterDialog(dataItem, false);
                    } else {
                        checkPermission(dataItem);
                    }
                } else {
                    Toast.makeText(ScenicSpotIntroduceActivity.this, "type = " + dataItem.getType() + ", name = " + dataItem.getName(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Fades the header block while scrolling and, when scrolling stops, slides the toolbar in
        // or out depending on the position and the direction of the last delta.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 重写滑动状态监听
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 列表头部仍可见时显示标题栏
                        int headerHeight = recyclerViewHeader.getHeight();
                        int appBarHeight = appBarLayout.getHeight();
                        if (mDistanceY <= headerHeight - appBarHeight) {
                            if (appBarLayout.getVisibility() == View.INVISIBLE) {
                                Animation animUP = AnimationUtils.loadAnimation(ScenicSpotIntroduceActivity.this, R.anim.push_down_in);
                                appBarLayout.startAnimation(animUP);
                                animUP.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        appBarLayout.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                            }
                            return;
                        }
                        // 上滑
                        if (mDy > 0 && appBarLayout.getVisibility() == View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(ScenicSpotIntroduceActivity.this, R.anim.push_up_out);
                            appBarLayout.startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    appBarLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }
                        // 下滑
                        if (-mDy > 0 && appBarLayout.getVisibility() == View.INVISIBLE) {
                            Animation animDown = AnimationUtils.loadAnimation(ScenicSpotIntroduceActivity.this, R.anim.push_down_in);
                            appBarLayout.startAnimation(animDown);
                            animDown.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    appBarLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                        }
                        break;
                    default:
                        break;
                }
            }

            // 重写滑动监听，ll_shami随滑动距离逐渐变透明
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Alpha falls linearly to zero over the first 500 px of scroll. For example, at
                // 250 px: 250 * 255 / 500 = 127 (integer division), 255 - 127 = 128, and 128 / 255
                // is about 0.50. Past 500 the block is fully transparent.
                mDistanceY += dy;
                mDy = dy;
                if (mDistanceY <= 500) {
                    ll_shami.setAlpha((255 - mDistanceY * 255 / 500) / 255f);
                } else{
                    ll_shami.setAlpha(0);
                }
            }
        });

        mData.clear();

        loadData();
    }

    /**
     * Offers registration before a game or AR navigation. "Later" goes on with the original
     * action, chosen by isARNavigationBtn. "Now" opens RegisterActivity with the spot id and does
     * not start the action.
     */
    private void isRegisterDialog(final ScenicSpotCardViewBean dataItem, final boolean isARNavigationBtn) {
        DialogView dialog = new DialogView(this, false);
        dialog.setDialogTitle(getString(R.string.register));
        dialog.setMessage(getString(R.string.ar_camera_dialog_message));
        dialog.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialog.setBtnLeftBG(R.drawable.btn_short);
        dialog.setBtnRightBG(R.drawable.btn_short);
        dialog.setBtnLeft(getString(R.string.register_later), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

                if (isARNavigationBtn){
                    checkARNavigation();
                }else
                    checkPermission(dataItem);
            }
        });
        dialog.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                Intent intent = new Intent(ScenicSpotIntroduceActivity.this, RegisterActivity.class);
                intent.putExtra("scenic_spot_id", scenicId);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Opens the game at once when check() needs no permissions. Otherwise it asks through
     * baseRequestPermission and opens the game only when they are granted.
     */
    private void checkPermission(final ScenicSpotCardViewBean dataItem) {
        String[] perms = check(dataItem);
        if (perms == null) {
            openArGame(dataItem);
        } else {
            baseRequestPermission(perms, new BaseActivity.PermissionCallBack() {
                @Override
                public void permGrant(String[] perms) {
                    openArGame(dataItem);
                }

                @Override
                public void permDeny(String[] perms) {
                    // On denial a one-button notice lists the missing permissions. Its confirm and
                    // cancel listeners do nothing, so closing it only dismisses the notice and no
                    // game starts.
                    String message = getPermissionTips(perms);

                    roundCornerDialog = new RoundCornerDialog(ScenicSpotIntroduceActivity.this);
                    roundCornerDialog.setTitle(getString(R.string.take_care));
                    roundCornerDialog.setMessage(message);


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
            }, getPermissionTips(perms));
        }
    }

    /**
     * Always asks for camera and storage read before AR navigation. Denial shows the same kind of
     * notice as checkPermission.
     */
    private void checkARNavigation() {
        String[] perms = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };

        baseRequestPermission(perms, new BaseActivity.PermissionCallBack() {
            @Override
            public void permGrant(String[] perms) {
                startARNavigation();
            }

            @Override
            public void permDeny(String[] perms) {
                String message = getPermissionTips(perms);
                roundCornerDialog = new RoundCornerDialog(ScenicSpotIntroduceActivity.this);
                roundCornerDialog.setTitle(getString(R.string.take_care));
                roundCornerDialog.setMessage(message);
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
        }, getPermissionTips(perms));
    }

    public void startARNavigation() {
        // Starts ARGameActivity in navigation mode with an empty title. Unlike the game launches,
        // it does not forward this activity's extras or add CLEAR_TOP.
        Intent intent = new Intent(ScenicSpotIntroduceActivity.this, ARGameActivity.class);
        intent.putExtra(IS_NEED_RELOAD_DATA, true);
        intent.putExtra("call_from", ScenicSpotIntroduceActivity.class);
        intent.putExtra("game_type", ARGameActivity.TYPE_AR_NAVIGATION);
        intent.putExtra("game_title", "");
        intent.putExtra("scenic_id", scenicId);
        startActivity(intent);
    }

    /**
     * Maps a card to the permissions its game needs. AR_TOUR and GAME_QUESTION cards, and sub-item
     * game types not listed in the switch, give null, which lets checkPermission open the game
     * without asking. Other card types read the first sub item, so their sub list must not be
     * empty.
     */
    public String[] check(ScenicSpotCardViewBean data) {
        String[] perms = null;
        if (data.getType() == CardViewTypeEnum.AR_TOUR || data.getType() == CardViewTypeEnum.GAME_QUESTION) {
        } else {
            switch (data.getSubList().get(0).getType()) {
                case ARGameActivity.GAME_TYPE_AR_PHOTO:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    };

                    break;
                case ARGameActivity.GAME_TYPE_BALLOON:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                    };
                    break;
                case ARGameActivity.GAME_TYPE_AR_RUNNER:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                    };
                    break;
                case ARGameActivity.GAME_TYPE_POUR_WATER:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                    };
                    break;
                case ARGameActivity.GAME_TYPE_PART:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                    };
                    break;
                case ARGameActivity.GAME_TYPE_BELL_AR_PHOTO:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    };
                    break;
                case ARGameActivity.GAME_TYPE_COUPLET:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                    };
                    break;
                case ARGameActivity.GAME_TYPE_CATCH:
                    perms = new String[]{
                            Manifest.permission.CAMERA,
                    };
            }
        }

        return perms;
    }

    /**
     * Chooses how a game opens. AR tours and the default case start ARGameActivity directly.
     * Question, catch-flowers and blessing games first fetch data from the server and only start
     * once the response arrives.
     */
    private void openArGame(final ScenicSpotCardViewBean dataItem) {
        if (dataItem == null) return;
        String title = dataItem.getName();

        if (dataItem.getType() == CardViewTypeEnum.AR_TOUR) {
            // Passing -1 makes openARTour leave out the series_id extra.
            openARTour(-1, dataItem);

        } else if (dataItem.getType() == CardViewTypeEnum.GAME_QUESTION) {
            openQuestionGame(userId, session, lang, title, false);
        } else {
            ScenicSpotCardSubListBean subItem = dataItem.getSubList().get(0);
            int type = subItem.getType();
            switch (type) {
                case ARGameActivity.GAME_TYPE_ND_BLESSING:
                    openH5GameBlessing(title);
                    break;
                case ARGameActivity.GAME_TYPE_CATCH:
                    openCatchFlowersGame(userId, session, lang, subItem.getType(), title);
                    break;
                default:
                    // Every other game type is described to ARGameActivity by an
                    // InteractiveGameBean copied from the first sub item, with an empty cover
                    // image.
                    InteractiveGameBean gameBean = new InteractiveGameBean();
                    gameBean.setSeriesId(subItem.getSeriesId());
                    gameBean.setType(subItem.getType());
                    gameBean.setTitle(subItem.getTitle());
                    gameBean.setListCoverImage("");
                    gameBean.setUnityGameTitle(subItem.getUnityGameTitle());
                    gameBean.setUnityGameContent(subItem.getUnityGameContent());
                    gameBean.setUnityButtonText(subItem.getUnityButtonText());
                    Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
                    // The current extras are forwarded and CLEAR_TOP is set, so an ARGameActivity
                    // already in the task is brought back rather than stacked again.
                    intent.putExtras(getIntent());
                    intent.putExtra(IS_NEED_RELOAD_DATA, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("call_from", ScenicSpotIntroduceActivity.class);
                    intent.putExtra("game_type", subItem.getType());
                    intent.putExtra("game_bean", gameBean);
                    intent.putExtra("game_title", title);
                    intent.putExtra("scenic_id", scenicId);
                    intent.putExtra("beacon_card", dataItem);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Starts the AR guided tour with everything it may open from inside the tour: the tour items,
     * the nearby map page, the panorama and the web page settings. These values come from the last
     * loadData scan.
     */
    private void openARTour(int id, ScenicSpotCardViewBean dataItem) {
        Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra(IS_NEED_RELOAD_DATA, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("ar_tour", (Serializable) arTourList);
        intent.putExtra("call_from", ScenicSpotIntroduceActivity.class);
        intent.putExtra("game_type", ARGameActivity.GAME_TYPE_AR_GUIDE_TOUR);
        intent.putExtra("game_title", dataItem.getName());
        if (id != -1) {
            intent.putExtra("series_id", id);
        }

        intent.putExtra("scenic_id", scenicId);
        intent.putExtra("beacon_card", dataItem);
        // The language is appended as a query string. This assumes the stored nearby URL has no
        // query of its own.
        intent.putExtra("nearby_url", nearByUrl + "?lang=" + pm.getLang());
        intent.putExtra("nearby_title", nearByTitle);
        intent.putExtra("panorama_title", panoramaTitle);
        intent.putExtra("panorama_url", panoramaUrl);
        intent.putExtra("web_title", sealTitle);
        intent.putExtra("web_right_url", sealHelpUrl);
        intent.putExtra("web_right_title", webRightTitle);
        intent.putExtra("web_url", sealUrl);

        startActivity(intent);
    }

    /**
     * Asks the server for blessing words for this spot and, on success, opens BenedictionActivity
     * with them. A non-zero error code or a failed call shows the generic error toast. An empty
     * body does nothing.
     */
    private void requestBlessingWordsForPOI() {
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String language = pm.getLang();

        ServiceFactory.getInstance().getBlessingApi().getBlessingWordsForPOI(userId, session, language, scenicId).enqueue(new SessionCallback<Result<List<BlessingWord>>>(this) {
            @Override
            public void onSessionResponse(Call<Result<List<BlessingWord>>> call, Response<Result<List<BlessingWord>>> response) {
                Result<List<BlessingWord>> result = response.body();
                if (result == null) return;
                if (result.getErrorCode() == 0) {
                    Intent intent = new Intent(ScenicSpotIntroduceActivity.this, BenedictionActivity.class);
                    intent.putExtra("benedictionWordList", (Serializable) result.getResult());
                    intent.putExtra("fromScenicSpotIntroduceActivity", true);
                    intent.putExtra("scenic_spot_id", scenicId);
                    startActivity(intent);
                } else {
                    Utils.Toast(getString(R.string.normal_error), ScenicSpotIntroduceActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<BlessingWord>>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), ScenicSpotIntroduceActivity.this);
            }
        });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView title) {
        toolbar.setNavigationIcon(R.drawable.btn_back);
        title.setText(getString(R.string.scenic_spots_title));
        title.setTextColor(Color.WHITE);

    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();

    }

    @Override
    public void setRightActionBtn(MenuItem h) {
        h.setIcon(R.drawable.btn_share);

    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.right_menu_btn:

                isShare = true;

                String lang = pm.getLang();
                // A missing language or zh_HK is mapped to zh_TW for the download link.
                if (lang == null || "zh_HK".equalsIgnoreCase(lang)) {
                    lang = "zh_TW";
                }

                String content = scenicSpotIntroduceContent.getText().toString() + "\n\n" + getString(R.string.share_content) + String.format("https://www.temple-app.example/go/%s/download.html", lang);
                // The share code passed here, together with the callback, makes the share award points.
                // Those points are read back into addPoint.
                Utils.shareMsg(this, "share", scenicSpotIntroduceTitle.getText().toString(), content, null, true, AddScoreType.SCENIC_CARD_SHARE, getAddPointsCallBack());
                return true;
        }
        return false;
    }

    /**
     * Reads the current login, language and location from the preferences each time, so a reload
     * uses fresh values.
     */
    private void loadData() {

        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        String scenicId = String.valueOf(this.scenicId);
        String latitude = pm.getLatitude();
        String longitude = pm.getLongitude();

        loadData(userId, session, scenicId, longitude, latitude, lang);

    }

    /**
     * Load data of the scenic spot from web service
     */

    private void loadData(String userId, String session, String scenicId, String longitude, String latitude, String lang) {

        final KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        ServiceFactory.getInstance().getSpotsListAPI().getScenicDetail(userId, session, scenicId, longitude, latitude, lang).enqueue(new SessionCallback<Result<ScenicSpotDetail>>(this) {
            @Override
            public void onSessionResponse(Call<Result<ScenicSpotDetail>> call, Response<Result<ScenicSpotDetail>> response) {

                if (hud != null) {
                    hud.dismiss();
                }

                // A response that arrives after the activity has stopped is dropped after the
                // spinner is dismissed.
                if (isStop()) {
                    return;
                }

                Result<ScenicSpotDetail> result = response.body();
                // A missing body, or an error code 0 with a null result, ends silently. Only a
                // non-zero error code shows the toast.
                if (result == null) return;

                if (result.getErrorCode() == 0) {
                    if (result.getResult() == null) {
                        return;
                    } else {
                        imagePresenter.onPresentImage(scenicSpotIntroduceBg, Uri.parse(result.getResult().getDetailCoverImage()));
                        textTitle = result.getResult().getName();
                        scenicSpotIntroduceTitle.setText(textTitle);

                        textContent = result.getResult().getTextContent();
                        String content = Utils.replaceBlank(textContent);
                        scenicSpotIntroduceContent.setText(content);
                        scenicSpotIntroduceContent2.setText(content);
                        textDescription = result.getResult().getDescription();
                        visitInfoUrl = result.getResult().getVisitInfoUrl();


                        // WeekUtil turns the opening hours and the server's current time into the
                        // shown text, so the result follows server time, not the device clock.
                        String openingTime = new WeekUtil(ScenicSpotIntroduceActivity.this).getOpeningTime(result.getResult().getOpeningTime(), result.getResult().getSystemTime());
                        tv_time.setText(openingTime);
                        // The distance is shown in kilometres above 1000, rounded to one decimal
                        // place. For example, 2345 becomes 2345 / 1000 * 10 = 23.45, rounds to 23,
                        // and 23 / 10 = 2.3 km. Up to 1000 the raw value is shown in the base
                        // unit, and a null distance shows "-".
                        if (result.getResult().getDistance() == null) {
                            tv_distance.setText(String.format(getString(R.string.distance), "-"));
                        } else if (result.getResult().getDistance() > 1000) {
                            double distance = result.getResult().getDistance();
                            double result_final = (Math.round(distance / 1000 * 10) / (double) 10);
                            tv_distance.setText(String.format(getString(R.string.distance_km), String.valueOf(result_final)));
                        } else {
                            tv_distance.setText(String.format(getString(R.string.distance), String.valueOf(result.getResult().getDistance())));
                        }

                        // The list is rebuilt from scratch each time, in the order beacon cards,
                        // game-support cards, server cards, then the FOOT card.
                        mData.clear();

                        if (hasBeaconEvent) {
                            if (mBeaconCards != null && mBeaconCards.size() > 0) {
                                for (int i = 0; i < mBeaconCards.size(); i++) {
                                    ScenicSpotCardViewBean scenicSpotCardViewBean = mBeaconCards.get(i);
                                    BeaconCardDetail beaconCardDetail = null;
                                    if (mBeaconEventDetails != null && mBeaconEventDetails.size() > 0) {
                                        // Index i of the details must line up with index i of the
                                        // cards built in handleBeaconEvent. A card is shown only
                                        // when its detail has a non-zero type and targets this
                                        // spot.
                                        beaconCardDetail = mBeaconEventDetails.get(i);
                                        if (scenicSpotCardViewBean != null && beaconCardDetail != null &&
                                                beaconCardDetail.getSignalAction().getScenicId() == ScenicSpotIntroduceActivity.this.scenicId.intValue() &&
                                                beaconCardDetail.getType() != 0) {
                                            mData.add(scenicSpotCardViewBean);
                                        }
                                    }
                                }
                            }
                        } else {
                            hasBeaconEvent = false;
                        }

                        // Support cards chosen earlier in GameSupportActivity are kept in
                        // MyApplication, so they survive reloads and come right after the beacon
                        // cards.
                        if (MyApplication.gameSupportBeans != null && MyApplication.gameSupportBeans.size() > 0) {
                            for (int i = 0; i < MyApplication.gameSupportBeans.size(); i++) {
                                BeaconCardDetail beaconCardDetail = MyApplication.gameSupportBeans.get(i);
                                ScenicSpotCardViewBean scenicSpotCardViewBean = new ScenicSpotCardViewBean();
                                scenicSpotCardViewBean.setScenicId(beaconCardDetail.getScenicId());
                                scenicSpotCardViewBean.setType(beaconCardDetail.getType());
                                scenicSpotCardViewBean.setScenicCardId(beaconCardDetail.getScenicCardId());
                                scenicSpotCardViewBean.setName(beaconCardDetail.getTitle());
                                scenicSpotCardViewBean.setContent(beaconCardDetail.getContent());
                                scenicSpotCardViewBean.setBgImage(beaconCardDetail.getBgImage());
                                scenicSpotCardViewBean.setSubList(beaconCardDetail.getSubList());
                                if (beaconCardDetail.getType() == CardViewTypeEnum.NEARBY) {
                                    scenicSpotCardViewBean.setCardViewBtnStr(getString(R.string.see_map));
                                } else {
                                    scenicSpotCardViewBean.setCardViewBtnStr(getString(R.string.game_start));
                                }
                                mData.add(scenicSpotCardViewBean);
                            }
                        }

                        // Server cards are filtered by Utils.filterData before they are appended.
                        if (result.getResult().getScenicCards() != null && result.getResult().getScenicCards().size() > 0) {
                            mData.addAll(Utils.filterData(result.getResult().getScenicCards(), ScenicSpotIntroduceActivity.this));
                        }

                        // The bottom card is clickable only when the spot supports games and no
                        // beacon or support cards are present. In every other case canClick is
                        // null and the FOOT click handler ignores it.
                        if (result.getResult().getIsGameSupport() == 1) {
                            bottomData.setType(CardViewTypeEnum.FOOT);
                            if (hasBeaconEvent) {
                                bottomData.setCanClick(null);
                            } else if (MyApplication.gameSupportBeans != null && MyApplication.gameSupportBeans.size() > 0) {
                                bottomData.setCanClick(null);
                            } else {
                                bottomData.setCanClick(true);
                            }

                            mData.add(bottomData);
                        } else {
                            bottomData.setType(CardViewTypeEnum.FOOT);
                            bottomData.setCanClick(null);
                            mData.add(bottomData);
                        }

                        // Records the panorama and nearby data that openARTour and the EventBus
                        // handler need. When several cards share a type, the last one wins, and
                        // each match reads its first sub item.
                        for (int i = 0; i < mData.size(); i++) {
                            if (mData.get(i).getType() == CardViewTypeEnum.PANORAMA) {
                                panoramaPosition = i;
                                panoramaTitle = mData.get(i).getSubList().get(0).getTitle();
                                panoramaUrl = mData.get(i).getSubList().get(0).getSourceUrl();
                            } else if (mData.get(i).getType() == CardViewTypeEnum.NEARBY) {
                                nearByUrl = mData.get(i).getSubList().get(0).getSourceUrl();
                                Log.v("spot", "poidetail nearByUrl:" + nearByUrl);
                                nearByTitle = mData.get(i).getSubList().get(0).getTitle();
                            }
                        }

                        // The adapter gets the same mData list, so later in-place edits in
                        // onActivityResult only need a notify call.
                        adapter.setDataList(mData);

                        if (isFromBeacon) {
                            recyclerView.scrollBy(0, recyclerViewHeader.getHeight());
                            isFromBeacon = false;
                        }
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), ScenicSpotIntroduceActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<ScenicSpotDetail>> call, Throwable t) {
                t.printStackTrace();

                if (hud != null) {
                    hud.dismiss();
                }
                Utils.Toast(getString(R.string.normal_error), ScenicSpotIntroduceActivity.this);
            }
        });
    }

    /**
     * Takes beacon details from the "BEACON_CARD" extra, or else from the stored current details.
     * It turns each detail into a card and then posts StartPlayBeaconCard. The first detail that
     * is null, has type 0 or targets another spot is removed, hasBeaconEvent is cleared, and the
     * method returns without posting. Cards built before that point stay in mBeaconCards.
     */
    private void handleBeaconEvent() {
        mBeaconEventDetails = (List<BeaconCardDetail>) getIntent().getSerializableExtra("BEACON_CARD");
        if (mBeaconEventDetails == null || mBeaconEventDetails.size() == 0) {

            mBeaconEventDetails = PreferenceManager.getCurrentBeaconCardDetails();
        }

        if (mBeaconEventDetails == null || mBeaconEventDetails.size() == 0) {
            return;
        } else {
            mBeaconCards.clear();
            for (int i = 0; i < mBeaconEventDetails.size(); i++) {
                BeaconCardDetail beaconCardDetail = mBeaconEventDetails.get(i);
                if (beaconCardDetail == null || beaconCardDetail.getType() == 0 ||
                        beaconCardDetail.getSignalAction().getScenicId() != scenicId.intValue()) {
                    mBeaconEventDetails.remove(i);
                    hasBeaconEvent = false;
                    return;
                } else {
                    // An AR_TOUR detail supplies the tour items later passed by openARTour.
                    if (mBeaconEventDetails.get(i).getType() == CardViewTypeEnum.AR_TOUR) {
                        arTourList.clear();
                        arTourList = mBeaconEventDetails.get(i).getSubList();
                    }
                    hasBeaconEvent = true;
                    ScenicSpotCardViewBean scenicSpotCardViewBean = new ScenicSpotCardViewBean();
                    scenicSpotCardViewBean.setScenicId(beaconCardDetail.getScenicId());
                    scenicSpotCardViewBean.setType(beaconCardDetail.getType());
                    scenicSpotCardViewBean.setScenicCardId(beaconCardDetail.getScenicCardId());
                    scenicSpotCardViewBean.setName(beaconCardDetail.getName());
                    scenicSpotCardViewBean.setContent(beaconCardDetail.getContent());
                    scenicSpotCardViewBean.setBgImage(beaconCardDetail.getBgImage());
                    scenicSpotCardViewBean.setSubList(beaconCardDetail.getSubList());
                    // A GAME card whose first sub item is a punch card gets the punch-card button
                    // label. Every other accepted card gets the start-game label.
                    if (beaconCardDetail.getType() == CardViewTypeEnum.GAME && beaconCardDetail.getSubList().get(0).getType() == ARGameActivity.GAME_TYPE_PUNCH_CARD) {
                        scenicSpotCardViewBean.setCardViewBtnStr(getString(R.string.punch_card));
                    } else {
                        scenicSpotCardViewBean.setCardViewBtnStr(getString(R.string.game_start));
                    }
                    mBeaconCards.add(scenicSpotCardViewBean);
                }
            }

            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessageEventType(MessageEventType.StartPlayBeaconCard);
            EventBus.getDefault().post(messageEvent);
        }
    }

    private void startARGameActivityForPermission() {
    }

    /**
     * Fetches this user's questions for the spot and starts the question game with them.
     * isBackARGameActivity is forwarded as an extra. An empty or failed response only logs, so
     * nothing opens.
     */
    private void openQuestionGame(String userId, String session, String locale, final String title, final boolean isBackARGameActivity) {
        ServiceFactory.getInstance().getGameAPI().listUserQuestion(userId, session, locale, scenicId).enqueue(new SessionCallback<Result<Object>>(ScenicSpotIntroduceActivity.this) {

            @Override
            public void onSessionResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                Log.d(TAG, "response:" + response);
                Result<Object> result = response.body();
                if (result != null && result.getResult() != null && result.getErrorCode() == 0) {
                    // The server result is kept as generic JSON and placed, unchanged, as
                    // questionList inside the object built below.
                    String json = new Gson().toJson(result.getResult());
                    Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra(IS_NEED_RELOAD_DATA, true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("call_from", ScenicSpotIntroduceActivity.class);
                    intent.putExtra("game_type", ARGameActivity.GAME_TYPE_QUESTION);

                    intent.putExtra("is_back_ar_game_activity", isBackARGameActivity);
                    intent.putExtra("game_title", title);
                    intent.putExtra("scenic_id", scenicId);
                    // the title is encoded by Gson so quotes in it keep the JSON valid
                    String jsonStr = "{\"id\":" + scenicId + ", \"title\":" + new Gson().toJson(title) + ", \"questionList\":" + json + "}";
                    intent.putExtra("json", jsonStr);
                    startActivity(intent);
                }

            }

            @Override
            public void onSessionFailure(Call<Result<Object>> call, Throwable t) {
                Log.d(TAG, "request flowers failed", t);

            }
        });
    }


    /**
     * Requests the user's flowers and starts the catch game with the result's series id and the
     * whole result as JSON. Failures only log.
     */
    private void openCatchFlowersGame(String userId, String session, String locale, final int gameType, final String title) {
        ServiceFactory.getInstance().getGameAPI().requestFlowers(userId, session, locale).enqueue(new SessionCallback<Result<FlowerResult>>(ScenicSpotIntroduceActivity.this) {

            @Override
            public void onSessionResponse(Call<Result<FlowerResult>> call, Response<Result<FlowerResult>> response) {
                Log.d(TAG, "response:" + response);
                Result<FlowerResult> result = response.body();
                if (result != null && result.getResult() != null && result.getErrorCode() == 0) {

                    FlowerResult flowerResult = result.getResult();
                    Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
                    intent.putExtras(getIntent());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(IS_NEED_RELOAD_DATA, true);
                    intent.putExtra("call_from", ScenicSpotIntroduceActivity.class);
                    intent.putExtra("game_type", gameType);
                    intent.putExtra("game_title", title);
                    intent.putExtra("scenic_id", scenicId);
                    intent.putExtra("series_id", flowerResult.getSeriesId());
                    intent.putExtra("json", new Gson().toJson(result.getResult()));
                    startActivity(intent);
                }

            }

            @Override
            public void onSessionFailure(Call<Result<FlowerResult>> call, Throwable t) {
                Log.d(TAG, "request flowers failed", t);

            }
        });
    }

    /**
     * Loads the app config to get the blessing web game URL, appends the language, and opens it in
     * GameWebActivity with the current extras. A null config does nothing, and a failed call shows
     * a short toast.
     */
    private void openH5GameBlessing(final String title) {

        ServiceFactory.getInstance().getJsonFileAPI().getAppInitConfig().enqueue(new SessionCallback<AppInitConfig>(this) {
            @Override
            public void onSessionResponse(Call<AppInitConfig> call, Response<AppInitConfig> response) {
                AppInitConfig config = response.body();
                if (config != null) {
                    // Uses "&" because the configured URL is expected to carry a query string
                    // already.
                    String url = config.getH5GameBlessing() + "&lang=" + pm.getLang();
                    Intent intent = new Intent(getApplicationContext(), GameWebActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra("fromType", "0");
                    intent.putExtra("web_title", title);
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
            }

            @Override
            public void onSessionFailure(Call<AppInitConfig> call, Throwable t) {
                Toast.makeText(ScenicSpotIntroduceActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScenicSpotCardSubListBean bean) {
        if (bean != null) {
            for (int i = 0; i < mData.size(); i++) {
                ScenicSpotCardViewBean dataItem = mData.get(i);

                if (bean.getRefTypeId().equals(String.valueOf(dataItem.getScenicCardId()))) {
                    cardBean = dataItem;
                    if (dataItem.getType() == CardViewTypeEnum.NEARBY) {
                        Intent intent = new Intent(ScenicSpotIntroduceActivity.this, Map2DActivity.class);
                        intent.putExtra("is_back_ar_game_activity", true);
                        startActivity(intent);
                    } else if (dataItem.getType() == CardViewTypeEnum.PANORAMA && !TextUtils.isEmpty(panoramaUrl)) {
                        Intent intent = new Intent(ScenicSpotIntroduceActivity.this, WebActivity.class);
                        intent.putExtra("is_back_ar_game_activity", true);
                        intent.putExtra("tour_type", 4);
                        intent.putExtra("panorama_title", panoramaTitle);
                        intent.putExtra("panorama_url", panoramaUrl);
                        startActivity(intent);

                    } else if (dataItem.getType() == CardViewTypeEnum.GAME) {
                        checkPermission(dataItem);
                    } else if (dataItem.getType() == CardViewTypeEnum.GAME_QUESTION) {
                        openQuestionGame(userId, session, lang, dataItem.getName(), true);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        } else {
            switch (event.getMessageEventType()) {
                case BeaconGameEnd:
                    receivePunchStep();
                    break;
            }
        }
    }

    /**
     * Does nothing without beacon details. Otherwise it sends the first detail's punch step id. On
     * success it plays the stamp sound and shows a dialog whose button opens the footprint
     * collection for the returned punch card.
     */
    private void receivePunchStep() {
        if (mBeaconEventDetails == null || mBeaconEventDetails.size() == 0) {
            return;
        }

        final PreferenceManager instance = PreferenceManager.getInstance(this);
        String user_id = instance.getLoginUserId();
        String session = instance.getLoginSession();
        String locale = instance.getLang();
        Integer punchStepId = mBeaconEventDetails.get(0).getPunchCardStepId();


        final KProgressHUD prgDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();

        ServiceFactory.getInstance().getGameAPI().receivePunchStep(user_id, session, locale, punchStepId).enqueue(new SessionCallback<Result<PunchCardMessage>>(ScenicSpotIntroduceActivity.this) {

            @Override
            public void onSessionResponse(Call<Result<PunchCardMessage>> call, Response<Result<PunchCardMessage>> response) {
                Log.d(TAG, "response:" + response);

                if (prgDialog != null)
                    prgDialog.dismiss();

                Result<PunchCardMessage> result = response.body();
                if (result == null || result.getErrorCode() != 0 || result.getResult() == null) {
                    return;
                } else {
                    //play the stamp sound effects
                    if (play == null) play = new PlayAssetsFileUtil();
                    // The sound player is created once on first use and reused for later steps.
                    play.playSound(ScenicSpotIntroduceActivity.this, MP3_PATH);

                    final PunchCardMessage message = result.getResult();
                    DialogView dialog = new DialogView(ScenicSpotIntroduceActivity.this, false);
                    dialog.setDialogTitle(message.getPopupTitle());
                    dialog.setMessage(message.getPopupContent());
                    dialog.setDialogImgSize(70, 70);
                    if (message.getStepImage() != null) {
                        dialog.setDialogImg(Uri.parse(message.getStepImage()));
                    }
                    dialog.setBtnCenter(getString(R.string.see_footstep_detail), new DialogView.onBtnClickListener() {
                        @Override
                        public void onclick() {
                            Intent intent = new Intent(getApplicationContext(), CollectFootMarkActivity.class);
                            intent.putExtras(getIntent());
                            intent.putExtra(CollectFootMarkActivity.PUNCH_CARD_ID, message.getUserPunchCardId());
                            intent.putExtra("is_need_jump_to_punch_card", true);
                            intent.putExtra(CollectFootMarkActivity.RECEIVE_PUNCH_STEP_IMG, message.getStepImage());
                            startActivity(intent);
                        }
                    });
                    dialog.show();

                }
            }

            @Override
            public void onSessionFailure(Call<Result<PunchCardMessage>> call, Throwable t) {

                Log.d(TAG, "request flowers failed", t);

                if (prgDialog != null)
                    prgDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data.hasExtra("GameSupportBeans")) {
                mDistanceY = 0;
                if (appBarLayout.getVisibility() == View.INVISIBLE) {
                    appBarLayout.setVisibility(View.VISIBLE);
                }
                // Stored globally so that the next loadData includes the same support cards in its
                // rebuilt list.
                MyApplication.gameSupportBeans = (List<BeaconCardDetail>) data.getSerializableExtra("GameSupportBeans");
                List<ScenicSpotCardViewBean> supportCardViewBeans = new ArrayList<>();
                if (MyApplication.gameSupportBeans != null && MyApplication.gameSupportBeans.size() > 0) {
                    for (int i = 0; i < MyApplication.gameSupportBeans.size(); i++) {
                        BeaconCardDetail beaconCardDetail = MyApplication.gameSupportBeans.get(i);
                        ScenicSpotCardViewBean scenicSpotCardViewBean = new ScenicSpotCardViewBean();
                        scenicSpotCardViewBean.setScenicId(beaconCardDetail.getScenicId());
                        scenicSpotCardViewBean.setType(beaconCardDetail.getType());
                        scenicSpotCardViewBean.setScenicCardId(beaconCardDetail.getScenicCardId());
                        scenicSpotCardViewBean.setName(beaconCardDetail.getTitle());
                        scenicSpotCardViewBean.setContent(beaconCardDetail.getContent());
                        scenicSpotCardViewBean.setBgImage(beaconCardDetail.getBgImage());
                        scenicSpotCardViewBean.setSubList(beaconCardDetail.getSubList());
                        if (beaconCardDetail.getType() == CardViewTypeEnum.NEARBY) {
                            scenicSpotCardViewBean.setCardViewBtnStr(getString(R.string.see_map));
                        } else {
                            scenicSpotCardViewBean.setCardViewBtnStr(getString(R.string.game_start));
                        }
                        supportCardViewBeans.add(scenicSpotCardViewBean);

                        if (beaconCardDetail.getType() == CardViewTypeEnum.AR_TOUR) {
                            arTourList.clear();
                            arTourList = beaconCardDetail.getSubList();
                        }

                    }
                    // The old list is copied before clearing, because mData is the same object the
                    // adapter holds. The support cards then go first, followed by the previous
                    // cards.
                    List<ScenicSpotCardViewBean> dataList = new ArrayList<>(mData);
                    mData.clear();
                    mData.addAll(supportCardViewBeans);
                    mData.addAll(dataList);
                    // The last element is the FOOT card that loadData always appends. Clearing its
                    // canClick stops it from opening GameSupportActivity again.
                    mData.get(mData.size() - 1).setCanClick(null);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }


    /**
     * Builds the share points callback. A success stores the awarded points in addPoint for
     * onResume, and a failure leaves addPoint at 0, so no score page appears.
     */
    private AddUserPointsCallBack getAddPointsCallBack() {
        AddUserPointsCallBack callBack = new AddUserPointsCallBack();
        callBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints points) {
                addPoint = points.getPoint();
            }

            @Override
            public void addFailed() {

            }
        });
        return callBack;
    }
}
