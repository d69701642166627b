/*
 * Hosts a full-screen Unity view and runs one of several AR mini-games, picked by an integer game
 * type taken from the launching intent. onCreate and onNewIntent copy the intent extras into
 * static fields in initData. play() then resets the overlay widgets, sends language, API domain,
 * user and session to Unity, and opens the scene for that type. Unity answers through named
 * callbacks registered in initAR, and the static handlers turn these into Messages for mHandler.
 * mHandler shows the capture button or rotate tip, goes back, or awards points and opens a score,
 * preview or share screen. Nearly all state is static, so the static methods rely on onCreate
 * having set mContext, mIntent and the views first. In a guide tour, the stored game bean's own
 * type decides how a photo tap, capture, screenshot or score is handled.
 */
package com.zenmeria.fgs.gamify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.lotus.LotusThreeNiceActivity;
import com.zenmeria.fgs.main.MainActivity;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.InteractiveGameBean;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.ScenicSpotCardSubListBean;
import com.zenmeria.fgs.server.model.ScenicSpotCardViewBean;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.LogUtils;
import com.zenmeria.fgs.util.SensorOrientationChecker;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.zenmeria.fgs.widget.DialogView;
import com.cp.unitylib.UnityInterfaceActivity;
import com.cp.unitylib.UnityInterfaceHandle;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is re-entered through onNewIntent as well as onCreate, and both paths end in
 * initData followed by play, so any new per-launch state must be read in initData to survive a
 * second entry.
 */
public class ARGameActivity extends UnityInterfaceActivity {

    /**
     * Intent extra keys. JSON carries the scene data for the question and catch scenes when the
     * game is not played from a tour, and AR_TOUR carries the serializable list of tour cards read
     * by initTourView.
     */
    public static final String JSON = "json";
    public static final String NEARBY_URL = "nearby_url";
    public static final String NEARBY_TITLE = "nearby_title";
    public static final String SERIES_ID = "series_id";
    public static final String SCENIC_ID = "scenic_id";
    public static final String CALL_FROM = "call_from";
    public static final String BEACON_CARD = "beacon_card";
    public static final String GAME_BEAN = "game_bean";
    public static final String GAME_TYPE = "game_type";
    public static final String GAME_TITLE = "game_title";
    public static final String AR_TOUR = "ar_tour";
    public static final String AR_TOUR_RESULT = "ar_tour_result";
    public static final String FROM_TYPE = "fromType";
    public static final String SHARE_TYPE = "shareType";
    /**
     * When a new intent has this flag set, onNewIntent reuses the intent on top of the stack
     * instead of pushing the new one.
     */
    public static final String IS_BACK_AR_GAME = "is_back_ar_game";
    public static final String IS_NEED_RELOAD_DATA = "is_need_reload_data";
    /**
     * A game type outside the numbered games: initData hides the app bar and streams the compass
     * heading to Unity for it.
     */
    public static final int TYPE_AR_NAVIGATION = 14;
    /**
     * These game type codes double as Message.what values for mHandler, so the same number picks
     * both the scene in play() and the branch in dispatchMessage.
     */
    public static final int GAME_TYPE_NONE = 0;
    public static final int GAME_TYPE_AR_PHOTO = 1;
    public static final int GAME_TYPE_QUESTION = 2;
    public static final int GAME_TYPE_PUNCH_CARD = 3;
    public static final int GAME_TYPE_BALLOON = 4;
    public static final int GAME_TYPE_AR_RUNNER = 5;
    public static final int GAME_TYPE_ND_BLESSING = 6;
    public static final int GAME_TYPE_POUR_WATER = 7;
    public static final int GAME_TYPE_PART = 8;
    public static final int GAME_TYPE_BELL_AR_PHOTO = 9;
    public static final int GAME_TYPE_COUPLET = 10;
    public static final int GAME_TYPE_CATCH = 11;
    public static final int GAME_TYPE_AR_GUIDE_TOUR = 12;

    /**
     * Message codes that only trigger showRotateTips, while 1000 is the image-tracker game type
     * used throughout for scanning.
     */
    public static final int GAME_TYPE_AR_SCAN_ROTATE = 20001;
    public static final int GAME_TYPE_AR_IMAGE_TRACKER = 1000;
    /**
     * Message code sent when Unity reports its back button, handled by onBackPressed2.
     */
    public static final int GAME_TYPE_BACK_BUTTON = 30;

    /**
     * Message code that hides the rotate icon; showRotateTips schedules it 2000 ms after showing
     * the icon.
     */
    public static final int GAME_TYPE_ROTATE_TIPS = 31;
    public static final int GAME_TYPE_COUPLET_ROTATE = 20000;
    /**
     * True only while the game type is the image tracker (set in handleStatus); OnScreenshotReady
     * uses it to choose the photo preview screen over the image preview screen.
     */
    private static boolean isScan;

    /**
     * Shows the tour cards as icon buttons, and tapping one sends that card's text to the Unity
     * tour scene.
     */
    class ARGameAdapter extends RecyclerView.Adapter<ARGameAdapter.MyViewHolder> {
        private ImagePresenter imagePresenter = new FrescoImagePresenter();

        @NonNull
        @Override
        public ARGameAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(ARGameActivity.this).inflate(R.layout.ar_tour_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ARGameAdapter.MyViewHolder holder, int position) {
            //倒序布局，最顶上为开始
            int realPosition = arTourList.size() - 1 - position;
            imagePresenter.onPresentImage(holder.ar_tour_list_item, Uri.parse(arTourList.get(realPosition).getButtonIcon()));
            holder.ar_tour_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a card collapses the list and shows the chosen card's icon on the
                    // single toggle button.
                    activity_ar_game_option_introduction_btn2.setVisibility(View.VISIBLE);
                    imagePresenter.onPresentImage(activity_ar_game_option_introduction_btn2, Uri.parse(arTourList.get(realPosition).getButtonIcon()));
                    ar_game_recyclerView.setVisibility(View.INVISIBLE);
                    // Card content is sent only when a different card is chosen. oldClick starts
                    // at 0 after initTourView, which has already sent card 0, so tapping card 0
                    // first sends nothing.
                    if (oldClick != realPosition) {
                        String title = arTourList.get(realPosition).getTitle();
                        String content = arTourList.get(realPosition).getContent();
                        String buttontext = arTourList.get(realPosition).getButtonText() == null ? "" : arTourList.get(realPosition).getButtonText();
                        // Same JSON shape initTourView sends, with the list index as a quoted id,
                        // for example {"id":"2","title":"...","content":"...","buttontext":""}
                        // when the card has no button text.
                        String tourContent = "{\"id\":\"" + realPosition + "\",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"buttontext\":\"" + buttontext + "\"}";
                        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetARTourCardContent", tourContent);
                    }
                    // The GAME_TYPE_AR_GUIDE_TOUR message later posts the card at this index on
                    // EventBus, so it must stay a valid index into arTourList.
                    oldClick = realPosition;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the static list, which initTourView replaces, so the adapter must be notified
            // after each replacement.
            return arTourList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView ar_tour_list_item;

            private MyViewHolder(View view) {
                super(view);
                ar_tour_list_item = view.findViewById(R.id.ar_tour_list_item_tv);
            }
        }
    }

    /**
     * Created once per activity instance by handleStatus and reused on later entries.
     */
    private DialogView arTipsDialogView;
    /**
     * The widgets are static so that the static play, initTourView and mHandler code can reach
     * them; each onCreate reassigns them to the newest instance's views.
     */
    private static CheckBox argame_remark_cb;
    private static RecyclerView ar_game_recyclerView;
    private static SimpleDraweeView activity_ar_game_option_introduction_btn2;
    private static RelativeLayout activity_ar_game_remark_layout;
    private static LinearLayout activity_ar_game_bottom_layout;
    private static ImageView argame_bottom_hand_iv;
    private static RelativeLayout rotateIcon;

    private static ARGameAdapter mAdapter;

    private static ImageView iv_front_camera;
    private TextView tips;
    private Switch mARSwitch;
    private TextView tips1;
    /**
     * Copied from the current mIntent on every initData call; integer extras default to 0 when
     * absent.
     */
    private static Integer scenicId;
    private static Integer seriesId;
    private static String nearByTitle;
    private static String nearByUrl;
    private static Integer gameType;
    /**
     * The intent currently driving the screen. Result screens copy its extras, onNewIntent may
     * replace it with an earlier stacked intent, and onBackPressed2 may replace it with a
     * MainActivity intent.
     */
    private static Intent mIntent;
    /**
     * Only onNewIntent sets this, from the is_back_main_activity extra; when true, back goes to
     * MainActivity instead of callFromClass.
     */
    private static boolean isBackMainActivity;
    /**
     * Activity class that onBackPressed2 returns to, read from the CALL_FROM extra.
     */
    private static Class callFromClass;
    private static ScenicSpotCardViewBean bean;
    private static InteractiveGameBean gameBean;
    private AppBarLayout appBarLayout;
    private static Toolbar toolbar;
    private static TextView mTitleView;
    /**
     * Instance handler for the heading loop; initData and onDestroy clear it with
     * removeCallbacksAndMessages(null).
     */
    final Handler handler = new Handler();
    /**
     * Written by the orientation listener in the range -180 to 180 and read by updateHeading,
     * which turns it back into 0 to 360.
     */
    private static float heading;
    private static SensorManager sensorManager;
    private SensorEventListener eventListener;
    private static View mARSwitchLayout;

    /**
     * When true, play reads the question or catch JSON and the title from gameBean instead of the
     * intent; the blessing game, the catch save and the tour sign-in reset it to false.
     */
    private static boolean isTourPlayGame;

    /**
     * Intents in the order this screen received them; onNewIntent pushes or peeks, and onKeyDown
     * pops.
     */
    private Stack stack = new Stack();
    private static boolean isShowingWrongEntryDialog;
    private static Context mContext;
    private Thread getImageThread;
    private static ImageButton mCaptureButton;
    private KProgressHUD mHud;
    /**
     * Starts empty so getItemCount works before initTourView replaces the list with the tour
     * extra.
     */
    private static List<ScenicSpotCardSubListBean> arTourList = new ArrayList<>();
    /**
     * Index of the last chosen tour card; initTourView resets it to 0.
     */
    private static int oldClick;
    private static final String TAG = ARGameActivity.class.getSimpleName();
    private static final String TEST_LOG = "testLog";

    /**
     * Central dispatcher for Unity events. The static callback methods only send Messages here,
     * and this handler routes each by what to the UI changes or the scoring path.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GAME_TYPE_COUPLET_ROTATE:
                case GAME_TYPE_AR_SCAN_ROTATE:
                    showRotateTips();
                    break;
                // Ends the 2000 ms rotate tip started by showRotateTips.
                case GAME_TYPE_ROTATE_TIPS:
                    rotateIcon.setVisibility(View.INVISIBLE);
                    break;
                case GAME_TYPE_BACK_BUTTON:
                    onBackPressed2();
                    break;
                // Score messages from OnScoreReceived carry the score in arg1, which
                // callApiAfterGameFinished reads.
                case GAME_TYPE_QUESTION:
                    callApiAfterGameFinished(GAME_TYPE_QUESTION, msg, "");
                    break;
                case GAME_TYPE_BALLOON:
                    callApiAfterGameFinished(GAME_TYPE_BALLOON, msg, "");
                    break;
                case GAME_TYPE_AR_RUNNER:
                    callApiAfterGameFinished(GAME_TYPE_AR_RUNNER, msg, "");
                    break;
                // For pour water and couplet, OnScreenshotReady puts the screenshot file path in
                // the data bundle under "path", and it is passed on to the share preview.
                case GAME_TYPE_POUR_WATER:
                    String path = msg.getData().getString("path");
                    callApiAfterGameFinished(GAME_TYPE_POUR_WATER, msg, path);
                    break;
                case GAME_TYPE_PART:
                    callApiAfterGameFinished(GAME_TYPE_PART, msg, "");
                    break;
                case GAME_TYPE_COUPLET:
                    String couplet_path = msg.getData().getString("path");
                    callApiAfterGameFinished(GAME_TYPE_COUPLET, msg, couplet_path);
                    break;
                // Both photo types arrive 2000 ms after OnClickPhoto: the capture button is
                // brought above the Unity view and the rotate tip is shown.
                case GAME_TYPE_BELL_AR_PHOTO:
                    mCaptureButton.setVisibility(View.VISIBLE);
                    mCaptureButton.bringToFront();
                    showRotateTips();
                    break;
                case GAME_TYPE_AR_PHOTO:
                    mCaptureButton.setVisibility(View.VISIBLE);
                    mCaptureButton.bringToFront();
                    showRotateTips();
                    break;
                case GAME_TYPE_AR_GUIDE_TOUR:
                    // Requires a non-empty tour list, since it reads the card at oldClick.
                    ScenicSpotCardSubListBean oldBean = arTourList.get(oldClick);
                    EventBus.getDefault().post(oldBean);  //eventBus填入 scenicSpotCardSubListBean
                    break;
                // Sent by OnTrackerVisibilityChanged when an image target becomes visible, which
                // reveals the capture button.
                case 0:
                    mCaptureButton.setVisibility(View.VISIBLE);
                    mCaptureButton.bringToFront();
                    break;
            }
        }
    };



    /**
     * The order matters: initView must fill the static views before initData sets the title and
     * play toggles them, and initAR needs Unity initialized so its view can be added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityInterfaceHandle.GetSingleton().Initialize(ARGameActivity.this, true);
        // Window features must be requested before setContentView, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_argame);
        mContext = this;
        mIntent = getIntent();
        // The launch intent seeds the stack so a later IS_BACK_AR_GAME return can peek it.
        stack.push(mIntent);
        initView();
        initAR();
        initData();
        play(gameType, gameBean);
    }

    /**
     * Finds the widgets, stores them in the static fields, and wires the capture, AR switch and
     * camera views.
     */
    private void initView() {
        mHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        appBarLayout = findViewById(R.id.appbar_layout);
        toolbar = findViewById(R.id.toolbar);
        mTitleView = toolbar.findViewById(R.id.toolbar_title);
        mTitleView.setTextColor(ContextCompat.getColor(this, R.color.c4_white));

        //旋转提示示意图
        rotateIcon = findViewById(R.id.rotateIcon);

        //拍照按钮
        mCaptureButton = findViewById(R.id.capture_btn);
        mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capture();
            }
        });
        mARSwitch = findViewById(R.id.btnSwitch);
        iv_front_camera = findViewById(R.id.iv_front_camera);
        mARSwitchLayout = findViewById(R.id.ar_switch_layout);
        // Forwards the switch state as "true" or "false" to the question scene; play shows the
        // switch only for the question game.
        mARSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("QnASceneAROn", String.valueOf(isChecked));
            }
        });
        ar_game_recyclerView = findViewById(R.id.ar_game_recyclerview);
        // The adapter is created here but attached to the list only in initTourView.
        mAdapter = new ARGameAdapter();
        argame_bottom_hand_iv = findViewById(R.id.argame_bottom_hand_iv);
        argame_remark_cb = findViewById(R.id.argame_remark_cb);
        activity_ar_game_remark_layout = findViewById(R.id.activity_argame_remark_layout);
        activity_ar_game_bottom_layout = findViewById(R.id.activity_argame_bottom_layout);
        activity_ar_game_option_introduction_btn2 = findViewById(R.id.activity_argame_option_introduction_btn2);
    }

    /**
     * Adds the Unity view to fill main_layout and registers a handler for each message name Unity
     * can send.
     */
    private void initAR() {
        ViewGroup mainLayout = findViewById(R.id.main_layout);
        mainLayout.addView(UnityInterfaceHandle.GetSingleton().GetView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnException", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                // The payload is two fields joined by a literal '&', which Pattern.quote keeps
                // from being read as regex syntax.
                String[] data = msg.split(Pattern.quote("&"));
                OnException(data[0], data[1]);
            }
        });


        // Example payload "Poster1&true" logs Poster1 as visible and shows the capture button.
        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnTrackerVisibilityChanged", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                String[] data = msg.split(Pattern.quote("&"));
                OnTrackerVisibilityChanged(data[0], Boolean.parseBoolean(data[1]));
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnClickARTour", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnClickARTour(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnScreenshotReady", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnScreenshotReady(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnScoreReceived", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                // Unity sends the score as decimal text, for example "12" becomes 12 in arg1.
                OnScoreReceived(Integer.parseInt(msg));
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnClickBackBtn", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnClickBackBtn(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnClickPhoto", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnClickPhoto(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnBalloonFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnBalloonFinished(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnPartFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnPartFinished(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnRunnerFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {

            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnPourWaterFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnPourWaterFinished(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnCoupletFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnCoupletSceneDone(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnCatchFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnCatchSceneDone(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnQnAFinished", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnQnASceneDone(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnShowAttraction", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                OnShowAttraction(msg);
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnSceneLoaded", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                //未使用，忽略此事件即可
            }
        });

        UnityInterfaceHandle.GetSingleton().RegisterCallback_UnityMessage("OnLocationServiceRequire", new UnityInterfaceHandle.UnityMessageCallback() {
            @Override
            public void Call(String msg) {
                // The dialog is built on the UI thread via runOnUiThread, since Android views and
                // dialogs must be shown there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inserts the localized "location" word into the open_service template.
                        String message = String.format(getString(R.string.open_service), getString(R.string.location));
                        AlertDialog.Builder builder = new AlertDialog.Builder(ARGameActivity.this);
                        builder.setTitle(getString(R.string.ar_photo_check_tips_title))
                                .setMessage(message).setCancelable(false)
                                .setPositiveButton(R.string.confim, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        if (dialog != null) {
                            dialog.show();
                            Utils.setDialogFontSize(dialog, 16);
                        }
                    }
                });
            }
        });
    }

    /**
     * The local mIntent shadows the static field, so the static one is assigned with the class
     * name.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Intent mIntent = getIntent();
        isBackMainActivity = mIntent.getBooleanExtra("is_back_main_activity", false);
        // A return to this screen resumes the intent on top of the stack without pushing; any
        // other new intent is pushed and becomes current.
        if (mIntent.getBooleanExtra(IS_BACK_AR_GAME, false)) {
            ARGameActivity.mIntent = (Intent) stack.peek();
        } else {
            stack.push(mIntent);
            ARGameActivity.mIntent = mIntent;
        }
        initData();
        play(gameType, gameBean);
    }

    /**
     * Re-reads all per-launch state from mIntent, restarts or stops the heading loop, then
     * refreshes the capture button and tips through handleStatus.
     */
    private void initData() {
        Utils.refreshLanguage(this);
        scenicId = mIntent.getIntExtra(SCENIC_ID, 0);
        seriesId = mIntent.getIntExtra(SERIES_ID, 0);
        nearByTitle = mIntent.getStringExtra(NEARBY_TITLE);
        nearByUrl = mIntent.getStringExtra(NEARBY_URL);
        gameType = mIntent.getIntExtra(GAME_TYPE, GAME_TYPE_NONE);
        // Missing serializable extras come back as null, so callFromClass, bean and gameBean may
        // be null for some launches.
        callFromClass = (Class) mIntent.getSerializableExtra(CALL_FROM);
        bean = (ScenicSpotCardViewBean) mIntent.getSerializableExtra(BEACON_CARD);
        gameBean = (InteractiveGameBean) mIntent.getSerializableExtra(GAME_BEAN);
        String title = mIntent.getStringExtra(GAME_TITLE);

        mTitleView.setText(title);

        // AR navigation hides the app bar. It feeds the compass heading to Unity by reposting the
        // runnable every 1 ms until a new intent or onDestroy removes it.
        handler.removeCallbacksAndMessages(null);
        if (gameType == TYPE_AR_NAVIGATION) {
            appBarLayout.setVisibility(View.GONE);
            setUpSensorManager();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateHeading();
                    handler.postDelayed(this, 1);
                }
            });
        } else {
            appBarLayout.setVisibility(View.VISIBLE);
        }
        // Runs after gameType is set, since isScan and the tips dialog depend on it.
        handleStatus();
    }

    /**
     * Static and parameterized so it can be called with a type other than the stored one, as
     * openQuestionGame does with a null bean. It hides every overlay first, so each type shows
     * only what its own case enables.
     */
    private static void play(int gameType, InteractiveGameBean gameBean) {
        toolbar.setVisibility(View.VISIBLE);
        mCaptureButton.setVisibility(View.GONE);
        ar_game_recyclerView.setVisibility(View.GONE);
        argame_bottom_hand_iv.setVisibility(View.GONE);
        activity_ar_game_remark_layout.setVisibility(View.GONE);
        activity_ar_game_bottom_layout.setVisibility(View.GONE);
        activity_ar_game_option_introduction_btn2.setVisibility(View.GONE);

        // INVISIBLE rather than GONE keeps the switch's space in the layout for the other games.
        mARSwitchLayout.setVisibility((gameType == GAME_TYPE_QUESTION) ? View.VISIBLE : View.INVISIBLE);

        // checks the current game type, not the requested one
        if (ARGameActivity.gameType != GAME_TYPE_AR_GUIDE_TOUR)
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenEmptyScene", "");

        // Image tracker, catch, question, or a null bean get a fixed back arrow; otherwise
        // setBackButton decides by the bean's own type and the title comes from the bean.
        if (gameType != GAME_TYPE_AR_IMAGE_TRACKER && gameType != GAME_TYPE_CATCH && gameType != GAME_TYPE_QUESTION && gameBean != null) {
            setBackButton(gameBean);
            mTitleView.setText(gameBean.getUnityGameTitle());
        } else {
            if (isTourPlayGame) {
                mTitleView.setText(TextUtils.isEmpty(gameBean.getUnityGameTitle()) ? "" : gameBean.getUnityGameTitle());
            }
            toolbar.setNavigationIcon(R.drawable.btn_back_gold);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed2();
                }
            });
        }

        // Unity receives the stored language with '_' turned into '-', for example "en_US" becomes
        // "en-US"; with no stored language, nothing is sent.
        PreferenceManager pm = PreferenceManager.getInstance(mContext);
        String lang = pm.getLang();
        if (lang != null) {
            String newLang = lang.replace('_', '-');
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("ChangeLanguage",newLang);
        }

        // Domain, user id and session are sent on every play, so a new login is picked up on the
        // next game.
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetAPIDomain", "https://api.example/api_v3/");
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetUserID", pm.getLoginUserId());
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetUserSession", pm.getLoginSession());

        // A type with no case here, such as GAME_TYPE_NONE, leaves only the empty scene opened
        // above.
        switch (gameType) {
            case GAME_TYPE_AR_PHOTO:
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetOrientation", "Landscape");
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenPhotoScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_QUESTION:
                String json = isTourPlayGame ? gameBean.getGameJson() : mIntent.getStringExtra(JSON);
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenQnAScene", json);
                break;
            case GAME_TYPE_PUNCH_CARD:
                // Punch card opens no scene: it awards points right away and tourSignIn opens the
                // score page.
                tourSignIn();
                break;
            case GAME_TYPE_BALLOON:
                // Balloon, runner and part hide the toolbar, and setBackButton also gives these
                // types no navigation icon.
                toolbar.setVisibility(View.GONE);
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenBalloonScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_AR_RUNNER:
                toolbar.setVisibility(View.GONE);
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenRunnerScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_ND_BLESSING:
                // The blessing game runs in a web screen that receives all of this intent's extras
                // plus the bean's title and URL.
                isTourPlayGame = false;
                String message = gameBean.getGameUrl();
                Intent mintent = new Intent(mContext, GameWebActivity.class);
                mintent.putExtras(mIntent);
                mintent.putExtra("web_title", gameBean.getUnityGameTitle());
                mintent.putExtra("web_url", message);
                mContext.startActivity(mintent);
                break;
            case GAME_TYPE_POUR_WATER:
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenPourWaterScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_PART:
                toolbar.setVisibility(View.GONE);
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenPartScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_BELL_AR_PHOTO:
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetOrientation", "Landscape");
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenPhotoScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_COUPLET:
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenCoupletScene", "");
                openPopupContext(gameBean);
                break;
            case GAME_TYPE_CATCH:
                json = isTourPlayGame ? gameBean.getGameJson() : mIntent.getStringExtra(JSON);
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenCatchScene", json);
                break;
            case GAME_TYPE_AR_GUIDE_TOUR:
                // The tour scene is opened and filled from the AR_TOUR extra in initTourView.
                initTourView();
                break;
            case TYPE_AR_NAVIGATION:
                initARNavigation();
                break;
            case GAME_TYPE_AR_IMAGE_TRACKER:
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetOrientation", "Landscape");
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenMainScene", "");
                break;
        }
        //只有拍照类型才有相机翻转按钮
        if (gameType == GAME_TYPE_AR_IMAGE_TRACKER || gameType == GAME_TYPE_AR_PHOTO || gameType == GAME_TYPE_POUR_WATER || gameType == GAME_TYPE_COUPLET || gameType == GAME_TYPE_BELL_AR_PHOTO) {
            iv_front_camera.setVisibility(View.VISIBLE);
        } else {
            iv_front_camera.setVisibility(View.GONE);
        }

        // The flip button forwards a FlipCamera message; its listener is set on every play even
        // when the button is hidden.
        iv_front_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("FlipCamera", "");
            }
        });
    }

    /**
     * Registers an orientation listener whose azimuth feeds the static heading that the 1 ms loop
     * in initData sends to Unity.
     */
    private void setUpSensorManager() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // A new intent sets up the sensor again, so the listener of the last one is dropped first.
        sensorManager.unregisterListener(eventListener);
        eventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Worked example: azimuth 90 gives IEEEremainder(630, 360) = -90, and azimuth 270
                // gives IEEEremainder(450, 360) = 90, so the stored heading lies between -180 and
                // 180.
                heading = (float) Math.IEEEremainder(360 - event.values[0] + 360, 360);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // SENSOR_DELAY_GAME gives frequent updates. The listener is unregistered in onDestroy.
        sensorManager.registerListener(eventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Undoes the inversion made in the listener: heading -90 gives (360 + 90 + 360) % 360 = 90, so
     * Unity receives the raw azimuth as text such as "90.0".
     */
    private void updateHeading() {
        float newHeading = (360 - heading + 360) % 360;
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetHeading", "" + newHeading);
    }

    private void handleStatus() {
        // isScan must be refreshed here on every entry, since OnScreenshotReady reads it later to
        // pick the preview screen.
        isScan = gameType == GAME_TYPE_AR_IMAGE_TRACKER;
        // The capture button starts hidden on every entry; it appears only after a tracker hit or
        // a photo tap message.
        mCaptureButton.setVisibility(View.INVISIBLE);
        mCaptureButton.setEnabled(true);
        boolean isShowTips = PreferenceManager.getInstance(this).isShowARPhotoTips();
        // The tips dialog appears only for the image tracker, and only while the stored preference
        // still allows it.
        if (gameType == GAME_TYPE_AR_IMAGE_TRACKER && isShowTips) {
            if (arTipsDialogView == null) {
                arTipsDialogView = new DialogView(this, false);
                arTipsDialogView.setDialogTitle(R.string.ar_photo_tips_title);
                arTipsDialogView.setDialogImg(R.drawable.shami_popup);
                arTipsDialogView.setMessage(R.string.ar_photo_tips_msg, 1);
                arTipsDialogView.setCheckBoxText(R.string.ar_photo_tips_off);
                arTipsDialogView.setCheckboxVisible(true);
                arTipsDialogView.setBtnCenter(getString(R.string.ar_photo_tips_confirm), new DialogView.onBtnClickListener() {
                    @Override
                    public void onclick() {
                        // Ticking the dialog's checkbox before confirming turns the tips off for
                        // later entries.
                        if (arTipsDialogView.isChecked()) {
                            PreferenceManager.getInstance(ARGameActivity.this).setShowARPhotoTips(false);
                        }
                    }
                });
            }
            if (arTipsDialogView != null) {
                if (!arTipsDialogView.isShowing())
                    arTipsDialogView.show();
            }
        }
    }

    /**
     * Chooses the navigation icon by the bean's own type: balloon, runner and part get none, and
     * every other type gets a gold back arrow that calls onBackPressed2.
     */
    private static void setBackButton(InteractiveGameBean gameBean) {
        if (gameBean.getType() == GAME_TYPE_BALLOON || gameBean.getType() == GAME_TYPE_AR_RUNNER || gameBean.getType() == GAME_TYPE_PART) {
            toolbar.setNavigationIcon(null);
        } else {
            toolbar.setNavigationIcon(R.drawable.btn_back_gold);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed2();
                }
            });
        }
    }

    private static void initARNavigation() {
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenARNaviScene", "");
    }

    /**
     * Fills the guide tour: sends card 0 to Unity, shows card 0's icon on the toggle button, and
     * wires the list, the remark tip and its checkbox.
     */
    private static void initTourView() {
        oldClick = 0;
        // The tour list replaces the static list from the intent. A missing extra makes it null;
        // a missing or empty list opens the scene without the tour's card, button and list.
        arTourList = (List<ScenicSpotCardSubListBean>) mIntent.getSerializableExtra(AR_TOUR);
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenARTourScene", "");

        //进入导览首次默认值
        if ((arTourList != null) && (arTourList.size() > 0)) {
            String tourContent = "{\"id\":\"" + 0 + "\",\"title\":\"" + arTourList.get(0).getTitle() + "\"," + "\"content\":\"" + arTourList.get(0).getContent() + "\",\"buttontext\":\"" +
                    (arTourList.get(0).getButtonText() == null ? "" : arTourList.get(0).getButtonText()) + "\"}";
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetARTourCardContent", tourContent);
        } else {
            return;
        }

        LinearLayoutManager linerLayoutManager = new LinearLayoutManager(mContext);
        ar_game_recyclerView.setLayoutManager(linerLayoutManager);
        ar_game_recyclerView.setAdapter(mAdapter);
        activity_ar_game_option_introduction_btn2.setVisibility(View.VISIBLE);
        ImagePresenter imagePresenter = new FrescoImagePresenter();
        // The collapsed button shows card 0's icon; the list stays hidden until the button is
        // tapped.
        imagePresenter.onPresentImage(activity_ar_game_option_introduction_btn2, Uri.parse(arTourList.get(0).getButtonIcon()));
        ar_game_recyclerView.setVisibility(View.GONE);
        // With one card, the remark is hidden here and tapping the button does nothing; the
        // preference check below still sets the final visibility of the remark layout.
        if (arTourList.size() == 1) {
            activity_ar_game_remark_layout.setVisibility(View.GONE);
        } else {
            activity_ar_game_remark_layout.setVisibility(View.VISIBLE);
        }
        activity_ar_game_option_introduction_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arTourList.size() == 1 ) return;
                ar_game_recyclerView.setVisibility(View.VISIBLE);
                activity_ar_game_option_introduction_btn2.setVisibility(View.INVISIBLE);
            }
        });
        // A stored value of 1 shows the remark and hand hint and overrides the single-card choice
        // above; 0 hides both.
        if (PreferenceManager.getInstance(mContext).getARGameTips() == 1) {
            activity_ar_game_remark_layout.setVisibility(View.VISIBLE);
            argame_bottom_hand_iv.setVisibility(View.VISIBLE);
        } else {
            activity_ar_game_remark_layout.setVisibility(View.GONE);
            argame_bottom_hand_iv.setVisibility(View.GONE);
        }
        activity_ar_game_bottom_layout.setVisibility(View.VISIBLE);
        // Checking the box hides the hints and stores 0; unchecking stores 1 but leaves the hints
        // hidden until the next tour entry.
        argame_remark_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activity_ar_game_remark_layout.setVisibility(View.GONE);
                    argame_bottom_hand_iv.setVisibility(View.GONE);
                    PreferenceManager.getInstance(mContext).setARGameTips(0);
                } else {
                    PreferenceManager.getInstance(mContext).setARGameTips(1);
                }
            }
        });
        // Required because arTourList was replaced with a new list above.
        mAdapter.notifyDataSetChanged();
    }

    // 重力感应器初始化鎖定方向
    @Override
    protected void onResume() {
        super.onResume();
        // The orientation checker runs for the photo and tracker types. The second branch adds
        // screens whose bean is an AR photo game, such as a tour entry.
        if (gameType == GAME_TYPE_AR_PHOTO || gameType == GAME_TYPE_AR_IMAGE_TRACKER || gameType == GAME_TYPE_BELL_AR_PHOTO) {
            SensorOrientationChecker.getInstance(this).onResume();
        } else if ((gameBean != null && gameBean.getType() == GAME_TYPE_AR_PHOTO) || gameType == GAME_TYPE_BELL_AR_PHOTO) {
            SensorOrientationChecker.getInstance(this).onResume();
        }
        // Keeps the screen on while visible; onPause turns this off again.
        Utils.keepScreenLongLightOn(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (gameType == GAME_TYPE_AR_PHOTO || gameType == GAME_TYPE_AR_IMAGE_TRACKER || gameType == GAME_TYPE_BELL_AR_PHOTO) {
            SensorOrientationChecker.getInstance(this).onPause();
            // The rotate icon is hidden so it is not left showing when the screen returns.
            findViewById(R.id.rotateIcon).setVisibility(View.GONE);
        } else if ((gameBean != null && gameBean.getType() == GAME_TYPE_AR_PHOTO) || gameType == GAME_TYPE_BELL_AR_PHOTO) {
            SensorOrientationChecker.getInstance(this).onPause();
            findViewById(R.id.rotateIcon).setVisibility(View.GONE);
        }
        Utils.keepScreenLongLightOff(this);
    }


    @Override
    protected void onDestroy() {
        // Switches Unity to the empty scene so the game scene does not keep running after this
        // screen.
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenEmptyScene", " ");
        // This screen's own sensor manager, as the static one may be another instance's.
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(eventListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static so that mHandler and toolbar listeners can call it. It starts the target activity but
     * does not finish this one.
     */
    public static void onBackPressed2() {
        if (isBackMainActivity) {
            // The static mIntent is replaced by this MainActivity intent, so static code that
            // reads mIntent before the next initData sees this intent's extras.
            mIntent = new Intent(mContext, MainActivity.class);
            mContext.startActivity(mIntent);
        } else {
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenEmptyScene", "");
            Intent intent = new Intent(mContext, callFromClass);
            // Returning to the attraction introduce screen tells it not to reload its data.
            if (callFromClass.getSimpleName().equals(ScenicSpotIntroduceActivity.class.getSimpleName())) {
                intent.putExtra(IS_NEED_RELOAD_DATA, false);
            }
            // The caller always receives the current scenic id and redo set to false.
            intent.putExtra("scenic_spot_id", scenicId);
            intent.putExtra("redo", false);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // One intent is popped before leaving, so a later IS_BACK_AR_GAME return resumes the
            // previous entry. Back pressed again after returning here finds the stack empty.
            if (!stack.isEmpty()) {
                stack.pop();
            }
            onBackPressed2();
            // The return value comes from Unity's key handler, after the navigation has already
            // started.
            return UnityInterfaceHandle.GetSingleton().OnKeyUp(keyCode, event);
        } else return super.onKeyDown(keyCode, event);
    }

    /**
     * The payload is a scenic spot id as decimal text. The flag lets the introduce screen return
     * here, and gameSupportBeans is cleared before leaving.
     */
    private void OnShowAttraction(String msg) {
        MyApplication.gameSupportBeans = null;
        Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
        intent.putExtra("scenic_spot_id", Integer.parseInt(msg));
        intent.putExtra("is_back_ar_game_activity", true);
        startActivity(intent);
    }

    /**
     * Fills the Unity intro popup from the bean, for example
     * {"title":"...","content":"...","buttontext":"..."}; the bean must be non-null, and a null
     * field is concatenated as the text null.
     */
    private static void openPopupContext(InteractiveGameBean gameBean) {
        String title = gameBean.getUnityGameTitle();
        String content = gameBean.getUnityGameContent();
        String buttontext = gameBean.getUnityButtonText();

        String json = "{\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"buttontext\":\"" + buttontext + "\"}";
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("SetLotusPopUpContent", json);
    }

    /**
     * Requests a screenshot with "1" for the two AR photo types, directly or as a tour bean's
     * type, and "0" for every other type; the tour branch needs gameBean to be set.
     */
    private void capture() {
        LogUtils.logPrint(TEST_LOG, "capture gameType = " + gameType);
        if (gameType == GAME_TYPE_AR_GUIDE_TOUR) {
            if (gameBean.getType() == GAME_TYPE_AR_PHOTO) {
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("RequestScreenshot", "1");
            } else if (gameBean.getType() == GAME_TYPE_BELL_AR_PHOTO) {
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("RequestScreenshot", "1");
            } else {
                UnityInterfaceHandle.GetSingleton().SendMessageToUnity("RequestScreenshot", "0");
            }
        } else if (gameType == GAME_TYPE_AR_PHOTO) {
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("RequestScreenshot", "1");
        } else if (gameType == GAME_TYPE_BELL_AR_PHOTO) {
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("RequestScreenshot", "1");
        } else {
            UnityInterfaceHandle.GetSingleton().SendMessageToUnity("RequestScreenshot", "0");
        }
    }

    /**
     * Loads the user's questions for the current scenic spot, and on a result with error code 0
     * reopens the question game.
     */
    private void openQuestionGame(String userId, String session, String lang, String title) {
        ServiceFactory.getInstance()
                .getGameAPI()
                .listUserQuestion(userId, session, lang, scenicId)
                .enqueue(new SessionCallback<Result<Object>>(ARGameActivity.this) {
                    @Override
                    public void onSessionResponse(Call<Result<Object>> call, Response<Result<Object>> response) {
                        Result<Object> body = response.body();
                        if (body != null && body.getResult() != null && body.getErrorCode() == 0) {
                            //open QnA Scene in play
                            Gson gson = new Gson();
                            String questionList = gson.toJson(body.getResult());
                            String json = "{\"id\":" + scenicId + ", \"title\":\"" + title + "\", \"questionList\":" + questionList + "}";
                            // With type question, play takes the fixed back-arrow branch and reads
                            // its scene JSON from the intent's JSON extra unless isTourPlayGame is
                            // set.
                            play(GAME_TYPE_QUESTION, null);
                        }
                    }

                    @Override
                    public void onSessionFailure(Call<Result<Object>> call, Throwable t) {
                        Log.d(TAG, "request flowers failed", t);
                    }
                });
    }

    /**
     * Parses Unity's catch result, a JSON object with string fields flowerIds and catchCounts. It
     * saves them for the current series, then opens the three-nice screen on success.
     */
    private static void saveUserFlowers(String msg) {
        PreferenceManager pm = PreferenceManager.getInstance(mContext);
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();
        Gson gson = new Gson();
        HashMap<String, String> map = gson.fromJson(msg, HashMap.class);
        String flowerIds = map.get("flowerIds");
        String catchCounts = map.get("catchCounts");

        ServiceFactory.getInstance()
                .getGameAPI()
                .saveUserFlowers(userId, session, lang, seriesId, flowerIds, catchCounts)
                .enqueue(new SessionCallback<Result<Integer>>(mContext) {
                    @Override
                    public void onSessionResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                        Log.d(TAG, "response:" + response);
                        isTourPlayGame = false;
                        // Unity is switched to the empty scene before leaving, as in the other
                        // exits.
                        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenEmptyScene", "");
                        Intent intent = new Intent(mContext, LotusThreeNiceActivity.class);
                        intent.putExtras(mIntent);
                        putFromType(intent);
                        intent.putExtra(LotusThreeNiceActivity.SERIES_ID, seriesId);
                        intent.putExtra("scenic_spot_id", scenicId);
                        intent.putExtra(LotusThreeNiceActivity.IS_FROM_AR_GAME, true);
                        // The counts are comma-separated integers and are summed, for example
                        // "2,3,1" gives 6.
                        String[] catchCountsList = catchCounts.split(",");
                        int totalCatchCount = 0;
                        for (String catchCount : catchCountsList) {
                            totalCatchCount += Integer.valueOf(catchCount);
                        }
                        intent.putExtra(LotusThreeNiceActivity.CATCH_COUNTS, totalCatchCount);
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onSessionFailure(Call<Result<Integer>> call, Throwable t) {
                        Log.d(TAG, "request flowers failed", t);
                    }
                });
    }

    /**
     * Awards points after a game ends, then routes to a result screen. Runner, balloon and
     * question pass the score in msg.arg1 and skip the award when it is 0 or less; pour water,
     * couplet and part always award with 0. On success, the points become the shown score; on
     * failure, the share preview gets 0 or the introduce screen opens.
     */
    private static void callApiAfterGameFinished(int gameType, Message msg, String path) {

        Log.v("dev", "msg:" + msg.arg1);
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints point) {
                Log.v("dev", "screenPath: " + path);
                // The returned point count is shown as text, for example 15 becomes the score
                // "15".
                int playCount = point.getPoint();
                Log.d("usersPoints:", "" + playCount);
                if (gameType == GAME_TYPE_POUR_WATER) {
                    // Pour water and couplet open the share preview with the screenshot path and
                    // their own share score type.
                    GamePreviewActivity.sendData((Activity) mContext, mTitleView.getText().toString(), path, playCount, scenicId, AddScoreType.POUR_WATER_SHARE);
                } else if (gameType == GAME_TYPE_COUPLET) {
                    GamePreviewActivity.sendData((Activity) mContext, mTitleView.getText().toString(), path, playCount, scenicId, AddScoreType.COUPLET_SHARE);
                } else if (gameType == GAME_TYPE_PART) {
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtras(mIntent);
                    // Only the part game marks its score page as coming from the AR game.
                    intent.putExtra(FROM_TYPE, ScorePageActivity.FROM_TYPE_ARGame);
                    intent.putExtra("score", "" + playCount);
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    mContext.startActivity(intent);
                } else if (gameType == GAME_TYPE_BALLOON) {
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtras(mIntent);
                    intent.putExtra("score", "" + playCount);
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    mContext.startActivity(intent);
                } else if (gameType == GAME_TYPE_AR_RUNNER) {
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtras(mIntent);
                    intent.putExtra("score", "" + playCount);
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    intent.putExtra("scenic_spot_id", scenicId);
                    mContext.startActivity(intent);
                } else if (gameType == GAME_TYPE_QUESTION) {
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtras(mIntent);
                    intent.putExtra("score", "" + playCount);
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    intent.putExtra("scenic_spot_id", scenicId);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void addFailed() {
                Log.v("dev", "screenPath:" + path);
                if (gameType == GAME_TYPE_POUR_WATER) {
                    GamePreviewActivity.sendData((Activity) mContext, mTitleView.getText().toString(), path, 0, scenicId, AddScoreType.POUR_WATER_SHARE);
                } else if (gameType == GAME_TYPE_COUPLET) {
                    GamePreviewActivity.sendData((Activity) mContext, mTitleView.getText().toString(), path, 0, scenicId, AddScoreType.COUPLET_SHARE);
                } else if (gameType == GAME_TYPE_PART || gameType == GAME_TYPE_BALLOON || gameType == GAME_TYPE_AR_RUNNER || gameType == GAME_TYPE_QUESTION) {
                    Intent intent = new Intent(mContext, ScenicSpotIntroduceActivity.class);
                    intent.putExtra("scenic_spot_id", scenicId);
                    mContext.startActivity(intent);
                }
            }
        });
        // This switch starts the award or, for a zero score, opens the score page directly with
        // "0"; a type with no case here does nothing.
        switch (gameType) {
            case GAME_TYPE_AR_RUNNER:
                if (msg.arg1 > 0) {
                    Utils.addUserPoints(mContext, AddScoreType.AR_RUN, 1, msg.arg1, addUserPointsCallBack);
                } else {
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtras(mIntent);
                    intent.putExtra("score", "0");
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    intent.putExtra("scenic_spot_id", scenicId);
                    mContext.startActivity(intent);
                }
                break;
            case GAME_TYPE_POUR_WATER:
                Utils.addUserPoints(mContext, AddScoreType.POUR_WATER, 1, 0, addUserPointsCallBack);
                break;
            case GAME_TYPE_COUPLET:
                Utils.addUserPoints(mContext, AddScoreType.COUPLET, 1, 0, addUserPointsCallBack);
                break;
            case GAME_TYPE_PART:
                Utils.addUserPoints(mContext, AddScoreType.PART, 1, 0, addUserPointsCallBack);
                break;
            case GAME_TYPE_BALLOON:
                if (msg.arg1 > 0) {
                    Utils.addUserPoints(mContext, AddScoreType.BALLOON, 1, msg.arg1, addUserPointsCallBack);
                } else {
                    // The zero-score balloon page gets FROM_TYPE instead of a copy of mIntent's
                    // extras.
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtra(FROM_TYPE, ScorePageActivity.FROM_TYPE_ARGame);
                    intent.putExtra("score", "0");
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    intent.putExtra("scenic_spot_id", scenicId);
                    mContext.startActivity(intent);
                }
                break;
            case GAME_TYPE_QUESTION:
                if (msg.arg1 > 0) {
                    Utils.addUserPoints(mContext, AddScoreType.QUESTION, 1, msg.arg1, addUserPointsCallBack);
                } else {
                    Intent intent = new Intent(mContext, ScorePageActivity.class);
                    intent.putExtras(mIntent);
                    intent.putExtra("score", "0");
                    intent.putExtra("showContext", mContext.getString(R.string.finish_game));
                    intent.putExtra("scenic_spot_id", scenicId);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Unity's exception text is logged at error level, with the condition used as the log tag.
     */
    static void OnException(String condition, String stackTrace) {
        Log.e(condition, stackTrace);
    }

    /**
     * Only a target becoming visible shows the capture button; losing the target is only logged
     * and leaves the button as it was.
     */
    static void OnTrackerVisibilityChanged(String imageTarget, boolean isVisible) {
        Log.i(TAG, imageTarget + " is " + (isVisible ? "visible" : "invisible"));
        if (isVisible) {
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Photo types reveal the capture button 2000 ms after the tap, couplet shows the rotate tip
     * after 2000 ms, and the tracker shows it at once. A tour routes by its bean's type, and a
     * bean type with no handler case does nothing.
     */
    static void OnClickPhoto(String s) {
        LogUtils.logPrint(TEST_LOG, "OnClickPhoto gameType = " + gameType);
        if (gameType == GAME_TYPE_AR_PHOTO) {
            mHandler.sendEmptyMessageDelayed(GAME_TYPE_AR_PHOTO, 2000);
        } else if (gameType == GAME_TYPE_BELL_AR_PHOTO) {
            mHandler.sendEmptyMessageDelayed(GAME_TYPE_BELL_AR_PHOTO, 2000);
        } else if (gameType == GAME_TYPE_COUPLET) {
            mHandler.sendEmptyMessageDelayed(GAME_TYPE_COUPLET_ROTATE, 2000);
        } else if (gameType == GAME_TYPE_AR_IMAGE_TRACKER) {
            mHandler.sendEmptyMessage(GAME_TYPE_AR_SCAN_ROTATE);
        } else if (gameType == GAME_TYPE_AR_GUIDE_TOUR) {
            if (gameBean.getType() == GAME_TYPE_COUPLET) {
                mHandler.sendEmptyMessage(GAME_TYPE_COUPLET_ROTATE);
            } else if (gameBean.getType() == GAME_TYPE_AR_IMAGE_TRACKER) {
                mHandler.sendEmptyMessage(GAME_TYPE_AR_SCAN_ROTATE);
            } else {
                mHandler.sendEmptyMessage(gameBean.getType());
            }
        }
    }

    /**
     * The message uses the effective game type: a tour playing balloon with score 12 sends what 4
     * and arg1 12, so callApiAfterGameFinished awards 12 balloon points.
     */
    static void OnScoreReceived(int score) {
        Log.v("dev", "OnScoreReceived:" + score);
        if (gameType == GAME_TYPE_AR_GUIDE_TOUR) {
            Message message = new Message();
            message.arg1 = score;
            message.what = gameBean.getType();
            mHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.arg1 = score;
            message.what = gameType;
            mHandler.sendMessage(message);
        }

    }

    static void OnClickBackBtn(String data) {
        mHandler.sendEmptyMessage(GAME_TYPE_BACK_BUTTON);
    }

    /**
     * The handler posts arTourList[oldClick] on EventBus, which is the card last chosen in the
     * list.
     */
    static void OnClickARTour(String s) {
        //这里要传过去eventbus scenicSpotCard
        mHandler.sendEmptyMessage(GAME_TYPE_AR_GUIDE_TOUR);
    }

    /**
     * The payload is the screenshot file path. Pour water and couplet, directly or as a tour
     * bean's type, forward the path to mHandler for points and sharing. Every other type decodes
     * the file into a Bitmap and hands it to a preview screen through a static setter.
     */
    static void OnScreenshotReady(final String data) {
        LogUtils.logPrint(TEST_LOG, "OnScreenshotReady gameType = " + gameType);
        LogUtils.logPrint(TEST_LOG, "OnScreenshotReady path: " + data);
        Log.d("dev", "OnScreenshotReady:" + data);
        if (data != null) {
            if (gameType == GAME_TYPE_AR_GUIDE_TOUR && gameBean.getType() == GAME_TYPE_POUR_WATER) {
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("path", data);
                message.setData(bundle);
                message.what = gameBean.getType();
                mHandler.sendMessage(message);
            } else if (gameType == GAME_TYPE_AR_GUIDE_TOUR && gameBean.getType() == GAME_TYPE_COUPLET) {
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("path", data);
                message.setData(bundle);
                message.what = gameBean.getType();
                mHandler.sendMessage(message);
            } else if (gameType == GAME_TYPE_POUR_WATER) {
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("path", data);
                message.setData(bundle);
                message.what = gameType;
                mHandler.sendMessage(message);
            } else if (gameType == GAME_TYPE_COUPLET) {
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("path", data);
                message.setData(bundle);
                message.what = gameType;
                mHandler.sendMessage(message);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // decodeFile returns null for a file it cannot read, and that null is handed to
                // the preview screen as the bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(data, options);
                Class targetClazz;
                // Image-tracker launches go to the photo preview; all others go to the image
                // preview.
                if (isScan) {
                    targetClazz = ARPhotoPreviewActivity.class;
                    ARPhotoPreviewActivity.setBitmap(bitmap);
                } else {
                    targetClazz = ARImagePreviewActivity.class;
                    ARImagePreviewActivity.setBitmap(bitmap);
                }
                Intent intent = new Intent(mContext, targetClazz);
                intent.putExtras(mIntent);
                intent.putExtra("redo", false);
                // The outer game type is passed, for example 12 for any game played inside a tour.
                intent.putExtra("ARGameType", gameType);
                putFromType(intent);
                mContext.startActivity(intent);
            }
        }

    }

    /**
     * Result screens get "4" for a guide tour and "1" for everything else.
     */
    private static void putFromType(Intent intent) {
        if (gameType == GAME_TYPE_AR_GUIDE_TOUR) {
            intent.putExtra(FROM_TYPE, "4");
        } else {
            intent.putExtra(FROM_TYPE, "1");
        }
    }

    /**
     * Only clears the scene; the question score arrives separately through OnScoreReceived.
     */
    static void OnQnASceneDone(String data) {
        UnityInterfaceHandle.GetSingleton().SendMessageToUnity("OpenEmptyScene", "");
    }

    static void OnCatchSceneDone(String msg) {
        Log.i(TAG, "msg: " + msg);
        saveUserFlowers(msg);
    }


    static void OnBalloonFinished(String data) {
    }

    /**
     * Sends GAME_TYPE_PART with arg1 0, so the part game's points are awarded without a score.
     */
    static void OnPartFinished(String data) {
        //return the part api request
        mHandler.sendEmptyMessage(GAME_TYPE_PART);
    }


    static void OnPourWaterFinished(String data) {
    }

    static void OnCoupletSceneDone(String data) {
    }

    /**
     * Each call schedules its own hide after 2000 ms, so an earlier pending hide can end a later
     * tip early.
     */
    public static void showRotateTips() {
        rotateIcon.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(GAME_TYPE_ROTATE_TIPS, 2000);
    }

    /**
     * Punch-card sign-in: awards tracker points, and on success opens the score page with the
     * returned count and the sign-in text. A failed award leaves the screen as it is.
     */
    public static void tourSignIn() {
        isTourPlayGame = false;
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints point) {
                final int todayPlayCount = point.getPoint();
                Intent intent = new Intent(mContext, ScorePageActivity.class);
                intent.putExtras(mIntent);
                intent.putExtra("scenic_spot_id", scenicId);
                intent.putExtra(FROM_TYPE, "4");
                intent.putExtra("score", "" + todayPlayCount);
                intent.putExtra("showContext", mContext.getString(R.string.finish_sign_in));

                mContext.startActivity(intent);
            }

            @Override
            public void addFailed() {

            }
        });
        Utils.addUserPoints(mContext, AddScoreType.AR_TRACKER, 1, 0, addUserPointsCallBack);
    }
}
