/*
 * Shows the practice home tab. It has a fading title, a background image, and a list and a
 * swipeable card pager of practice pages fetched from the server, plus buttons that open web pages
 * or an alarm screen. initData reads the login id, session and language from preferences, builds
 * the list adapter and calls getData. A successful response refills the shared list, refreshes the
 * list adapter and, half a second later, posts a message that builds the pager from that same
 * list. List rows, pager cards and the two item buttons build a URL from an item's source URL plus
 * the formatted language, user id, session and page id, then open CommonWebActivity with a web
 * type chosen by position. The fragment is registered with EventBus from onCreate to onDestroy and
 * refetches when a connected-network event arrives.
 */
package com.zenmeria.fgs.practice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.Notification.NotificationActivity;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.APIConfig;
import com.zenmeria.fgs.config.Constant;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.homepage.AlarmManagerBroadcast;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.homepage.HomePageAdapter;
import com.zenmeria.fgs.homepage.PracticeRecycleViewAdapter;
import com.zenmeria.fgs.homepage.ZoomOutPageTransformer;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.main.NetworkStatus;
import com.zenmeria.fgs.server.LandingIntroduceAPI;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.Verses;
import com.zenmeria.fgs.util.MyActionProvider;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.SearchScenicSpots;
import com.zenmeria.fgs.web.CommonWebActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class PracticeFragment extends BaseLazyFragment {
    /**
     * Stays null until the first successful load posts message 0 and initViewPager creates it.
     */
    private HomePageAdapter homePageAdapter;
    private Toolbar toolbar;
    private MyActionProvider actionProvider;
    private ViewPager mViewPager;
    private LinearLayout page_layout_lin;
    private ImageView iv_title;
    private SimpleDraweeView mBackgroundView;
    private ImagePresenter imagePresenter;
    private RecyclerView item_recy;
    private ImageView iv_geoar;
    private ImageView iv_item1, iv_item2;
    private LandingIntroduceAPI landingIntroduceAPI;
    private PreferenceManager pm;
    /**
     * Read once in initData and placed into each web URL this fragment builds.
     */
    private String lang, userId, session;
    private TextView mBeaconTxtTip;
    private ArrayList<Verses> versesList;
    /**
     * Shared by the list adapter and the pager adapter. getData clears and refills this same
     * object rather than replacing it, so both adapters keep seeing the current items.
     */
    private ArrayList<AppPageData> list;
    /**
     * Request code for every pager card launch; onActivityResult switches only on the result code
     * and never checks this value.
     */
    public static final int RESULTCODE = 1123;
    private PracticeRecycleViewAdapter adapter;
    private ImageView iv_alarm;
    /**
     * Set on any response whose error code is 0, even one with an empty list. Until then,
     * onSelected fetches again each time the tab is selected.
     */
    private boolean dataLoadingCompleted = false;

    /**
     * Posted to only from the failure callback, to dismiss the progress dialog shown in initData.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == Constant.MESSAGE_DISMISS_PROGRESS) {
                dismissProgress();
            }

            return true;
        }
    });

    /**
     * Handles two messages: what 0 builds the pager, and the dismiss message hides the progress
     * dialog. The success callback uses both.
     */
    private Handler handler_page = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg.what == 0) {
                // Runs 500 ms after the list has been filled, so the pager adapter starts with the
                // loaded items.
                initViewPager();
            } else if (msg.what == Constant.MESSAGE_DISMISS_PROGRESS) {
                dismissProgress();
            }

            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so network events can trigger getData even while
        // this tab is not shown.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout. The views are looked up in initView(View), which receives the
        // inflated root.
        return inflater.inflate(R.layout.fragment_practice, container, false);
    }

    @Override
    protected void initView(View view) {
        iv_title = view.findViewById(R.id.iv_title);
        mBackgroundView = view.findViewById(R.id.home_bg_img);
        iv_item1 = view.findViewById(R.id.iv_item1);
        iv_item2 = view.findViewById(R.id.iv_item2);
        mBeaconTxtTip = view.findViewById(R.id.beaconTxtTip);
        item_recy = view.findViewById(R.id.item_recy);
        toolbar = view.findViewById(R.id.toolbar);
        page_layout_lin = view.findViewById(R.id.page_layout_lin);
        mViewPager = view.findViewById(R.id.viewPager);
        iv_title.setImageResource(R.drawable.title3);
        // The fade-in animation plays each time this view is set up.
        iv_title.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_in));
        iv_geoar = view.findViewById(R.id.iv_geoar);
        iv_alarm = view.findViewById(R.id.iv_alarm);
        item_recy = view.findViewById(R.id.item_recy);
        iv_geoar.setImageResource(R.drawable.btn_record);
        iv_item1.setOnClickListener(listener);
        iv_item2.setOnClickListener(listener);
        iv_geoar.setOnClickListener(listener);
        iv_alarm.setOnClickListener(listener);
        item_recy.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must come after the toolbar lookup above, because initToolbar pads the toolbar and
        // inflates its menu.
        initToolbar();
    }

    @Override
    protected void initData() {
        // Runs on every initData call. Because setLocAlarm uses FLAG_CANCEL_CURRENT, each call
        // replaces any alarm still pending from an earlier call.
        setLocAlarm();
        // pm is first assigned here, so the login values below, and setCountInbox, depend on this
        // line having run.
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
        imagePresenter = new FrescoImagePresenter();
        // The background image is loaded through Fresco by its resource URI.
        imagePresenter.onPresentImage(mBackgroundView, Uri.parse("res:///" + R.drawable.bg_practice));
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
        list = new ArrayList<AppPageData>();
        versesList = new ArrayList<Verses>();
        // Dismissed later by a handler message from either network callback.
        showProgress(getContext());
        // The adapter starts with an empty list and shows rows only after getData refills it.
        adapter = new PracticeRecycleViewAdapter(getActivity(), list);
        item_recy.setAdapter(adapter);
        adapter.setOnItemClickListener(new ListItemClick<AppPageData>() {
            @Override
            public void onItemClick(View view, int position, AppPageData date) {
                // Only rows 0 and 1 open web pages (pray and sitting), and row 3 opens
                // StepActivity. Any other row, including row 2, does nothing.
                switch (position) {
                    case 0:
                        String url_play=date.getSourceUrl()+String.format(APIConfig.PARAMTER, lang, userId, session,String.valueOf(date.getAppPageId()));
                        Intent intent11=new Intent(getContext(), CommonWebActivity.class);
                        intent11.putExtra("web_type",CommonWebActivity.WEB_TYPE_PRAY);
                        intent11.putExtra("web_url",url_play);
                        startActivity(intent11);
                        break;
                    case 1:
                        String url_video=date.getSourceUrl()+String.format(APIConfig.PARAMTER, lang, userId, session,String.valueOf(date.getAppPageId()));
                        Intent intent22=new Intent(getContext(), CommonWebActivity.class);
                        intent22.putExtra("web_type",CommonWebActivity.WEB_TYPE_SITTING);
                        intent22.putExtra("web_url",url_video);
                        startActivity(intent22);
                        break;
                    case 3:
                        Intent intent = new Intent(getContext(), StepActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        getData();
    }

    /**
     * Shows the badge with the stored unread count when it is positive and hides it otherwise. It
     * relies on actionProvider from initToolbar and pm from initData.
     */
    public void setCountInbox() {
        if (pm.getCountUserInbox() > 0) {
            actionProvider.setVisibleRemind(true);
            actionProvider.setQuantity(pm.getCountUserInbox());
        } else {
            actionProvider.setVisibleRemind(false);
        }
    }

    private void initViewPager() {
        homePageAdapter = new HomePageAdapter(getContext(), list);
        mViewPager.setAdapter(homePageAdapter);
        // A negative margin of 160 pixels makes neighbouring cards overlap, so their edges show
        // beside the current card.
        mViewPager.setPageMargin(-160);
        // Keeps every loaded page alive instead of recreating pages while swiping.
        mViewPager.setOffscreenPageLimit(list.size());
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setCurrentItem(0);
        homePageAdapter.setOnItemClickListener(new HomePageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The URL is built at click time from the item currently at that position in the
                // shared list.
                String url = list.get(position).getSourceUrl() + String.format(APIConfig.PARAMTER, lang, userId, session, String.valueOf(list.get(position).getAppPageId()));
                Intent intent = new Intent(getContext(), CommonWebActivity.class);
                intent.putExtra("web_url", url);
                // Positions 0 to 4 map to the pray, sitting, read, walk and write pages. For a
                // higher position the intent is built but never started.
                switch (position) {
                    case 0:
                        intent.putExtra("web_type", CommonWebActivity.WEB_TYPE_PRAY);
                        startActivityForResult(intent, RESULTCODE);
                        break;
                    case 1:
                        intent.putExtra("web_type", CommonWebActivity.WEB_TYPE_SITTING);
                        startActivityForResult(intent, RESULTCODE);
                        break;
                    case 2:
                        intent.putExtra("web_type", CommonWebActivity.WEB_TYPE_READ);
                        startActivityForResult(intent, RESULTCODE);
                        break;
                    case 3:
                        intent.putExtra("web_type", CommonWebActivity.WEB_TYPE_WALK);
                        startActivityForResult(intent, RESULTCODE);
                        break;
                    case 4:
                        intent.putExtra("web_type", CommonWebActivity.WEB_TYPE_WRITE);
                        startActivityForResult(intent, RESULTCODE);
                        break;

                }
            }
        });
        // Touches on the surrounding layout are passed to the pager, so a swipe that starts
        // outside the card still turns the page.
        page_layout_lin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });

    }

    /**
     * Fetches the page list for the literal category "3" using the stored user id, session and
     * language. Results arrive in the callbacks below, and only the success path touches the list
     * or the pager.
     */
    private void getData() {
        landingIntroduceAPI = ServiceFactory.getInstance().getLandingIntroduceAPI();
        landingIntroduceAPI.getListAppPage(userId, session, "3", lang).enqueue(new SessionCallback<Result<List<AppPageData>>>(getActivity()) {
            @Override
            public void onSessionResponse(final Call<Result<List<AppPageData>>> call, final Response<Result<List<AppPageData>>> response) {
                // Dismissal is posted before the isAdded check, so the progress dialog is hidden
                // even when the fragment has detached in the meantime.
                handler_page.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                if (!isAdded())
                    return;
                Result<List<AppPageData>> result = response.body();

                // Retrofit gives a null body when the response is not successful. That case
                // returns quietly, with no toast, and the loaded flag stays false.
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    dataLoadingCompleted = true;
                    // An empty result keeps the previous items and pager unchanged, even though
                    // the load now counts as completed.
                    if (result.getResult().size() > 0) {
                        list.clear();
                        list.addAll(result.getResult());
                        adapter.notifyDataSetChanged();
                        Message message = Message.obtain();
                        message.what = 0;
                        handler_page.sendMessageDelayed(message, 500);
                    }
                } else {
                    // A nonzero error code leaves dataLoadingCompleted false, so selecting the tab
                    // again retries the request.
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                }
            }

            @Override
            public void onSessionFailure(final Call<Result<List<AppPageData>>> call, final Throwable t) {
                t.printStackTrace();
                // Hides the progress dialog before the isAdded check, which matches the success
                // path.
                handler.sendEmptyMessage(Constant.MESSAGE_DISMISS_PROGRESS);
                if (!isAdded())
                    return;
                Utils.Toast(getString(R.string.normal_error), getActivity());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge whenever the fragment resumes, for example after returning from the
        // notifications screen.
        setCountInbox();
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    protected void onVisible() {

    }

    @Override
    public void onSelected() {
        // Fetches again only while no successful response has arrived. Once one has, selecting the
        // tab reuses the loaded list.
        if (!dataLoadingCompleted) {
            getData();
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_item1:
                    // Before the first item has arrived a tap does nothing.
                    if (list.size() < 1) {
                        break;
                    }
                    // Item 0 is the pray page. Its URL is its source URL followed by the formatted
                    // language, user id, session and page id.
                    String url_play = list.get(0).getSourceUrl() + String.format(APIConfig.PARAMTER, lang, userId, session, String.valueOf(list.get(0).getAppPageId()));
                    Intent intent1 = new Intent(getContext(), CommonWebActivity.class);
                    intent1.putExtra("web_type", CommonWebActivity.WEB_TYPE_PRAY);
                    intent1.putExtra("web_url", url_play);
                    startActivity(intent1);
                    break;
                case R.id.iv_item2:
                    // Does nothing until at least two items have arrived.
                    if (list.size() < 2) {
                        break;
                    }
                    String url_video = list.get(1).getSourceUrl() + String.format(APIConfig.PARAMTER, lang, userId, session, String.valueOf(list.get(1).getAppPageId()));
                    Intent intent2 = new Intent(getContext(), CommonWebActivity.class);
                    intent2.putExtra("web_type", CommonWebActivity.WEB_TYPE_SITTING);
                    intent2.putExtra("web_url", url_video);
                    startActivity(intent2);
                    break;

                // The record page uses a fixed address plus the login values and does not read the
                // list, so it works before any data arrives.
                case R.id.iv_geoar:
                    String geo = String.format("https://webgame.example/webgame/#/record?lang=%s&userId=%s&session=%s", lang, userId, session);
                    Intent i = new Intent(getContext(), CommonWebActivity.class);
                    i.putExtra("web_type", CommonWebActivity.WEB_TYPE_RECORD);
                    i.putExtra("web_url", geo);
                    startActivity(i);
                    break;
                // Opens the alarm settings screen. The one-shot alarm itself is set separately by
                // setLocAlarm.
                case R.id.iv_alarm:
                    Intent intent = new Intent(getContext(), PracticeAlarmActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    private void initToolbar() {
        // On Android P and above the top padding is the status bar height minus 30 pixels; for
        // example, a height of 72 gives 42. From KitKat up to P it is the full height, and below
        // KitKat no padding is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int statusBarHeight = Utils.getStatusBarHeight(getActivity());
            toolbar.setPadding(0, statusBarHeight-30, 0, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = Utils.getStatusBarHeight(getActivity());
            toolbar.setPadding(0, statusBarHeight, 0, 0);
        }

        toolbar.inflateMenu(R.menu.main_menu_forfragment);
        MenuItem item = toolbar.getMenu().findItem(R.id.remind_menu_btn);

        // This provider draws the unread badge that setCountInbox updates, so this line must run
        // before the first onResume.
        actionProvider = (MyActionProvider) MenuItemCompat.getActionProvider(item);

        actionProvider.setOnClickListener(new MyActionProvider.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the notification icon inside the provider's view reacts; other views in it
                // ignore clicks.
                if (v.getId() == R.id.notification_icon) {
                    Intent intent = new Intent(getActivity(), NotificationActivity.class);
                    startActivity(intent);
                }
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.search_menu_btn:
                        Intent intent = new Intent(getActivity(), SearchScenicSpots.class);
                        startActivity(intent);
                        break;
                    default:
                }
                // Returns false for every item, including search, after the search screen has been
                // started.
                return false;
            }
        });
    }

    /**
     * Refetches on every connected-network event, whether or not an earlier load succeeded,
     * provided the fragment is attached to an activity.
     */
    @Subscribe
    public void onMessageEvent(final NetworkStatus netWorkConnect) {
        if (isAdded() && getActivity() != null && netWorkConnect.isNetConnect()) {
            getData();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Schedules a single RTC_WAKEUP alarm 20000 ms after now. If it is called at time T, the
     * "clock" broadcast reaches AlarmManagerBroadcast at T plus 20 seconds. Request code 0 with
     * FLAG_CANCEL_CURRENT means only the latest call's alarm stays scheduled.
     */
    public void setLocAlarm() {
        Intent intent = new Intent("clock");
        intent.setClass(getActivity().getApplicationContext(), AlarmManagerBroadcast.class);
        PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager systemService = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // set schedules a single delivery, not a repeating one, so nothing recurs unless this
        // method runs again.
        systemService.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 20000, sender);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes returned by the web pages select the matching pager item
        switch (resultCode) {
            case 528:
                mViewPager.setCurrentItem(0);
                break;
            case 529:
                mViewPager.setCurrentItem(1);
                break;
            case 530:
                mViewPager.setCurrentItem(2);
                break;
            case 531:
                mViewPager.setCurrentItem(3);
                break;
            case 532:
                mViewPager.setCurrentItem(4);
                break;

            // Any other result code, including a cancelled return, leaves the pager on its current
            // page.
            default:
                break;
        }
    }

}
