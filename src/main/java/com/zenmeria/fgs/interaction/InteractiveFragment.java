/*
 * Shows the home screen's carousel of interactive pages. On lazy load it reads the user id,
 * session, language and login type from preferences and asks the server for the page list, then
 * hands the result to a main-thread Handler that builds the ViewPager half a second later. Tapping
 * a page acts on its action type: types 1 and 2 go through an optional one-time registration
 * prompt and a camera permission request before the AR game starts, and types 3 and 4 open their
 * own activities with the page data. The toolbar offers search and an inbox badge fed by a stored
 * count, and EventBus network events trigger a reload.
 */
package com.zenmeria.fgs.interaction;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.Notification.NotificationActivity;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.BaseActivity;
import com.zenmeria.fgs.config.Constant;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.homepage.HomePageAdapter;
import com.zenmeria.fgs.homepage.ZoomOutPageTransformer;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.main.NetworkStatus;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.InteractiveGameBean;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.EncrypSHA;
import com.zenmeria.fgs.util.MyActionProvider;
import com.zenmeria.fgs.util.RoundCornerDialog;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.SearchScenicSpots;
import com.zenmeria.fgs.web.CommonWebActivity;
import com.zenmeria.fgs.widget.DialogView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class InteractiveFragment extends BaseLazyFragment {

    private SimpleDraweeView mBackgroundView;
    private Toolbar toolbar;
    private MyActionProvider actionProvider;
    private ImagePresenter imagePresenter;
    private LinearLayout ll_layout;
    private ViewPager mViewPager;
    private HomePageAdapter adapter;
    /**
     * Filled by the fetch callback and read by the adapter, so it is cleared and refilled in place
     * rather than replaced, keeping one list object for the fragment's lifetime.
     */
    private ArrayList<AppPageData> list;
    private TextView mBeaconTxtTip;
    private ImageView iv_title, iv_stamp, iv_gift;
    private LinearLayout ll_news;
    private PreferenceManager pm;
    /**
     * These four values are cached from preferences in getData and reused by the lucky-draw URL;
     * until the first getData call they are null or 0.
     */
    private int loginType;
    private String userId;
    private String session;
    private String lang;
    /**
     * Page the user last tapped. The click handler sets it before the permission request, and
     * startARGameActivity reads it later from the asynchronous grant callback.
     */
    private AppPageData appPageData;


    /**
     * Set only by a response with error code 0, even when that response holds an empty list.
     * onSelected keeps refetching on each selection until this turns true.
     */
    private boolean dataLoadingCompleted = false;

    private final int PERMISSION_AR_REQUEST_CODE = 3000;
    private final int AR_PHOTO          = 1;
    private final int AR_IMAGE_TRACKER  = 2;

    /**
     * Position of the last tapped page, restored by initViewPager so that a rebuilt pager (for
     * example after a reconnect reload) reopens on the same item.
     */
    private int ClickPagerId=0;


    /*************************
     Handle
     *
     ****************************/

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // What 0 is the delayed message posted after a successful fetch, and the dismiss
            // message comes from both fetch callbacks. Because the Handler is created on the main
            // thread without an explicit Looper, both run on the UI thread. Returning true marks
            // every message as handled.
            if (msg.what == 0) {

                initViewPager();

            } else if (msg.what == Constant.MESSAGE_DISMISS_PROGRESS) {
                dismissProgress();
            }
            return true;
        }
    });


    /*************************
     Override Method
     *
     ****************************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePresenter = new FrescoImagePresenter();
        list = new ArrayList<>();
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
        // Registered here and unregistered in onDestroy, so NetworkStatus events reach the
        // fragment for its whole lifetime and not only while it is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the base class takes the returned view and the container
        // attaches it.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initView(View rootView) {

        mBackgroundView = rootView.findViewById(R.id.home_bg_img);
        ll_layout = rootView.findViewById(R.id.ll_layout);
        mViewPager = rootView.findViewById(R.id.viewPager);
        iv_title = rootView.findViewById(R.id.iv_title);
        iv_stamp = rootView.findViewById(R.id.iv_map);
        iv_gift = rootView.findViewById(R.id.iv_geoar);
        mBeaconTxtTip = rootView.findViewById(R.id.beaconTxtTip);
        toolbar = rootView.findViewById(R.id.toolbar);

        iv_title.setImageResource(R.drawable.title2);
        iv_stamp.setImageResource(R.drawable.btn_stamp);
        // Only the stamp button is wired to the shared listener below; the gift view is hidden.
        iv_gift.setVisibility(View.GONE);

        iv_stamp.setOnClickListener(listener);

        ll_news = rootView.findViewById(R.id.ll_news);
        // INVISIBLE rather than GONE, so the news strip still reserves its space in the layout.
        ll_news.setVisibility(View.INVISIBLE);

        imagePresenter.onPresentImage(mBackgroundView, Uri.parse("res:///" + R.drawable.background));
        iv_title.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.anim_fade_in));
        // This creates actionProvider, which setCountInbox dereferences on every resume.
        initToolbar();
    }


    public void setCountInbox() {
        // A stored count above zero shows the badge with that number (for example 3 shows 3). Zero
        // or a negative count hides it.
        if (pm.getCountUserInbox() > 0) {
            actionProvider.setVisibleRemind(true);
            actionProvider.setQuantity(pm.getCountUserInbox());
        } else {
            actionProvider.setVisibleRemind(false);
        }
    }


    @Override
    protected void initData() {
        // The progress shown here is dismissed by the MESSAGE_DISMISS_PROGRESS message that both
        // getData callbacks post, whether the call succeeds or fails.
        showProgress(mContext);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so that a count changed on another screen shows when the user
        // returns.
        setCountInbox();
    }

    private void initToolbar() {

        // The top padding pushes the toolbar below the status bar. On P and later it is the status
        // bar height minus 30 px (a 72 px bar gives 42 px). From KitKat to O it is the full
        // height, and older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()) - 30, 0, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()), 0, 0);
        }

        toolbar.inflateMenu(R.menu.main_menu_forfragment);
        // The cast relies on the menu declaring MyActionProvider on the remind item.
        actionProvider = (MyActionProvider) MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.remind_menu_btn));
        actionProvider.setOnClickListener(new MyActionProvider.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.notification_icon: //get User Notification messages
                        Intent intent =new Intent(getActivity(), NotificationActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.search_menu_btn:
                        Intent i = new Intent(getActivity(), SearchScenicSpots.class);
                        startActivity(i);
                        break;
                }

                // Returning false reports that the item was not consumed, even after search has
                // been opened.
                return false;
            }
        });
    }

    /*************************
     Set Listener
     *
     ****************************/
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           switch (v.getId()) {
                case R.id.iv_geoar:

                    // Signs the request with the SHA-1 of the user id, a fixed salt and the
                    // current time in milliseconds, hex-encoded and sent with the same id and
                    // timestamp. If SHA-1 is unavailable, data stays empty and the empty string is
                    // passed on.
                    EncrypSHA encrypSHA = new EncrypSHA();
                    String data="";//所需要的网址

                    try {
                        long timeStamp = System.currentTimeMillis();
                        String result = encrypSHA.hexString(
                                encrypSHA.eccryptSHA1(new String(userId + "<SIGN_SALT>" + timeStamp)));

                        data = String.format("https://campaign-service.example/campaign/2019/event/sign_in?u=%s&r=%s&c=%s", userId, timeStamp, result);

                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    // The dialog appears when the stored flag is set or the user's login type is
                    // 0. The flag is cleared before showing, so the flag alone triggers it only
                    // once.
                    if (pm.isShowGiftDialog() || pm.getLoginUserType() == 0) {
                        pm.putIsShowGift(false);
                        isRegisterDialog(data);
                    } else
                        startWebActivity(CommonWebActivity.WEB_TYPE_LUCKY_GIFT, data);

                    break;
                case R.id.iv_map:
                    // Uses the values cached by the last getData call, with loginType turned into
                    // its decimal text.
                    String url = String.format("https://lucky-draw.example/webgame/#/luckydraw?lang=%s&userId=%s&session=%s&isLogined=%s", lang, userId, session, String.valueOf(loginType));
                    startWebActivity(CommonWebActivity.WEB_TYPE_LUCKY_DRAW, url);
                    break;
            }
        }
    };

    /***************************
     View Method
     *
     ****************************/
    private void isRegisterDialog(String data) {
        // In this variant the "later" button does nothing, and "register now" opens
        // RegisterActivity.
        DialogView dv = new DialogView(getActivity(), false);
        dv.setDialogTitle(getString(R.string.register));
        dv.setMessage(getString(R.string.ar_camera_dialog_message));
        dv.setDialogImg(Uri.parse("res:///" + R.drawable.pic_dialoghomewangbi));
        dv.setBtnLeftBG(R.drawable.btn_short);
        dv.setBtnRightBG(R.drawable.btn_short);
        dv.setBtnLeft(getString(R.string.register_later), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

            }
        });

        dv.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });
        dv.show();
    }

    /***************************
     Other Method
     *
     ****************************/

    private void startWebActivity(int type, String url) {
        // The type and URL travel as extras keyed "web_type" and "web_url".
        Intent intent = new Intent(getContext(), CommonWebActivity.class);
        intent.putExtra("web_type", type);
        intent.putExtra("web_url", url);
        startActivity(intent);
    }


    private void getData() {

        // Re-read on every call so that a reload after reconnecting or reselecting picks up a
        // changed login.
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
        loginType = pm.getLoginUserType();

        ServiceFactory.getInstance().getLandingIntroduceAPI()
                .getListAppPage(userId, session, "2", lang)
                .enqueue(new SessionCallback<Result<List<AppPageData>>>(getActivity()) {
                    @Override
                    public void onSessionResponse(Call<Result<List<AppPageData>>> call, Response<Result<List<AppPageData>>> response) {
                        // Posted before the isAdded check so the progress indicator is dismissed
                        // even when the fragment has been detached.
                        handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                        if (!isAdded()) return;

                        Result<List<AppPageData>> data = response.body();
                        // An empty body ends the callback quietly, with no toast.
                        if (data == null) return;

                        if (data.getErrorCode() == 0) {

                            // An empty list still counts as loaded; it leaves the list and the
                            // pager untouched.
                            dataLoadingCompleted = true;

                            if (data.getResult().size() > 0) {

                                list.clear();
                                list.addAll(data.getResult());
                                Message msg = Message.obtain();
                                msg.what = 0;
                                // The pager is built through the handler's what 0 branch 500 ms
                                // later rather than directly here.
                                handler.sendMessageDelayed(msg, 500);
                            }
                        } else {

                            Utils.Toast(getString(R.string.normal_error), getActivity());
                        }

                    }

                    @Override
                    public void onSessionFailure(Call<Result<List<AppPageData>>> call, Throwable t) {
                        t.printStackTrace();
                        handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                        if (!isAdded()) return;
                        Utils.Toast(getString(R.string.normal_error), getActivity());
                    }
                });

    }

    /*************************
     ViewPager
     *
     ****************************/
    private void initViewPager() {
        // The fragment may have been detached during the 500 ms delay, and the adapter needs a
        // context.
        if (getActivity() == null) {
            return;
        }

        adapter = new HomePageAdapter(getContext(), list);
        mViewPager.setAdapter(adapter);
        // The -160 px margin makes neighbouring pages overlap and peek in at the sides, which the
        // zoom-out transformer then scales.
        mViewPager.setPageMargin(-160);
        // Keeps every page alive; with 5 pages up to 5 are retained on each side, so swiping never
        // recreates a page.
        mViewPager.setOffscreenPageLimit(list.size());
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setCurrentItem(ClickPagerId);


        adapter.setOnItemClickListener(new HomePageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {

                ClickPagerId = position;

                appPageData = list.get(position);

                if (appPageData.getActionType() == 1 || appPageData.getActionType() == 2) {

                    // Here both conditions must hold: the stored flag is set and the login type is
                    // 0. Clearing the flag first means the prompt appears at most once, and later
                    // taps go straight to the permission check.
                    if (pm.isShowGameRegisterDialog() && pm.getLoginUserType() == 0) {
                        pm.putIsShowGameRegisterDialog(false);
                        isRegisterDialog();
                    } else {
                        checkPermission();
                    }
                } else if (appPageData.getActionType() == 3) {

                    Intent intent = new Intent(getContext(), InteractiveGameActivity.class);
                    intent.putExtra("page_data", appPageData);
                    getContext().startActivity(intent);

                } else if (appPageData.getActionType() == 4) {

                    Intent intent = new Intent(getContext(), BenedictionActivity.class);
                    intent.putExtra("page_data", appPageData);
                    getContext().startActivity(intent);

                }
            }
        });

        // Touches on the surrounding layout are forwarded to the pager, so swipes in the peeking
        // side margins also move pages.
        ll_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Unlike the one-argument variant, "later" here continues to the camera permission check, so
     * an unregistered user can still play.
     */
    private void isRegisterDialog() {
        DialogView dv = new DialogView(getActivity(), false);
        dv.setDialogTitle(getString(R.string.register));
        dv.setMessage(getString(R.string.ar_camera_dialog_message));
        dv.setDialogImg(Uri.parse("res:///" + R.drawable.pic_dialoghomewangbi));
        dv.setBtnLeftBG(R.drawable.btn_short);
        dv.setBtnRightBG(R.drawable.btn_short);
        dv.setBtnLeft(getString(R.string.register_later), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                checkPermission();
            }
        });

        dv.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {

                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });
        dv.show();
    }

    private void checkPermission() {
        // Only the camera is requested. The casts require the fragment to be hosted by
        // MainActivity, whose baseRequestPermission reports the result through the callback.
        String[] permission = new String[]{Manifest.permission.CAMERA};
        ((MainActivity) getActivity()).baseRequestPermission(permission, new BaseActivity.PermissionCallBack() {
                @Override
                public void permGrant(String[] grantedPermissions) {
                    // Starts the game for appPageData, the page stored by the click that led here.
                    startARGameActivity();

                }

                @Override
                public void permDeny(String[] deniedPermission) {
                    // The denial dialog shows the host's tips for the denied permissions with a
                    // confirm button only; both listeners are empty.
                    String permissionTips = ((MainActivity) getActivity()).getPermissionTips(deniedPermission);

                    final RoundCornerDialog cornerDialog = new RoundCornerDialog(mContext);
                    cornerDialog.setTitle(getString(R.string.take_care));
                    cornerDialog.setMessage(permissionTips);
                    cornerDialog.setConfirmText(getString(R.string.confim));
                    cornerDialog.setShowCancelButton(false);

                    cornerDialog.setConfirmListener(new RoundCornerDialog.ConfirmListener () {
                        @Override
                        public void onConfirmClick() {
                        }
                    });

                    cornerDialog.setCancelListener(new RoundCornerDialog.CancelListener() {
                        @Override
                        public void onCancelClick() {

                        }
                    });

                    cornerDialog.show();
                }
            }, ((MainActivity) getActivity()).getPermissionTips(permission));
    }

    public void startARGameActivity(){

        // Action type 1 maps to AR_PHOTO; action type 2 maps to the AR game's image tracker, not
        // AR_IMAGE_TRACKER.
        int currentType = appPageData.getActionType()==1? AR_PHOTO: ARGameActivity.GAME_TYPE_AR_IMAGE_TRACKER;

        // The bean carries the page id, the chosen type and the Unity texts, and the same type is
        // also sent as the game_type extra.
        InteractiveGameBean bean = new InteractiveGameBean();
        bean.setAppPageId(appPageData.getAppPageId());
        bean.setType(currentType);
        bean.setUnityGameTitle(appPageData.getUnityGameTitle());
        bean.setUnityGameContent(appPageData.getUnityGameContent());
        bean.setUnityButtonText(appPageData.getUnityButtonText());

        Intent intent = new Intent(getContext(), ARGameActivity.class);
        intent.putExtra("is_need_reload_data", true);
        intent.putExtra("call_from", MainActivity.class);
        intent.putExtra("game_type", currentType);
        // The title extra is empty; the titles travel inside the bean instead.
        intent.putExtra("game_title", "");
        intent.putExtra("game_bean", bean);
        startActivity(intent);
    }


    @Subscribe
    public void onMessageEvent(NetworkStatus networkStatus) {
        // A disconnect is ignored. A reconnect always refetches, even after data has loaded, and a
        // successful fetch then rebuilds the pager at ClickPagerId.
        if (isAdded() && getActivity() != null) {
            if (networkStatus.isNetConnect())
                getData();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so that no event is delivered during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSelected() {
        // Lazy first fetch. It is retried on each selection until a successful response has set
        // the flag.
        if (!dataLoadingCompleted) {
            getData();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityrequestCode:", "" + requestCode);
        Log.d("onActivityResult_inte:", "" + resultCode);
        // Request code AR_IMAGE_TRACKER (2) moves the pager to page 2, and code 3 to page 3. Any
        // other code leaves the pager where it is.
        switch (requestCode) {
            case AR_IMAGE_TRACKER:
                mViewPager.setCurrentItem(2);
                break;
            case 3:
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Visibility changes need no work here; loading is driven by initData and onSelected.
     */
    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {

    }

}
