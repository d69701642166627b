/*
 * Runs the app's main screen: a five-tab bottom bar switches between fragments that stay in the
 * fragment manager and are hidden or shown, never replaced, and on the home tab a vertical
 * over-scroll gesture swaps the home page for a news list. A mascot GIF plays reaction animations
 * on click and an idle loop in between; a Handler sequences these and gates clicks through
 * isCanClick. Startup restores saved fragments, loads preferences, registers a visitor account
 * when no session is stored, fetches daily verses at most once per day, asks for permissions and
 * reads one location fix. It also registers a Bluetooth receiver and EventBus, and onDestroy
 * unregisters both. EventBus events drive beacon dialogs and tips, avatar and point updates, and
 * language recreation, while Retrofit callbacks write server results into PreferenceManager.
 */
package com.zenmeria.fgs.main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.zenmeria.fgs.Calendar.CalendarFragment;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.account.MineFragment;
import com.zenmeria.fgs.config.BaseActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.gamify.WelcomePageOne;
import com.zenmeria.fgs.homepage.MainFragment;
import com.zenmeria.fgs.homepage.NestedScrollViewOverScrollDecorAdapter;
import com.zenmeria.fgs.homepage.NewsFragment;
import com.zenmeria.fgs.interaction.InteractiveFragment;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.practice.PracticeFragment;
import com.zenmeria.fgs.server.BeaconService;
import com.zenmeria.fgs.server.PushAPI;
import com.zenmeria.fgs.server.PushService;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.BeaconCardDetail;
import com.zenmeria.fgs.server.model.BeaconSignalAction;
import com.zenmeria.fgs.server.model.News;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.User;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.server.model.VersesObject;
import com.zenmeria.fgs.setting.ChangLang;
import com.zenmeria.fgs.setting.UpdateIcon;
import com.zenmeria.fgs.util.FontUtils;
import com.zenmeria.fgs.util.MD5;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.fgs.widget.DialogView;
import com.zenmeria.starbeacon.network.networksdk.NetworkSignal;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollState;
import me.everything.android.ui.overscroll.IOverScrollStateListener;
import me.everything.android.ui.overscroll.IOverScrollUpdateListener;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Main page
 */
public class MainActivity extends BaseActivity implements NewsFragment.OnListFragmentInteractionListener {

    /**
     * Intent extra keys read in onNewIntent. A true value opens the account tab and asks
     * MineFragment for the travel or punch-card page; if both are set, the travel jump runs first
     * and the punch-card jump second.
     */
    public static final String IS_NEED_JUMP_TO_TRAVELS = "is_need_jump_to_travels";
    public static final String IS_NEED_JUMP_TO_PUNCH_CARD = "is_need_jump_to_punch_card";

    /**
     * Filled with five custom tabs in initTabLayout. Tab position i is handed straight to
     * initViewPage, so the tab order must match switch cases 0 to 4 there.
     */
    private TabLayout tabLayout; // Bottom navigation bar
    private MainFragment mMainFragment; // Home
    private InteractiveFragment mInteractiveFragment; // Interaction
    private PracticeFragment mPracticeFragment; // practice
    private MineFragment mMineFragment; // self
    private NewsFragment mNewsFragment; // Latest news
    private CalendarFragment calendarFragment; // calendar
    private RelativeLayout rl_beacon_tip, rl_verses;
    private ImageView iv_beacon_close;
    private TextView tv_beacon_tip, tv_verses;
    private GifImageView gif_shami;
    private GifDrawable gifDrawable;
    /**
     * Last offset reported by the over-scroll decorator during a drag: positive after pulling down
     * at the top, negative after pulling up at the bottom. It is read when the bounce-back starts
     * to test the 40 threshold.
     */
    private float mOffset = 0; // Pull the distance down
    /**
     * True while the home tab shows NewsFragment instead of MainFragment. While it is set,
     * initViewPage turns a request for position 0 into 5, so the news list survives switching tabs
     * and coming back.
     */
    private boolean isShowNewsFragment = false; // Whether the news list is displayed
    /**
     * Selected bottom tab, 0 to 4. The news page (position 5) is stored as 0 because it lives
     * under the home tab. The over-scroll gesture and the mascot click both check it.
     */
    private int tabPosition;
    /**
     * Index into animationImage of the last reaction played. It starts at -1 so the first click
     * plays index 0, then cycles 0, 1, 2, 0.
     */
    private int imageIndex = -1;
    private int[] animationImage = new int[]{R.mipmap.hi8f_s_optimize, R.mipmap.happy12f_s_optimize,
            R.mipmap.heshi8f_s_optimise};
    private NestedScrollView scrollView;// Pull down the control;
    private PreferenceManager pm; // sp
    /**
     * Last verses fetched by callVerses. Clicks read verses back through pm.getVerses, not from
     * this field.
     */
    private VersesObject versesArray;
    /**
     * Same scheme as imageIndex: starts at -1 and cycles 0, 1, 2 over the stored verses.
     */
    private int versesIndex = -1;
    private LocationManager locationManager; // GPS positioning management

    /**
     * Bundle keys under which onSaveInstanceState stores fragment references and onCreate reads
     * them back. Each key must stay paired with its fragment type because onCreate casts the
     * restored object.
     */
    private static final String MAIN_FRAGMENT_KEY = "main_fragment";
    private static final String INTERACTIVE_FRAGMENT_KEY = "interactive_fragment";
    private static final String PRACTICE_FRAGMENT_KEY = "practice_fragment";
    private static final String MINE_FRAGMENT_KEY = "mine_fragment";
    private static final String NEWS_FRAGMENT_KEY = "news_fragment";
    private static final String CALENDAR_FRAGMENT_KEY = "calendar_fragment";

    /**
     * GIF animation related
     **/
    private boolean isCanClick = true;// Whether it can be clicked (clicks are ignored during the animation).
    /**
     * Handler message codes: START_TIMER is sent when a one-shot mascot animation ends, and
     * HIDDEN_VERSES is sent 10 seconds after a verse is shown. They must differ because
     * handleMessage tells them apart only by what.
     */
    private int MESSAGE_START_TIMER = 2; // Start loop
    private int MESSAGE_HIDDEN_VERSES = 4;

    /**
     * Built during activity construction, so it uses that thread's looper, the main one. All
     * mascot timing (re-enabling clicks, the idle loop, hiding the verse) runs through it on the
     * UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reaction or walk-in animation has finished: clicks are accepted again and the idle
            // loop resumes 5 seconds later.
            if (msg.what == MESSAGE_START_TIMER) {
                isCanClick = true;
                // Start looping the animation after 5 seconds.
                handler.postDelayed(runnable, 5000L);
            } else if (msg.what == MESSAGE_HIDDEN_VERSES) {
                // Hides the verse bubble; if the bubble is already gone this has no effect.
                rl_verses.setVisibility(View.GONE);
            }
            return true;
        }
    });

    /**
     * Idle loop. Each run shows the idle GIF and reposts itself after the GIF's duration plus 5000
     * ms; for example, a 1600 ms idle GIF means the next run comes 6600 ms later. A mascot click
     * stops it with removeCallbacks, and START_TIMER restarts it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The runnable keeps reposting itself, so without this check the handler would keep
            // firing after the activity starts finishing.
            if (isFinishing()) {
                handler.removeCallbacks(runnable);
                return;
            }
            // Set the picture
            gif_shami.setImageResource(R.mipmap.new_idle8f_s_optimize);
            // Get the duration of the animation
            gifDrawable = (GifDrawable) gif_shami.getDrawable();
            // getDuration comes from the GifDrawable that GifImageView creates for the GIF
            // resource just set, so the repost delay always matches the current idle GIF.
            int time = gifDrawable.getDuration();
            // Duration + 5 seconds before the next animation
            handler.postDelayed(this, time + 5000);
        }
    };

    /**
     * Shared click listener for the three views wired in initView; it dispatches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Turn off Beacon game prompt
                case R.id.iv_beacon_close:
                    rl_beacon_tip.setVisibility(View.GONE);
                    break;
                // Click on the beacon tip
                case R.id.tv_beacon_tip:
                    // Null when no card list has been kept, or after BeaconZoneOut cleared it. The
                    // click then returns early and the tip stays as it is.
                    if (PreferenceManager.getCurrentBeaconCardDetails() == null) {
                        return;
                    }
                    // Copied into an ArrayList, which is Serializable, so it can travel as an
                    // intent extra. The scenic spot id is taken from the first card.
                    List<BeaconCardDetail> beaconCardDetails =
                            new ArrayList<>(PreferenceManager.getCurrentBeaconCardDetails());
                    if (beaconCardDetails.size() > 0) {
                        MyApplication.gameSupportBeans = null;
                        Intent intent = new Intent(MainActivity.this,
                                ScenicSpotIntroduceActivity.class);
                        intent.putExtra("BEACON_CARD",
                                (Serializable) beaconCardDetails);
                        intent.putExtra("is_from_beacon", true);
                        intent.putExtra("scenic_spot_id"
                                , beaconCardDetails.get(0).getSignalAction().getScenicId());
                        startActivity(intent);
                    }
                    // The tip is hidden whenever a non-null list was found, even if it held no
                    // cards.
                    rl_beacon_tip.setVisibility(View.GONE);
                    break;
                // Click the shami button
                case R.id.gif_shami:

                    // During the animation, you cannot click repeatedly.
                    if (!isCanClick) {
                        return;
                    }

                    // Stays false until startAnimationBow's START_TIMER message arrives after the
                    // reaction GIF's duration; clicks in between return above.
                    isCanClick = false;

                    // Stop the idle animation loop.
                    handler.removeCallbacks(runnable);

                    // Verses appear only on tabs 0 to 2; on the calendar and account tabs the
                    // mascot is hidden by initViewPage, so it cannot be clicked there.
                    if (tabPosition == 0 || tabPosition == 1 || tabPosition == 2) {
                        // Cancels the pending hide so each click restarts the 10-second window.
                        // For example, clicks at 0 s and 7 s keep the bubble visible until 17 s
                        // instead of hiding the second verse at 10 s.
                        handler.removeMessages(MESSAGE_HIDDEN_VERSES);
                        if (rl_verses.getVisibility() == View.GONE) {
                            rl_verses.setVisibility(View.VISIBLE);
                        }
                        // -1 becomes 0, then 1, 2, and back to 0, so only the first three stored
                        // verses are ever shown.
                        versesIndex = versesIndex < 2 ? versesIndex + 1 : 0;
                        String str = pm.getVerses(versesIndex);
                        tv_verses.setText(str);
                        handler.sendEmptyMessageDelayed(MESSAGE_HIDDEN_VERSES, 10000);
                    }

                    // Play the animation
                    imageIndex = (imageIndex < 2) ? imageIndex + 1 : 0;
                    // Reactions cycle through the three GIFs the same way; startAnimationBow
                    // schedules the message that re-enables clicks.
                    startAnimationBow(animationImage[imageIndex]);

                    break;
            }
        }
    };

    /**
     * The order of steps matters. Window flags come before content is set. Fragment references are
     * restored before initViewPage so existing instances are reused. initView and initTabLayout
     * run before initViewPage, which uses their views and tabs. initData assigns pm, which later
     * handlers and onResume need.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // supportRequestWindowFeature has to be called before the content view is set; the flags
        // make the window fullscreen.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // After a recreation the fragment manager re-adds the saved fragments by itself. Restoring
        // the references here lets initViewPage show and hide those instances instead of adding
        // second copies that would overlap them.
        if (savedInstanceState != null) {
            mMainFragment = (MainFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, MAIN_FRAGMENT_KEY);
            mInteractiveFragment = (InteractiveFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, INTERACTIVE_FRAGMENT_KEY);
            mPracticeFragment = (PracticeFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, PRACTICE_FRAGMENT_KEY);
            mMineFragment = (MineFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, MINE_FRAGMENT_KEY);
            mNewsFragment = (NewsFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, NEWS_FRAGMENT_KEY);
            calendarFragment = (CalendarFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, CALENDAR_FRAGMENT_KEY);
        }
        initView();
        initData();
        initTabLayout();
        // tabPosition is still at its default 0 in a new instance and isShowNewsFragment is false,
        // so the screen always opens on the home page, including after recreate().
        initViewPage(tabPosition);
        initNestedScrollView();
        // Permission answers arrive later in onRequestPermissionsResult; getUserLocation below
        // reads a location only if permission is already granted at this point.
        checkPermission();
        startBeacon();
        getUserLocation();

        // Check for and initialize the push services
        PushService.checkAndInitPush(this);

        // Register the broadcast receiver
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver reacts to Bluetooth being
        // turned on or off.
        registerReceiver(mReceiver, filter);

        // Register EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Only non-null references are saved, under the same keys onCreate reads, so each fragment
     * created so far is found again after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the Fragment
        if (mMainFragment != null) {
            getSupportFragmentManager().putFragment(outState, MAIN_FRAGMENT_KEY,
                    mMainFragment);
        }
        if (mInteractiveFragment != null) {
            getSupportFragmentManager().putFragment(outState, INTERACTIVE_FRAGMENT_KEY,
                    mInteractiveFragment);
        }
        if (mPracticeFragment != null) {
            getSupportFragmentManager().putFragment(outState, PRACTICE_FRAGMENT_KEY,
                    mPracticeFragment);
        }
        if (mMineFragment != null) {
            getSupportFragmentManager().putFragment(outState, MINE_FRAGMENT_KEY,
                    mMineFragment);
        }
        if (mNewsFragment != null) {
            getSupportFragmentManager().putFragment(outState, NEWS_FRAGMENT_KEY,
                    mNewsFragment);
        }
        if (calendarFragment != null) {
            getSupportFragmentManager().putFragment(outState, CALENDAR_FRAGMENT_KEY,
                    calendarFragment);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles jump requests delivered to the running activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when an intent is delivered to this existing instance. The extras are read from the
        // argument because getIntent() still returns the intent that first started the activity.
        super.onNewIntent(intent);
        boolean isNeedJumpToTravels = intent.getBooleanExtra(IS_NEED_JUMP_TO_TRAVELS,
                false);
        boolean isNeedJumpToPunchCard = intent.getBooleanExtra(IS_NEED_JUMP_TO_PUNCH_CARD,
                false);
        // The two jumps are independent; with both flags set, the punch-card page is requested
        // last and wins.
        if (isNeedJumpToTravels) {
            jumpToTravels();
        }
        if (isNeedJumpToPunchCard) {
            jumpToPunchCard();
        }

        // Register the user if there is no login session yet
        if (pm.getLoginSession().equals("") || pm.getLoginUserId().equals("")) {
            // Repeated from initData because onCreate does not run again for this instance; an
            // empty stored session or user id starts a new visitor registration.
            registerUser();
        }
    }

    /**
     * Initialize data
     */
    private void initData() {
        // Assigned here, after initView but before the tab, permission and location steps;
        // onClick, onResume and the callbacks all dereference pm.
        pm = PreferenceManager.getInstance(this);

        // Register the user
        if (pm.getLoginSession().equals("") || pm.getLoginUserId().equals("")) {
            // Registration completes asynchronously, so the verse and beacon requests below read
            // whatever user id and session are stored when they are built.
            registerUser();
        }

        // Initialize daily proverbs
        if (!Utils.inSameDay(new Date(), pm.getVersesSaveTime()) || pm.getVerses(0).equals("")) {
            // The save time is written before the request. A failed fetch is therefore not retried
            // on the same day unless verse 0 is still empty; for example, a first-install failure
            // leaves verse 0 empty, so the next launch fetches again.
            pm.putVersesSaveTime(new Date());
            callVerses();
        }

        // Check the beacon signal actions
        checkBeaconSignals(null, false);
    }

    /**
     * Daily proverbs on the home page
     */
    private void callVerses() {
        // Fetches the daily verses with the stored user id, session and language; the result goes
        // to onSessionResponse or onSessionFailure of the SessionCallback built with this
        // activity.
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        ServiceFactory.getInstance().getBlessingApi().getVerses(userId, session, "1", lang).enqueue(new SessionCallback<Result<VersesObject>>(this) {
            @Override
            public void onSessionResponse(Call<Result<VersesObject>> call, Response<Result<VersesObject>> response) {
                Result<VersesObject> result = response.body();
                // Retrofit returns a null body for non-2xx responses; those are dropped silently,
                // while a non-zero error code or a network failure shows the generic error toast.
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    if (result.getResult() != null) {
                        versesArray = result.getResult();
                        // Persisted so that mascot clicks can read verses by index through
                        // pm.getVerses.
                        pm.saveVerses(versesArray);
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), MainActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<VersesObject>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), MainActivity.this);
            }
        });
    }

    /**
     * Fetch the number of unread inbox messages.
     */
    private void getUserInbox() {
        // Called on every onResume, so the unread count is refreshed each time the screen comes
        // back.
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        ServiceFactory.getInstance().getInboxApi().getUnreadUserInbox(userId, session, lang).enqueue(new SessionCallback<Result<String>>(this) {
            @Override
            public void onSessionResponse(Call<Result<String>> call, Response<Result<String>> response) {
                Result<String> result = response.body();
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    if (result.getResult() != null) {
                        // The result must be a decimal number string, for example "3" becomes 3;
                        // any other text makes Long.valueOf throw NumberFormatException inside
                        // this callback.
                        Long count = Long.valueOf(result.getResult());
                        // Stored in preferences first, then each of the home, interaction and
                        // practice fragments that already exists is told to refresh. The other
                        // fragments are not notified here.
                        pm.putCountUserInbox(count);
                        if (mMainFragment != null) {
                            mMainFragment.setCountInbox();
                        }
                        if (mInteractiveFragment != null) {
                            mInteractiveFragment.setCountInbox();
                        }
                        if (mPracticeFragment != null) {
                            mPracticeFragment.setCountInbox();
                        }
                    }
                } else {
                    // A non-zero error code is only logged, with no toast, unlike a network
                    // failure below.
                    Log.d("mainActivity", getString(R.string.normal_error));
                }
            }

            @Override
            public void onSessionFailure(Call<Result<String>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), MainActivity.this);
            }
        });

    }

    /**
     * Jump to the "My Travel" page
     */
    private void jumpToTravels() {
        // initViewPage(4) selects the account tab and assigns mMineFragment when it is null, so
        // the travel page is requested right after that transaction is committed.
        initViewPage(4);
        if (mMineFragment == null) {
            return;
        }
        mMineFragment.jumpToTravelPage();
    }

    /**
     * Jump to the "My Card" page
     */
    private void jumpToPunchCard() {
        // Same path as jumpToTravels, ending with the punch-card page.
        initViewPage(4);
        if (mMineFragment == null) {
            return;
        }
        mMineFragment.jumpToPunchCardPage();
    }

    /**
     * super is not called, so Back never finishes this activity. It brings up the launcher home
     * screen and leaves this task, with its fragments and state, in the background.
     */
    @Override
    public void onBackPressed() {
        // Go to the home screen instead of finishing the activity.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private void initView() {
        // Binds views that initTabLayout, initViewPage and the click handler dereference, so this
        // must run first in onCreate.
        rl_beacon_tip = findViewById(R.id.rl_beacon_tip);
        iv_beacon_close = findViewById(R.id.iv_beacon_close);
        tv_beacon_tip = findViewById(R.id.tv_beacon_tip);
        scrollView = findViewById(R.id.scroll_view);
        gif_shami = findViewById(R.id.gif_shami);
        rl_verses = findViewById(R.id.rl_verses);
        tv_verses = findViewById(R.id.tv_verses);
        tabLayout = findViewById(R.id.tabLayout);

        iv_beacon_close.setOnClickListener(listener);
        tv_beacon_tip.setOnClickListener(listener);
        gif_shami.setOnClickListener(listener);
    }

    /**
     * Initialize the NestedScrollView
     */
    private void initNestedScrollView() {
        // Wraps the NestedScrollView in a bounce effect through an adapter. The update listener
        // records the drag offset, and the state listener acts on it when the view is released.
        IOverScrollDecor decor = new VerticalOverScrollBounceEffectDecorator(
                new NestedScrollViewOverScrollDecorAdapter(scrollView));
        decor.setOverScrollUpdateListener(new IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset) {
                mOffset = offset; // Save pull distance
            }
        });
        decor.setOverScrollStateListener(new IOverScrollStateListener() {
            @Override
            public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
                // The decision is made on release. Entering BOUNCE_BACK from DRAG_START_SIDE means
                // the top was pulled down, and from any other state it means the bottom was pulled
                // up. For example, pulling down 60 on the home tab while news shows returns to
                // MainFragment, while pulling up only to -30 changes nothing.
                if (newState == IOverScrollState.STATE_BOUNCE_BACK) {
                    if (oldState == IOverScrollState.STATE_DRAG_START_SIDE) {
                        // Pulled down
                        if (mOffset > 40 && tabPosition == 0 && isShowNewsFragment) {

                            // Cleared before initViewPage(0); otherwise initViewPage would rewrite
                            // 0 as 5 and keep the news list.
                            isShowNewsFragment = false;

                            // Hide news
                            initViewPage(0);
                        }
                    } else { // Pulled up
                        if (mOffset < -40 && tabPosition == 0 && !isShowNewsFragment) {

                            // Set before initViewPage(5) so later returns to the home tab keep
                            // showing news; initViewPage stores 5 as tabPosition 0.
                            isShowNewsFragment = true;

                            // Display news
                            initViewPage(5);
                        }
                    }
                }
            }
        });
    }

    /**
     * Initialize the bottom TabLayout
     */
    private void initTabLayout() {
        // Five titles whose order must match the icon entries in main_tab_res and the positions 0
        // to 4 in initViewPage.
        String[] tabTitles = {getString(R.string.tab_visit), getString(R.string.tab_interaction),
                getString(R.string.tab_practice), getString(R.string.calendar), getString(R.string.tab_myAccount)};
        // Icon ids are read by index; getResourceId(i, 0) gives 0 for a missing entry.
        TypedArray drawable = getResources().obtainTypedArray(R.array.main_tab_res);

        // Bottom navigation bar
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.main_tab_custom_view, null);
            // Icons are fixed at 200 by 200 pixels, not density-independent units, and centred in
            // the tab view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView iv_icon = view.findViewById(R.id.icon);
            iv_icon.setLayoutParams(params);
            iv_icon.setImageResource(drawable.getResourceId(i, 0));
            TextView tab_title = view.findViewById(R.id.tabTitle);
            tab_title.setText(tabTitles[i]);
            tab.setCustomView(view);
            tabLayout.addTab(tab);
            // Replace the font
            FontUtils.getInstance().replaceFontFromAsset(view, "fonts/STZHONGS.TTF");
        }
        // Recycled once the loop has read every entry. The listener is added after the tabs, so
        // TabLayout's automatic selection of the first added tab does not call initViewPage;
        // onCreate calls it explicitly.
        drawable.recycle();

        // Listening Tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Only a change of selection reaches initViewPage. Reselecting the current tab does
            // nothing, so tapping home while news shows leaves the news list up.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                initViewPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Initialize the page
     */
    private void initViewPage(int position) {
        // The news page (5) belongs to the first tab.
        tabPosition = position == 5 ? 0 : position;
        // Highlight the selected tab
        tabLayout.getTabAt(tabPosition).select();

        // Positions 0 to 4 are the tabs, and 5 is the news list under tab 0. The lines above store
        // 0 for 5 and select that tab. Selecting a tab that is not current fires onTabSelected,
        // which re-enters this method with the same position before this call continues. Here a
        // home request while the news flag is set is redirected, so tapping tab 0 after pulling up
        // shows NewsFragment again.
        if (position == 0 && isShowNewsFragment) {
            position = 5;
        }

        // Hide the verse and show the animation
        if (rl_verses.getVisibility() == View.VISIBLE) {
            // Every page change hides the verse bubble and brings the mascot back; cases 3, 4 and
            // 5 hide the mascot again within this same call.
            rl_verses.setVisibility(View.GONE);
        }
        if (gif_shami.getVisibility() == View.GONE) {
            gif_shami.setVisibility(View.VISIBLE);
        }

        // One transaction per switch: hide every fragment, then add or show the target, then
        // commit. commit only schedules the work on the main thread.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        hideFragment(fragmentTransaction);
        switch (position) {
            case 0: // Home
                // Home and news are added to main_fl_content, while cases 1 to 4 use fl_content.
                // onSelected is called only when an existing fragment is shown again, not when it
                // is first added.
                if (mMainFragment == null) {
                    mMainFragment = new MainFragment();
                    fragmentTransaction.add(R.id.main_fl_content, mMainFragment);
                } else {
                    fragmentTransaction.show(mMainFragment);
                    mMainFragment.onSelected();
                }

                break;
            case 1: // Interaction
                if (mInteractiveFragment == null) {
                    mInteractiveFragment = new InteractiveFragment();
                    fragmentTransaction.add(R.id.fl_content, mInteractiveFragment);
                } else {
                    fragmentTransaction.show(mInteractiveFragment);
                    mInteractiveFragment.onSelected();
                }
                break;
            case 2: // practice
                if (mPracticeFragment == null) {
                    mPracticeFragment = new PracticeFragment();
                    fragmentTransaction.add(R.id.fl_content, mPracticeFragment);
                } else {
                    fragmentTransaction.show(mPracticeFragment);
                    mPracticeFragment.onSelected();
                }
                break;
            case 3: // Calendar
                if (calendarFragment == null) {
                    calendarFragment = new CalendarFragment();
                    fragmentTransaction.add(R.id.fl_content, calendarFragment);
                } else {
                    fragmentTransaction.show(calendarFragment);
                    calendarFragment.onSelected();
                }
                // The calendar, account and news pages hide the mascot.
                gif_shami.setVisibility(View.GONE);
                break;
            case 4: // self
                if (mMineFragment == null) {
                    mMineFragment = new MineFragment();
                    fragmentTransaction.add(R.id.fl_content, mMineFragment);
                } else {
                    fragmentTransaction.show(mMineFragment);
                    mMineFragment.onSelected();
                }
                gif_shami.setVisibility(View.GONE);
                break;
            case 5: // News
                if (mNewsFragment == null) {
                    mNewsFragment = new NewsFragment();
                    fragmentTransaction.add(R.id.main_fl_content, mNewsFragment);
                } else {
                    fragmentTransaction.show(mNewsFragment);
                    mNewsFragment.onSelected();
                }
                gif_shami.setVisibility(View.GONE);
                break;
        }
        // Commits the hide and add or show operations built above as one transaction.
        fragmentTransaction.commit();
    }

    /**
     * Hide all existing Fragments
     */
    private void hideFragment(FragmentTransaction ft) {
        // Hides every existing fragment, including the target; the show or add that follows in the
        // same transaction leaves only the target visible.
        if (mMainFragment != null) {
            ft.hide(mMainFragment);
        }
        if (mInteractiveFragment != null) {
            ft.hide(mInteractiveFragment);
        }
        if (mPracticeFragment != null) {
            ft.hide(mPracticeFragment);
        }
        if (mMineFragment != null) {
            ft.hide(mMineFragment);
        }
        if (mNewsFragment != null) {
            ft.hide(mNewsFragment);
        }
        if (calendarFragment != null) {
            ft.hide(calendarFragment);
        }
    }

    /**
     * The language was changed in the settings: rebuild the screen in the new language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangLang event) {
        // recreate() rebuilds the activity so every string is reloaded in the new language.
        // onSaveInstanceState keeps the fragment references, but the new instance opens on the
        // home tab.
        recreate();
    }

    /**
     * Whether to show / hide Shami or play animation
     *
     * @param event Whether to display ShowGIFImage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowGIFImage event) {
        // isShow only changes the mascot's visibility. isStartAnimation is checked separately, so
        // an event can show the mascot and play the walk-in together.
        if (event != null) {
            if (event.isShow()) {
                if (gif_shami.getVisibility() == View.GONE) {
                    gif_shami.setVisibility(View.VISIBLE);
                }
            } else {
                // Hide Shami.
                gif_shami.setVisibility(View.GONE);
            }
            if (event.isStartAnimation()) {// Play the walk-in animation.
                startAnimationWalkRight();
            }
        }
    }

    /**
     * Walk-in animation
     */
    private void startAnimationWalkRight() {
        // Animation
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_left_in);
        // These settings override the duration and interpolator from anim_left_in: the slide takes
        // 1500 ms at constant speed.
        anim.setDuration(1500);// Duration
        LinearInterpolator lin = new LinearInterpolator();
        anim.setInterpolator(lin);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {// Animation start
                // The walking GIF plays while the view slides in from the left.
                gif_shami.setImageResource(R.mipmap.walkright8f_s_optimize_forever);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {// animation end
                // When the slide ends, the greeting GIF plays, and after its duration START_TIMER
                // re-enables clicks and schedules the idle loop 5 seconds later. For example, a
                // 1000 ms greeting gives clicks back at 1 s and starts the idle loop at 6 s.
                gif_shami.setImageResource(R.mipmap.hi8f_s_optimize);
                // Get the duration of the animation
                gifDrawable = (GifDrawable) gif_shami.getDrawable();
                int time = gifDrawable.getDuration();

                // Re-enable clicks when the animation ends
                handler.sendEmptyMessageDelayed(MESSAGE_START_TIMER, time);

            }
        });

        gif_shami.startAnimation(anim);
    }

    /**
     * Animation bow
     */
    private void startAnimationBow(int res_id) {

        // Set the picture
        gif_shami.setImageResource(res_id);

        // Get the duration of the animation
        gifDrawable = (GifDrawable) gif_shami.getDrawable();
        // The click handler has already removed the idle runnable, so only this reaction plays
        // until START_TIMER arrives. For example, a 2000 ms GIF re-enables clicks at 2 s and
        // restarts the idle loop at 7 s.
        int time = gifDrawable.getDuration();

        // Re-enable clicks when the animation ends
        handler.sendEmptyMessageDelayed(MESSAGE_START_TIMER, time);
    }


    /**
     * Update the user's profile picture
     *
     * @param event User profile picture change event
     */
    @Subscribe
    public void onMessageEvent(UpdateIcon event) {
        // No thread mode is given, so EventBus delivers this on the posting thread. An event that
        // arrives before MineFragment exists changes nothing.
        if (event != null) {
            if (mMineFragment != null) {
                mMineFragment.updateIcon(event);
            }
        }
    }

    /**
     * Update the user's points
     */
    @Subscribe
    public void onMessageEvent(UserPoints event) {
        // Same rules as the avatar event: posting-thread delivery, and it is ignored while
        // MineFragment is null.
        if (event != null) {
            if (mMineFragment != null) {
                mMineFragment.updateCount(event);
            }
        }
    }


    /**
     * Beacon
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Beacon events are delivered on the main thread, so the dialog and tip views can be
        // changed directly.
        if (event == null)
            return;
        // Handle the message
        switch (event.getMessageEventType()) {
            case BeaconZoneIn:
                // Entering a zone shows the card dialog and clears any old tip. The rules page
                // opens on top only for the first beacon received and only when isStop() is false.
                showBeaconsDialog(event.getBeaconCardsDetail());
                hideBeaconMessageTips();
                // The first beacon received opens the beacon-game rules over the dialog.
                if (pm.isFirstReceiveBeacon() && !isStop()) {
                    Intent rules = new Intent(this, WelcomePageOne.class);
                    rules.putExtra("BEACON_CARD", (Serializable) event.getBeaconCardsDetail());
                    startActivity(rules);
                }
                break;
            case BeaconZoneOut:
                // Leaving the zone clears the kept cards, so a later tip click finds null and does
                // nothing.
                PreferenceManager.setCurrentBeaconCardDetails(null);
                hideBeaconDialog();
                hideBeaconMessageTips();
                break;
            case TryBeaconCardLater: // Try again later.
                hideBeaconDialog();
                // Requires at least one card; get(0) throws on an empty list.
                BeaconCardDetail detail = event.getBeaconCardsDetail().get(0);
                showBeaconMessageTips(detail);
                break;
            case StartPlayBeaconCard: // Immediately attempt to start the Beacon collection process.
                hideBeaconDialog();
                break;
            case HideBeaconCardDialog:
                hideBeaconDialog();
                break;
            case HideBeaconCardDoll:
                hideBeaconMessageTips();
                break;
            case UpdateUserIcon: // Update user avatar
                if (mMineFragment != null) {
                    // Forwards the icon carried by this event to the account fragment, if it
                    // exists.
                    mMineFragment.updateIcon(event.getUpdateIcon());
                }
                break;
        }
    }

    /**
     * Immediately attempt to start play collection
     */
    @Override
    public void onBeaconDialogStartClick(List<BeaconCardDetail> beaconCardDetailList) {
        // Returns without action when MyApplication holds no beacon card detail. Otherwise it
        // opens the scenic spot page for the first card's scenic id, so the list must not be
        // empty.
        if (MyApplication.getInstance().getBeaconCardDetail() == null) {
            return;
        }
        Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
        intent.putExtra("BEACON_CARD",
                (Serializable) beaconCardDetailList);

        intent.putExtra("scenic_spot_id",
                beaconCardDetailList.get(0).getSignalAction().getScenicId());

        intent.putExtra("is_from_beacon", true);
        startActivity(intent);
        hideBeaconMessageTips();
        // The list is kept as the current cards after the page starts, so a later tip click can
        // reopen it.
        PreferenceManager.setCurrentBeaconCardDetails(beaconCardDetailList);
    }

    /**
     * Keeps the beacon cards for later and shows the tip.
     *
     * @param beaconCardDetailList Beacon card list
     */
    @Override
    public void onBeaconDialogLaterClick(List<BeaconCardDetail> beaconCardDetailList) {
        // Keeping the list is what lets a later click on tv_beacon_tip reopen these cards; the tip
        // is then shown. get(0) needs a non-empty list.
        PreferenceManager.setCurrentBeaconCardDetails(beaconCardDetailList);
        showBeaconMessageTips(beaconCardDetailList.get(0));
    }

    /**
     * Show the beacon tip
     */
    private void showBeaconMessageTips(BeaconCardDetail detail) {
        // Only makes the tip container visible.
        rl_beacon_tip.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the beacon tip
     */
    private void hideBeaconMessageTips() {
        rl_beacon_tip.setVisibility(View.GONE);
    }


    /**
     * Permissions
     */
    private void checkPermission() {
        // Runs only while the preference flag is set. The flag is cleared only when the location
        // request gets an answer, so until then every launch asks again for whatever is missing.
        // The request codes 1001 to 1003 are matched in onRequestPermissionsResult.
        if (PreferenceManager.getInstance(this).isShowPermissionDialog()) {
            boolean isHasLocationPermission = Utils.checkLocationPermission(this);
            boolean isHasBluetoothPermission = Utils.checkBluetoothPermission(this);
            if (!isHasBluetoothPermission) { // Bluetooth permission
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.BLUETOOTH,
                        },
                        1002);
            }
            if (!isHasLocationPermission) { // Positioning permission
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                        },
                        1001);
            }
            boolean isHasReadPhoneStatePermission = Utils.checkReadPhoneStatusPermission(this);
            if (!isHasReadPhoneStatePermission) { // Phone status permission
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                        },
                        1003);
            }
        }
    }

    private void startBeacon() {
        // Check the location and Bluetooth permissions.
        Utils.checkLocationPermission(this);
        Utils.checkBluetoothPermission(this);
    }

    /**
     * Get GPS information
     */
    private void getUserLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Criteria for choosing the location provider.
        Criteria criteria = new Criteria();
        // These criteria steer getBestProvider below. Passing true there skips disabled providers
        // and returns null when none is enabled.
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // Set the accuracy of the locator
        criteria.setAltitudeRequired(true); // Set whether to get the altitude
        criteria.setBearingRequired(true); // Set whether to return the direction
        criteria.setCostAllowed(true); // set whether to allow charges
        criteria.setPowerRequirement(Criteria.POWER_LOW); // Set the power requirements

        //Automatically select the optimal locator
        String best_provider = locationManager.getBestProvider(criteria, true);
        Log.i("GPS", "best_provider = " + best_provider);
        // Returns only when both fine and coarse location are denied; with coarse alone granted it
        // carries on.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this
                , Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // With location services off no provider is enabled.
        if (best_provider == null) {
            return;
        }
        // A cached fix is stored immediately. Otherwise updates are requested with at least 5000
        // ms and 20 metres between them, and the listener stops them after the first fix.
        Location best_location = locationManager.getLastKnownLocation(best_provider);
        if (best_location != null) {
            updateWithNewLocation(best_location);
        } else {
            locationManager.requestLocationUpdates(best_provider, 5000, 20,
                    locationListener);
            Log.i("GPS", "search location ...");
        }
    }

    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.i("GPS", "locationChanged");
            // Removing updates on the first fix makes this a one-shot request; onDestroy removes
            // them again in case no fix ever arrived.
            locationManager.removeUpdates(locationListener);
            updateWithNewLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private void updateWithNewLocation(Location location) {
        Log.i("GPS", "updateLocation");
        // Coordinates are stored as decimal strings; for example, latitude 22.2783 is stored as
        // "22.2783".
        String latLoc = String.valueOf(location.getLatitude());
        String lngLoc = String.valueOf(location.getLongitude());
        Log.i("GPS", "updateLocation latitude = " + latLoc + " longitude = " + lngLoc);
        pm.putLatitude(latLoc);
        pm.putLongitude(lngLoc);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // requestCode 1003, phone state, has no case here, and only the first grant result is
        // checked for each code. For 1001 that first entry is coarse location.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001: // Location permission
                // Cleared whether location was granted or denied, which ends the permission
                // prompts in checkPermission on later launches.
                PreferenceManager.getInstance(this).setShowPermissionDialog(false);
                // If cancelled, grantResults will be an empty array;
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Authorization success, check the Bluetooth permission.
                        Utils.checkBluetoothPermission(this.getApplicationContext());

                    }
                }
                break;
            case 1002: // Bluetooth permission
                // If cancelled, grantResults will be an empty array;
                if (grantResults.length > 0) {
                    // The Bluetooth answer does not clear the flag, so it alone does not stop
                    // future prompts.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Authorization success, check the location permission.
                        Utils.checkLocationPermission(this.getApplicationContext());
                    }
                }
                break;
        }
    }

    /**
     * Register a visitor user
     */
    private void registerUser() {
        // Registers a visitor account: the first five fields are null, and only the device type
        // and language are sent. The result is handled in a plain Retrofit callback.
        ServiceFactory.getInstance().getLoginApi().userRegister(null, null,
                null, null, null, pm.getDeviceType(), pm.getLang()).enqueue(new retrofit2.Callback<Result<User>>() {
            @Override
            public void onResponse(Call<Result<User>> call, Response<Result<User>> response) {
                if (response.body() == null) {
                    return;
                }
                Result<User> result = response.body();
                if (result == null) {
                    return;
                }
                // A response arriving while isStop() is true is discarded, so nothing is stored
                // and a later onCreate or onNewIntent registers again.
                if (isStop()) {
                    return;
                }

                // Error code 0 is taken to mean getResult() holds the user; its fields are read
                // without a null check.
                if (result.getErrorCode() == 0) {
                    // Keep in sp
                    pm.putLoginIcon(result.getResult().getIcon());
                    pm.putLoginNickName(result.getResult().getNickName());
                    pm.putLoginSession(result.getResult().getSession());
                    // The numeric id is stored in text form, for example 1234 as "1234"; the
                    // empty-string checks in initData and onNewIntent test this value.
                    pm.putLoginUserId(String.valueOf(result.getResult().getUserId()));
                    pm.putLoginUserType(result.getResult().getUserType());
                    // Resets the stored user count for the new visitor; the UpdateIcon event that
                    // follows passes the new icon and nickname to any subscriber.
                    pm.setUserCounts(0);
                    // Notify the new profile icon
                    EventBus.getDefault().post(new UpdateIcon(result.getResult().getIcon(),result.getResult().getNickName()));

                    Log.d("registerUser:", "success");

                    // Re-register the push token for the new user if one already exists
                    if ((pm.getPushServerToken() != null && !pm.getPushServerToken().equals("")) || (pm.getBaiduChannelId() != null && !pm.getBaiduChannelId().equals(""))) {
                        // When a push token or channel id is already stored, the registration is
                        // redone so the server links it to the new user id.
                        PushService.reregisterPushToken(MainActivity.this);
                    }


                } else {
                    Utils.Toast(getString(R.string.normal_error), MainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<Result<User>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), MainActivity.this);

            }
        });
    }


    // Register / Delete Push Token
    private void requestPushToken(final Context context, final int pushType, final int status, final String token, final String baiduChannelId, final String extraInfo) {
        // A null or empty token sends nothing and leaves the stored push state unchanged.
        if (token == null || token.equals("")) {
            return;
        }
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        Log.d("userId:", pm.getLoginUserId());
        // Set to false before the call, so it turns true only after a confirmed success; a network
        // failure sets it false again.
        pm.setPushOpSuccess(false);
        PushAPI pushApi = ServiceFactory.getInstance().getPushAPI();
        // A null channel id is sent as "0", but on success the raw value, possibly null, is what
        // gets stored.
        String channelId = baiduChannelId != null ? baiduChannelId : "0";
        Log.d("pushApi", status + "," + pushType + "," + token + "," + baiduChannelId + "," + userId + "," + lang);
        pushApi.registerDeviceToken("6514", session, lang, status, pushType, token, channelId, extraInfo).enqueue(new retrofit2.Callback<Result<Integer>>() {
            @Override
            public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                Result<Integer> result = response.body();
                if (result == null) {
                    return;
                }
                Log.d("statusCall:", "" + result.getErrorCode() + "," + result.getResult() + "," + result.getErrorMessage());
                // Success needs both error code 0 and a result of exactly 1; anything else leaves
                // the stored push state as it was.
                if (result.getErrorCode() == 0 && result.getResult() == 1) {
                    Log.d("statusCall:", "" + result.getResult());
                    // Save the token
                    if (status == 1) {
                        // Status 1 registers the token: type, token and channel are stored and
                        // push is marked on. Any other status only marks push off.
                        pm.setPushServerType(pushType);
                        pm.setPushServerToken(token);
                        pm.setBaiduChannelId(baiduChannelId);
                        pm.setPushOn(true);
                    } else {
                        pm.setPushOn(false);
                    }
                    pm.setPushOpSuccess(true);
                }
            }

            @Override
            public void onFailure(Call<Result<Integer>> call, final Throwable t) {
                pm.setPushOpSuccess(false);
                Log.d("statusCall:", t.getMessage());
            }
        });
    }

    /**
     * Refresh the push registration and the inbox count
     */
    @Override
    protected void onResume() {
        super.onResume();
        // App-wide flag: false while this screen is in front, set back to true in onPause.
        MyApplication.isBackground = false;

        // Register for push if it is not on.
        if (!pm.isPushOn()) {
            // Registration is retried on every resume until pm.isPushOn() reports true; the stored
            // token is passed along.
            PushService.registerGooglePushToken(this, pm.getPushServerToken(), null);
        }

        // Refreshes the unread inbox count each time the screen returns.
        getUserInbox();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.isBackground = true;
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            // Stops any location request still waiting for its first fix.
            locationManager.removeUpdates(locationListener);
        }

        // Unregister the broadcast
        unregisterReceiver(mReceiver);
        // Remove the EventBus
        EventBus.getDefault().unregister(this);

        // The receiver and EventBus are released before super.onDestroy, matching their
        // registration in onCreate.
        super.onDestroy();
    }

    /**
     * Receive Bluetooth status changes notification
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The filter registered in onCreate admits only ACTION_STATE_CHANGED, so the action is
            // set here.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Both STATE_OFF and STATE_ON clear the stored beacon data. Intermediate states,
                // and the ERROR default used when the extra is missing, match no case and are
                // ignored.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:// Bluetooth turned off
                        PreferenceManager.getInstance(getApplication()).clearBeaconData();
                        break;

                    case BluetoothAdapter.STATE_ON: // Bluetooth turned on
                        PreferenceManager.getInstance(getApplication()).clearBeaconData();
                        break;
                }

            }
        }
    };

    /*****************Click on the news to jump*****************/

    @Override
    public void onListFragmentInteraction(News news) {
        if (news == null) {
            return;
        }
        String url = news.getWebUrl();
        // A missing or blank URL ends the handling with no page opened.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        // Type 2 is the lottery. Visitors, whose stored user type is 0, get the registration
        // dialog; other users open the page with signed parameters.
        if (news.getType() == 2) {// Lottery
            PreferenceManager pm = PreferenceManager.getInstance(this);
            // Visitors must register to take part in the lottery.
            if (pm.getLoginUserType() == 0) {
                showLotteryRegisterDialog();
            } else {
                String userId = pm.getLoginUserId();
                // The sign is the MD5 of the fixed prefix concatenated with the user id. For
                // example, URL U, user id "42" and language "en" give
                // "U?uid=42&sign=<hash>&lang=en". The "?" assumes the URL has no query string yet.
                url = url + "?uid=" + userId + "&sign=" + MD5.getMD5("YOUR_SIGN_SECRET" + userId) + "&lang=" + pm.getLang();
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_title", getString(R.string.news_content));
                intent.putExtra("web_url", url);
                intent.putExtra("web_type", news.getType());
                startActivity(intent);
            }
        } else {
            // Other news types open their URL unchanged in WebActivity with the same title; the
            // news type is passed as web_type.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("web_title", getString(R.string.news_content));
            intent.putExtra("web_url", url);
            intent.putExtra("web_type", news.getType());
            startActivity(intent);
        }
    }


    /**********Non-registered users, lottery reminders*********/

    // Show lottery non-registration reminders
    private void showLotteryRegisterDialog() {
        DialogView dv = new DialogView(this, false);
        dv.setDialogTitle(getString(R.string.take_care));
        dv.setMessage(getString(R.string.lottery_tip_msg));
        dv.setDialogImg(Uri.parse("res:///" + R.drawable.shami_dialog));
        dv.setBtnLeftBG(R.drawable.btn_short);
        dv.setBtnRightBG(R.drawable.btn_short);
        // The cancel button's callback is empty; the right button opens RegisterActivity.
        dv.setBtnLeft(getString(R.string.cancel), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
            }
        });
        dv.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        dv.show();
    }


    /*****************Beacon Service*****************/

    private void checkBeaconSignals(final NetworkSignal signal, boolean playAnimation) {

        // Asks the beacon service for signal actions of type "25533" with the stored user id,
        // session and language; the result is handled in a plain Retrofit callback.
        BeaconService beaconService = ServiceFactory.getInstance().getBeaconService();
        final String type = "25533";
        PreferenceManager pm = PreferenceManager.getInstance(this);
        beaconService.checkBeaconSignalActions(pm.getLoginUserId(), pm.getLoginSession(), type, pm.getLang()).enqueue(new retrofit2.Callback<Result<List<BeaconSignalAction>>>() {
            @Override
            public void onResponse(Call<Result<List<BeaconSignalAction>>> call, Response<Result<List<BeaconSignalAction>>> response) {
                Result<List<BeaconSignalAction>> result = response.body();
                if (result == null) {
                    return;
                }

                // A non-zero error code is logged with the server's message, and handling stops.
                if (result.getErrorCode() != 0) {
                    Log.d("beacon", String.format("err code: %s, err msg: %s", result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                if (result.getResult() == null) {
                    return;
                }

                // A null or empty action list also ends handling before any element is read.
                if (result.getResult().size() == 0) {
                    return;
                }

                // The first returned action is read.
                BeaconSignalAction sa = result.getResult().get(0);


            }

            @Override
            public void onFailure(Call<Result<List<BeaconSignalAction>>> call, Throwable t) {
                // Failures are only logged, with the throwable attached.
                Log.d("beacon", "checkARGame beacon signal action failed", t);
            }
        });
    }

}
