/*
 * Home tab of the main screen. initView wires the views, background image, map and AR buttons, and
 * toolbar; initData shows progress and calls getData, which fetches the app page list through
 * Retrofit. A successful, non-empty reply refills the shared list and posts handler message 0
 * after 500 ms to build the card pager. Both reply paths post MESSAGE_DISMISS_PROGRESS to close
 * the progress. The list is fetched again when the tab is selected before any successful load, and
 * whenever a NetworkStatus event reports a connection. The AR button may first show a one-time
 * register dialog, then requests camera and storage permissions before opening the AR game.
 */
package com.zenmeria.fgs.homepage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.main.NetworkStatus;
import com.zenmeria.fgs.main.ShowGIFImage;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.MyActionProvider;
import com.zenmeria.fgs.util.RoundCornerDialog;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.SearchScenicSpots;
import com.zenmeria.fgs.visit.VisitActivity;
import com.zenmeria.fgs.widget.DialogView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class MainFragment extends BaseLazyFragment {
    private ImagePresenter imagePresenter;
    private TextView mDescView;
    private TextView mTitleView;
    private TextView mBeaconTxtTip;
    private Toolbar toolbar;
    private MyActionProvider actionProvider;
    private SimpleDraweeView mBackgroundView;
    private LinearLayout ll_layout;
    private PreferenceManager pm;
    /**
     * Set true only when the server answers with error code 0, even if the result is empty. Once
     * true, onSelected no longer fetches.
     */
    private boolean dataLoadingCompleted = false;
    private ViewPager mViewPager;
    /**
     * One list instance is shared with the adapter and sent to VisitActivity. It is cleared and
     * refilled on each successful non-empty fetch.
     */
    private ArrayList<AppPageData> list ;
    private static final String LANDING_DATA = "landing_data";
    private static final String ARG_IS_SHOW_DETAIL = "IS_SHOW_DETAIL";
    private SightSpotData landingData;
    private boolean isShowDetail = false;
    private Button mFullMapBtn;
    /**
     * Handles message 0 by building the pager and MESSAGE_DISMISS_PROGRESS by closing the
     * progress. Every message, including unknown codes, is reported as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0){
                initViewPager();
            } else if (msg.what == Constant.MESSAGE_DISMISS_PROGRESS) {
                dismissProgress();
            }
            return true;
        }
    });
    private int scenicId;

    /**
     * The landing data travels in the arguments Bundle as a Serializable, and onCreate reads it
     * back.
     */
    public static MainFragment newInstance(boolean isShowDetail, SightSpotData landingData) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_SHOW_DETAIL, isShowDetail);
        args.putSerializable(LANDING_DATA, landingData);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isShowDetail = getArguments().getBoolean(ARG_IS_SHOW_DETAIL);
            landingData = (SightSpotData) getArguments().getSerializable(LANDING_DATA);
        }
        list = new ArrayList<>();
        // Taken from the application context so the preference manager does not hold on to the
        // activity.
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
        imagePresenter = new FrescoImagePresenter();
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initView(View rootView) {
        mDescView = rootView.findViewById(R.id.home_fgs_desc);
        mTitleView = rootView.findViewById(R.id.home_title);
        mBeaconTxtTip = rootView.findViewById(R.id.beaconTxtTip);

        toolbar = rootView.findViewById(R.id.toolbar);
        mBackgroundView = rootView.findViewById(R.id.home_bg_img);
        ll_layout = rootView.findViewById(R.id.ll_layout);
        mViewPager = rootView.findViewById(R.id.viewPager);

        imagePresenter.onPresentImage(mBackgroundView, Uri.parse("res:///"+ R.drawable.bg_main ));
        mBackgroundView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in));
        mBackgroundView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.img_down_in));

        // The two button fields are declared further down. Both share one click listener that
        // switches on the view id.
        iv_map = rootView.findViewById(R.id.iv_map);
        iv_geoar = rootView.findViewById(R.id.iv_geoar);

        iv_map.setImageResource(R.drawable.btn_2d_map);

        iv_map.setOnClickListener(listener);
        iv_geoar.setOnClickListener(listener);

        initToolbar();
    }


    @Override
    protected void initData() {
        // The progress shown here is closed only through the handler, from either getData
        // callback.
        showProgress(mContext);

        getData();

        // Broadcasts a ShowGIFImage event with animation enabled to any EventBus subscriber.
        ShowGIFImage showGIFImage = new ShowGIFImage(true);
        showGIFImage.setStartAnimation(true);
        EventBus.getDefault().post(showGIFImage);
    }

    private void getData() {
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String language = pm.getLang();
        // User id, session and language come from stored preferences, together with a fixed "1"
        // argument.
        Call<Result<List<AppPageData>>> call = ServiceFactory.getInstance().getLandingIntroduceAPI().getListAppPage(userId, session, "1",language);
        call.enqueue(new SessionCallback<Result<List<AppPageData>>>(getActivity()) {
            @Override
            public void onSessionResponse(Call<Result<List<AppPageData>>> call, Response<Result<List<AppPageData>>> response) {
                // Progress is dismissed before the isAdded check, so it closes even if the
                // fragment has been detached.
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                if(!isAdded()) return;

                Result<List<AppPageData>> resultBody = response.body();
                // A null body returns without a toast, and dataLoadingCompleted stays false.
                if(resultBody == null) return;
                if(resultBody.getErrorCode()==0){
                    dataLoadingCompleted = true;
                    // An empty result marks loading as complete but leaves the current list and
                    // pager untouched.
                    if (resultBody.getResult().size()>0){
                        list.clear();
                        list.addAll(resultBody.getResult());
                        Message message = Message.obtain();
                        message.what = 0;
                        // The pager is built through the handler 500 ms later rather than directly
                        // in the callback.
                        handler.sendMessageDelayed(message,500);
                    }
                }else {
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<AppPageData>>> call, Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                if(!isAdded()) return;
                Utils.Toast(getString(R.string.normal_error), getActivity());
            }
        });
    }

    private void initToolbar() {
        // Toolbar top padding depends on the API level. If the status bar is 72 px, Android P and
        // later get 72 − 30 = 42 px, KitKat up to Oreo get 72 px, and older versions get none.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            toolbar.setPadding(0,Utils.getStatusBarHeight(getActivity())-30,0,0);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0,Utils.getStatusBarHeight(getActivity()),0,0);
        }
        toolbar.inflateMenu(R.menu.main_menu_forfragment);

        // setCountInbox, called from onResume, dereferences this provider, so it must be set here
        // before the fragment resumes.
        actionProvider = (MyActionProvider)MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.remind_menu_btn));
        actionProvider.setOnClickListener(new MyActionProvider.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the notification icon is handled; taps on other views inside the provider
                // do nothing.
                switch (view.getId()){
                    case R.id.notification_icon:
                        Intent intent = new Intent(getActivity(), NotificationActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()){
                    case R.id.search_menu_btn:
                        Intent intent1 = new Intent(getActivity(), SearchScenicSpots.class);
                        startActivity(intent1);
                        break;
                }
                // False is returned for every item, including search after it starts its activity.
                return false;
            }
        });


    }
    private HomePageAdapter adapter;
    /**
     * A new adapter is made on each call, so every successful non-empty fetch rebuilds the pager
     * from the shared list.
     */
    private void initViewPager() {
        adapter = new HomePageAdapter(getContext(),list);
        //把Adapter设置给ViewPager
        mViewPager.setAdapter(adapter);
        // A negative page margin overlaps neighbouring cards by 160 px. The offscreen limit equals
        // the list size, so every card stays instantiated.
        mViewPager.setPageMargin(-160);
        mViewPager.setOffscreenPageLimit(list.size());

        // Set transformer
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setCurrentItem(0);

        // The tapped item, the whole list and its index go to VisitActivity. All three must be
        // Serializable or Parcelable to fit in the Intent.
        adapter.setOnItemClickListener(new HomePageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                final AppPageData item = list.get(position);
                Intent intent = new Intent(getContext(), VisitActivity.class);
                intent.putExtra("page_data",item);
                intent.putExtra("page_list",list);
                intent.putExtra("page_index",position);
                startActivity(intent);
            }
        });

        // Touches anywhere on ll_layout are forwarded to the pager, so swipes outside the pager's
        // bounds still turn pages. The pager's result decides whether the touch is consumed.
        ll_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }
    private ImageView iv_map, iv_geoar;
    /**
     * For the AR button, the register dialog appears only while its preference flag is set and the
     * user type is 0. The flag is cleared first, so the dialog shows once; every other case goes
     * straight to the permission check.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_map:
                    Intent intent = new Intent(getContext(), Map2DActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_geoar:
                    if(pm.isShowARCameraDialog() && pm.getLoginUserType() == 0){
                        pm.putIsShowARCamera(false);
                        isRegisterDialog();
                    } else{
                        checkPermission();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the inbox badge with the stored count when it is above zero. A count of 0 or less
     * hides it.
     */
    public void setCountInbox() {
        if(pm.getCountUserInbox() > 0) {
            actionProvider.setVisibleRemind(true);
            actionProvider.setQuantity(pm.getCountUserInbox());
        } else{
            actionProvider.setVisibleRemind(false);
        }
    }

    @Subscribe
    public void onMessageEvent(NetworkStatus networkStatus) {
        // Events that arrive while the fragment is detached are dropped.
        if(!isAdded() || getActivity() == null) return;

        // Every reconnect triggers a fetch, even when data has already loaded, unlike onSelected.
        if(networkStatus.isNetConnect()) {
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setCountInbox();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    // Login Status is 0, not register and show the dialog
    private void isRegisterDialog(){
        final DialogView dv = new DialogView(getActivity(), false);
        dv.setDialogTitle(getString(R.string.register));
        dv.setMessage(getString(R.string.ar_camera_dialog_message));
        dv.setDialogImg(Uri.parse("res:///" + R.drawable.register_pic));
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

    /**
     * Opens the AR game in navigation mode, asks it to reload its data, and names MainActivity as
     * the caller.
     */
    public void startARGameActivity(){
        Intent intent = new Intent(getContext(), ARGameActivity.class);
        intent.putExtra("is_need_reload_data", true);
        intent.putExtra("call_from", MainActivity.class);
        intent.putExtra("game_type", ARGameActivity.TYPE_AR_NAVIGATION);
        intent.putExtra("game_title", "");
        startActivity(intent);
    }

    /**
     * The host activity is cast to MainActivity, so this fragment must live inside it. Granted
     * permissions start the AR game. Denied ones show a dialog with the tips for the denied
     * permissions, a single confirm button and listeners that do nothing. The last argument passes
     * tips for both requested permissions.
     */
    private void checkPermission(){
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        ((MainActivity)getActivity()).baseRequestPermission(permissions, new BaseActivity.PermissionCallBack() {
            @Override
            public void permGrant(String[] permission) {
                startARGameActivity();
            }

            @Override
            public void permDeny(String[] permission) {
                String permissionTips = ((MainActivity)getActivity()).getPermissionTips(permission);
                final RoundCornerDialog errorDialog = new RoundCornerDialog(mContext);
                errorDialog.setTitle(getString(R.string.take_care));
                errorDialog.setMessage(permissionTips);
                errorDialog.setConfirmText(getString(R.string.confim));
                errorDialog.setShowCancelButton(false);
                errorDialog.setConfirmListener(new RoundCornerDialog.ConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                    }
                });
                errorDialog.setCancelListener(new RoundCornerDialog.CancelListener() {
                    @Override
                    public void onCancelClick() {
                    }
                });
                errorDialog.show();
            }
        }, ((MainActivity)getActivity()).getPermissionTips(permissions));
    }

    @Override
    public void onSelected() {
        if (!dataLoadingCompleted) {
            getData();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {

    }
}
