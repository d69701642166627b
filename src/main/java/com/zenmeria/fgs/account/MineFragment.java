/*
 * Shows the account tab: avatar, nickname, register prompt, points total and a two-page pager for
 * lotus locations and travel notes. initData draws the header from PreferenceManager values on
 * every resume. onSelected fetches the profile from the server, writes it back to preferences and
 * pushes the new point total to the screen through the handler. The points views follow one rule
 * in initData, updateIcon and updateCount: user type 1 always shows them, and other types show
 * them only when the stored total is above zero. The fragment registers on the default EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.zenmeria.fgs.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.lotus.LotusLocationListFragment;
import com.zenmeria.fgs.main.MainPageAdapter;
import com.zenmeria.fgs.main.NetworkStatus;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.setting.SettingActivity;
import com.zenmeria.fgs.setting.UpdateIcon;
import com.zenmeria.fgs.travelsNote.TravelsNoteFragment;
import com.zenmeria.fgs.util.FontUtils;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class MineFragment extends BaseLazyFragment implements View.OnClickListener {

    private Toolbar toolbar;

    private SimpleDraweeView profileImg;
    private TextView mine_fragment_user_count;
    private TextView tv_score;
    private TextView accountName;
    private Button loginTip;
    private TabLayout accountTabLayout;
    private ViewPager accountViewPager;
    private MainPageAdapter accountPageAdapter;

    private ImagePresenter imagePresenter;

    private PreferenceManager pm;


    /**
     * The message code for a points refresh; handleMessage acts only on messages whose what equals
     * it.
     */
    private int MESSAGE_REFRESH_POINT = 0;

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that builds the
     * fragment. handleMessage formats msg.arg1 into the points text.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_REFRESH_POINT){
                mine_fragment_user_count.setText(Utils.formatCount(msg.arg1));
            }
            // Returning true marks every message as handled, including ones with an unknown code
            // that are otherwise ignored.
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePresenter = new FrescoImagePresenter();
        // Needs getActivity() to be non-null here; the preference manager is built from the
        // application context.
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
        // Registered here and unregistered in onDestroy, so events reach onMessageEvent for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mine_fragment, container, false);
    }

    private void initToolBar(View view) {
        toolbar = view.findViewById(R.id.toolbar);

        TextView status_title = view.findViewById(R.id.toolbar_title);
        status_title.setText(getResources().getString(R.string.tab_myAccount));

        toolbar.setLogo(R.drawable.btn_blank);
        toolbar.inflateMenu(R.menu.main_menu);

        // Only the first menu item gets the settings icon, but the click listener does not check
        // which item was hit: any menu item opens SettingActivity.
        toolbar.getMenu().getItem(0).setIcon(R.drawable.btn_settings);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intentPerson = new Intent(getActivity(), SettingActivity.class);
                startActivity(intentPerson);
                return false;
            }
        });

        ((AppCompatActivity) getActivity()).setSupportActionBar(null);
        // Pads the toolbar below the status bar. From Android P on the padding is 40 px less, so a
        // 72 px status bar gives 32 px. From KitKat to O the full height is used, and below KitKat
        // there is no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()) - 40, 0, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, Utils.getStatusBarHeight(getActivity()), 0, 0);
        }
        FontUtils.getInstance().replaceFontFromAsset(toolbar, "fonts/STZHONGS.TTF");
    }

    @Override
    protected void initView(View view) {
        // All fields must be found before initToolBar and setupPage run, because setupPage uses
        // the tab layout and pager fields.
        profileImg = view.findViewById(R.id.profileImg);
        accountName = view.findViewById(R.id.accountName);
        loginTip = view.findViewById(R.id.loginTip);
        accountTabLayout = view.findViewById(R.id.accountTabLayout);
        accountViewPager = view.findViewById(R.id.accountViewPager);
        mine_fragment_user_count = view.findViewById(R.id.mine_fragment_user_count);
        tv_score = view.findViewById(R.id.tv_score);
        loginTip.setOnClickListener(this);
        initToolBar(view);
        setupPage();
    }

    @Override
    protected void initData() {
        String icon = pm.getLoginIcon();
        // The circular grey-bordered rounding is applied only when no icon is stored; the image is
        // still presented afterwards, with a null value passed to Uri.parse as an empty one.
        if (icon == null || icon.equals("")) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setBorderColor(getResources().getColor(R.color.profileImg_gray));
            roundingParams.setRoundAsCircle(true);
            profileImg.getHierarchy().setRoundingParams(roundingParams);
        }
        imagePresenter.onPresentImage(profileImg, Uri.parse(icon == null ? "" : icon));
        // User type 0 always shows the default nickname, even when a nickname is stored; other
        // types show it only if the stored nickname is non-empty.
        if (pm.getLoginUserType() == 0 || pm.getLoginNickName().equals("")) {
            accountName.setText(getString(R.string.normalNickName));
        } else {
            accountName.setText(pm.getLoginNickName());
        }
        // Type 1 hides the register prompt but keeps its space (INVISIBLE) and shows the points
        // even when they are 0. Other types show the register prompt, and their points only when
        // above zero. For example, type 2 with 0 points hides both points views.
        if (pm.getLoginUserType() == 1) {
            loginTip.setVisibility(View.INVISIBLE);
            mine_fragment_user_count.setVisibility(View.VISIBLE);
            tv_score.setVisibility(View.VISIBLE);
            String s = Utils.formatCount(pm.getUserCounts());
            mine_fragment_user_count.setText(s);
        } else {
            loginTip.setVisibility(View.VISIBLE);
            loginTip.setText(getString(R.string.registerNow));
            if (pm.getUserCounts() > 0) {
                mine_fragment_user_count.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.VISIBLE);
                String s = Utils.formatCount(pm.getUserCounts());
                mine_fragment_user_count.setText(s);
            } else {
                mine_fragment_user_count.setVisibility(View.GONE);
                tv_score.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fetches the profile and, on error code 0 with a user present, copies its fields into
     * preferences. Only the points text is refreshed right away; the nickname and avatar reach the
     * screen on the next initData, which runs in onResume.
     */
    public void getUserMsg(Context c, String userId, String session) {
        ServiceFactory.getInstance().getSettingAPI().getUserProfile(userId, session).enqueue(new SessionCallback<Result<User>>(c) {


            @Override
            public void onSessionResponse(Call<Result<User>> call, Response<Result<User>> response) {
                Result<User> data = response.body();
                if (data == null) {
                    return;
                }

                // Non-zero error codes are dropped without any message, and the screen keeps the
                // values from preferences.
                if (data.getErrorCode() == 0) {
                    User user = data.getResult();
                    if (user == null) {
                        return;
                    }

                    pm.putLoginNickName(user.getNickName());
                    pm.putLoginIcon(user.getIcon());
                    pm.putLoginEmail(user.getEmail());
                    pm.putLoginName(user.getAccountId());
                    // Storing the total here lets later initData, updateIcon and updateCount calls
                    // show the same value that the handler is about to display.
                    pm.setUserCounts(user.getTotalPoint());

                    // The points text is updated through the handler
                    Message msg = new Message();
                    msg.what = MESSAGE_REFRESH_POINT;
                    msg.arg1 = user.getTotalPoint();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<User>> call, Throwable t) {
                // Failures only print the stack trace; nothing is shown to the user.
                t.printStackTrace();
            }
        });

    }

    /**
     * Runs when a pager host selects this fragment and does nothing unless the fragment is
     * attached. pm is created here if onCreate has not set it yet.
     */
    @Override
    public void onSelected() {
        if (isAdded()) {
            if (pm == null) {
                pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
            }
            System.out.println("userId = "+pm.getLoginUserId());

            getUserMsg(mContext, pm.getLoginUserId(), pm.getLoginSession());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redrawing from preferences on every resume shows values changed while away, for example
        // on the settings or register screens.
        initData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void setupPage() {

        // Titles are matched to tabs by index, so this array must follow the order of
        // addPageFragment and have an entry for every page.
        int[] pageTitle = {R.string.accountTab_lotus, R.string.accountTab_travels};
        accountPageAdapter = new MainPageAdapter(getChildFragmentManager());
        accountPageAdapter.addPageFragment(new LotusLocationListFragment());
        accountPageAdapter.addPageFragment(new TravelsNoteFragment());

        accountViewPager.setAdapter(accountPageAdapter);
        accountTabLayout.setupWithViewPager(accountViewPager);
        for (int i = 0; i < accountTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = accountTabLayout.getTabAt(i);
            if (tab != null) {
                // Set the tab text
                tab.setText(pageTitle[i]);
            }
        }

        //初始化界面
        accountViewPager.setCurrentItem(0);
        // The listener is added after setCurrentItem(0), so the initial selection of page 0 does
        // not call onSelected; only later page changes do.
        accountViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (accountViewPager != null) {
                    Fragment fragment = accountPageAdapter.getItem(position);
                    // Only pages that extend BaseLazyFragment are told they were selected; other
                    // fragment types are skipped.
                    if (fragment instanceof BaseLazyFragment) {
                        ((BaseLazyFragment) fragment).onSelected();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the register prompt is handled; clicks on any other view that uses this listener do
        // nothing.
        if (v.getId() == R.id.loginTip) {
            Intent intentLogin = new Intent(getActivity(), RegisterActivity.class);
            startActivity(intentLogin);
        }
    }

    /**
     * Does nothing when the fragment is not attached. Otherwise it posts UpdateTravelNotes(true)
     * before switching to page 1, the travel-notes page added second in setupPage.
     */
    public void jumpToTravelPage() {
        if (isAdded()) {
            EventBus.getDefault().post(new UpdateTravelNotes(true));
            accountViewPager.setCurrentItem(1);
        }
    }

    /**
     * Page 0 is the lotus-location list, the first page added in setupPage.
     */
    public void jumpToPunchCardPage() {
        if (isAdded()) {
            accountViewPager.setCurrentItem(0);
        }
    }

    /**
     * Applies the passed icon and nickname directly instead of reading them from preferences,
     * while the prompt and points still follow the stored user type and total. A null icon keeps
     * the current image, but the nickname is set even when it is null.
     */
    public void updateIcon(UpdateIcon updateIcon) {

        if (pm.getLoginUserType() == 1) {
            loginTip.setVisibility(View.INVISIBLE);
        } else {
            loginTip.setVisibility(View.VISIBLE);
            loginTip.setText(getString(R.string.registerNow));
        }

        if (updateIcon.getIcon() != null) {
            imagePresenter.onPresentImage(profileImg, Uri.parse(updateIcon.getIcon()));
        }
        accountName.setText(updateIcon.getNickName());
        if (pm.getLoginUserType() == 1) {
            mine_fragment_user_count.setVisibility(View.VISIBLE);
            tv_score.setVisibility(View.VISIBLE);
            String s = Utils.formatCount(pm.getUserCounts());
            mine_fragment_user_count.setText(s);
        } else {
            if (pm.getUserCounts() > 0) {
                mine_fragment_user_count.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.VISIBLE);
                String s = Utils.formatCount(pm.getUserCounts());
                mine_fragment_user_count.setText(s);
            } else {
                mine_fragment_user_count.setVisibility(View.GONE);
                tv_score.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Ignores its UserPoints argument and redraws from the total stored in preferences. It returns
     * early while pm is still null, that is, before onCreate or onSelected has set it.
     */
    public void updateCount(UserPoints userPoints) {
        if (pm == null) {
            return;
        }
        if (pm.getLoginUserType() == 1) {
            mine_fragment_user_count.setVisibility(View.VISIBLE);
            tv_score.setVisibility(View.VISIBLE);
            String s = Utils.formatCount(pm.getUserCounts());
            mine_fragment_user_count.setText(s);
        } else {
            if (pm.getUserCounts() > 0) {
                mine_fragment_user_count.setVisibility(View.VISIBLE);
                tv_score.setVisibility(View.VISIBLE);
                String s = Utils.formatCount(pm.getUserCounts());
                mine_fragment_user_count.setText(s);
            } else {
                mine_fragment_user_count.setVisibility(View.GONE);
                tv_score.setVisibility(View.GONE);
            }

        }
    }

    @Subscribe
    public void onMessageEvent(NetworkStatus status) {
        if (isAdded() && getActivity() != null) {
            status.isNetConnect();
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {

    }
}
