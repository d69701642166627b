/*
 * Shows one web page in a WebView for the screen type and start URL passed in the intent, and
 * bridges that page to native features. The page calls the app by navigating to URLs that
 * WebInterceptUtil matches; shouldOverrideUrlLoading dispatches on their "func" value to open
 * login or sharing, award practice points, report network state or drive the step counter, and
 * replies by loading "javascript:" URLs into the same WebView. callbackName is shared by these
 * paths: each branch that replies sets it first, and onResume reads it after a login screen
 * returns. Most exits go through resultCodeSettingFinish, which sets a result code for the type
 * and finishes. EventBus registration in setOnCreate is paired with the unregister in
 * setOnDestroy, so both @Subscribe handlers only fire between those two calls.
 */
package com.zenmeria.fgs.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.CloseWeb;
import com.zenmeria.fgs.main.NetworkStatus;
import com.zenmeria.fgs.practice.Scriptures_preview_Activity;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.CompletePracticeAPI;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.share.ShareVersesActivity;
import com.zenmeria.fgs.util.LogUtils;
import com.zenmeria.fgs.util.NetUtil;
import com.zenmeria.fgs.util.PlayAssetsFileUtil;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.util.WebInterceptUtil;
import com.zenmeria.fgs.widget.DialogView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves every web-based screen; behaviour differs only by the webType read from the
 * intent, so each type check below must stay in step with the WEB_TYPE_ constants.
 */
public class CommonWebActivity extends CommonActivity {
    /**
     * Values a caller passes under WEB_TYPE; findView, toShare, completePractice and
     * resultCodeSettingFinish all switch on them, and a missing extra reads as -1, which matches
     * none of them.
     */
    public static final int WEB_TYPE_LUCKY_DRAW = 0;
    public static final int WEB_TYPE_LUCKY_GIFT = 1;
    public static final int WEB_TYPE_PRAY = 2;
    public static final int WEB_TYPE_SITTING = 3;
    public static final int WEB_TYPE_RECORD = 4;
    public static final int WEB_TYPE_READ = 5;
    public static final int WEB_TYPE_WALK = 6;
    public static final int WEB_TYPE_WRITE = 7;
    public static final int WEB_TYPE_CALENDAR = 11;
    public static final String WEB_TYPE = "web_type";
    public static final String WEB_URL = "web_url";
    private final String MP3_PATH = "sitting_meditation_end_louder.mp3";
    private WebView webView;
    private PreferenceManager pm;
    /**
     * Set by toLogin just before the login screen opens; onResume acts on it once and clears it,
     * so a later ordinary resume does not call the page again.
     */
    private boolean isLogin;
    /**
     * Name of the page's JavaScript function that receives the next reply. Each replying func
     * overwrites it, so a newer request replaces an older pending one; the login branch sets it to
     * null when the request comes from another origin.
     */
    private String callbackName;
    private int webType;
    private String webUrl;
    private PlayAssetsFileUtil play = null;
    private AppCompatButton btn_test;
    private CompletePracticeAPI completePracticeAPI;

    private SensorManager sensorManager;
    private Sensor stepCounter;
    /**
     * Last raw reading of the step counter sensor, which counts cumulatively; 0 means no reading
     * has been taken yet, and the listener uses that to store a baseline instead of sending a
     * difference.
     */
    private float stepNum = 0;
    private SensorEventListener stepCounterListener;

    /**
     * The content view and the preference store are set up here before findView reads views and
     * calls pm, and EventBus registration starts here.
     */
    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        pm = PreferenceManager.getInstance(getApplicationContext());
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the type and URL extras, adjusts the screen for the type, then configures the WebView
     * and starts the first load.
     */
    @SuppressLint("NewApi")
    @Override
    public void findView() {
        webView = this.findViewById(R.id.webView);
        btn_test = findViewById(R.id.btn_test);
        btn_test.setVisibility(View.GONE);

        // With no WEB_TYPE extra the type is -1, so the toolbar stays hidden, no type-specific
        // setup runs, and leaving the screen sets no result code.
        webType = getIntent().getIntExtra(WEB_TYPE, -1);
        webUrl = getIntent().getStringExtra(WEB_URL);

        // The toolbar is hidden for every type except LUCKY_GIFT, and the next check shows it
        // again for CALENDAR, so only those two types keep it.
        if (webType != WEB_TYPE_LUCKY_GIFT)
            findViewById(R.id.app_toolbar).setVisibility(View.GONE);
        if (webType == WEB_TYPE_CALENDAR)
            findViewById(R.id.app_toolbar).setVisibility(View.VISIBLE);
        // Prayer and sitting screens keep the display lit; onPause switches that off again.
        if (webType == WEB_TYPE_PRAY || webType == WEB_TYPE_SITTING)
            Utils.keepScreenLongLightOn(this);
        // This only builds the sensor and its listener; counting starts later, when the page sends
        // getStepCount with type 0.
        if (webType == WEB_TYPE_WALK)
            setStepCounter();

        // Settings and clients must be in place before the first load, otherwise the start page
        // would run without JavaScript and its navigations would not be intercepted.
        initWebView();
        loadUrl(webUrl);
    }

    /**
     * Enables JavaScript and DOM storage, which the page needs for its callbacks, and installs the
     * clients that set the title, handle certificate errors, intercept navigations and close the
     * progress indicator.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initWebView() {

        // 可调试版本开启WebView调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The bitmask test is nonzero only for builds marked debuggable, so release builds
            // never expose the WebView to remote debugging.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(true);
        // Only the last setWebChromeClient call takes effect, so this plain client is replaced by
        // the one set a few lines below.
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // A secure page loads nothing over plain HTTP.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Ignores the page's own title: the calendar screen shows the web_title extra and every
        // other type shows the electronic seal string.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (webType == WEB_TYPE_CALENDAR) {
                    String web_title = getIntent().getStringExtra("web_title");
                    setToolbarTitle(web_title);
                } else {
                    setToolbarTitle(getString(R.string.electronic_seal));
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            // Every button and the back key cancel the failed load; the cancel button and the back
            // key also close the screen with the type's result code.
            @Override
            public void onReceivedSslError(WebView view,
                    final SslErrorHandler mHandler, SslError error) {

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CommonWebActivity.this);
                builder.setMessage(getString(R.string.ssl_cert_fail));
                builder.setPositiveButton(
                        getString(R.string.continue_proceed),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // A failed certificate is never trusted: the load is
                                // cancelled and the screen stays.
                                mHandler.cancel();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 取消认证
                                mHandler.cancel();
                                resultCodeSettingFinish(webType);
                            }
                        });
                // A back press delivers both key down and key up to this listener; acting only on
                // ACTION_UP makes one press cancel and finish once.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && keyCode == KeyEvent.KEYCODE_BACK) {
                            // 去调用对应手机按下后退建的相应操作
                            mHandler.cancel();
                            dialog.dismiss();
                            resultCodeSettingFinish(webType);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            // Routes every navigation to the activity's handler; a true result stops the WebView
            // from loading the URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return CommonWebActivity.this.shouldOverrideUrlLoading(view,
                        url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Closes the progress indicator that loadUrl shows; it runs for each finished page,
            // including the javascript: replies loaded later.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Does nothing before findView has set webView; otherwise a progress indicator is shown and
     * stays until onPageFinished dismisses it.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            showProgress(this);
            webView.loadUrl(url);
            LogUtils.logPrint("load_url", url);
        }
    }

    /**
     * Completes the login handshake when returning from RegisterActivity. For example, callback
     * "onLogin", user id "42" and session "abc" produce javascript:onLogin('1,42,abc'), a single
     * string argument holding three comma-separated fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin) {
            String loginStatusCode = "";
            int loginUserType = pm.getLoginUserType();
            // Only a stored user type of 1 leads to a page call; for any other type the flag is
            // still cleared below and the page is not told.
            if (loginUserType == 1) {
                loginStatusCode = "1";

                if (!TextUtils.isEmpty(callbackName)
                        && isSameOriginAsStartPage(webView.getUrl())) {
                    String loginUserId = pm.getLoginUserId();
                    String loginSession = pm.getLoginSession();
                    String url = "javascript:" + callbackName + "('"
                            + loginStatusCode + "," + loginUserId + ","
                            + loginSession + "')";
                    webView.loadUrl(url);
                }
            }
            // Cleared whether or not the page was called, so the handshake runs at most once per
            // login request.
            isLogin = false;
        }
    }

    /**
     * Undoes the keep-screen-on set in findView for the same two types.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webType == WEB_TYPE_PRAY || webType == WEB_TYPE_SITTING)
            Utils.keepScreenLongLightOff(this);
    }

    /**
     * The calendar title is limited to one line and 11 ems so a long web_title does not push into
     * the toolbar; other types get the fixed seal title.
     */
    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        if (webType == WEB_TYPE_CALENDAR) {
            String title = getIntent().getStringExtra("web_title");
            titleView.setMaxLines(1);
            titleView.setMaxEms(11);
            titleView.setText(title);
        } else {
            titleView.setText(getString(R.string.electronic_seal));
        }
    }

    /**
     * The toolbar back button takes the same path as the device back key, so both go through the
     * annual stamp score check.
     */
    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    /**
     * No menu item is handled here.
     */
    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The right action item is made invisible with a translucent icon and disabled, so it takes no
     * taps.
     */
    @Override
    public void setRightActionBtn(MenuItem menu) {
        menu.setIcon(R.color.translucent);
        menu.setEnabled(false);
    }

    /**
     * Does not call the superclass, so back never closes the screen directly; it finishes only
     * from the score request's callback.
     */
    @Override
    public void onBackPressed() {
        getAnnualStampScore();
    }

    /**
     * On a positive score the score page opens and this screen finishes without setting a result
     * code; a zero or negative score, or a failed request, finishes with the type's result code
     * instead.
     */
    private void getAnnualStampScore() {
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                int score = userPoints.getPoint();
                if (score <= 0) {
                    resultCodeSettingFinish(webType);
                } else {
                    Utils.startActivityToScorePage(CommonWebActivity.this,
                            score + "", getString(R.string.finish_game),
                            ScorePageActivity.FROM_TYPE_ANNUALSTAMP);
                    finish();
                }
            }

            @Override
            public void addFailed() {
                resultCodeSettingFinish(webType);
            }
        });
        Utils.getAnnualStampScore(this, addUserPointsCallBack);
    }

    /**
     * WebInterceptUtil.getValue takes only a key, so the parameters come from WebInterceptUtil's
     * own state and are read here straight after isIntercept matched this URL. Non-matching URLs
     * return false and load normally.
     */
    private boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("web_url", url);
        if (WebInterceptUtil.isIntercept(url)) {
            String func = WebInterceptUtil.getValue("func");
            // A matched URL without a func value is not consumed and the WebView loads it as an
            // ordinary link.
            if (TextUtils.isEmpty(func)) {
                return false;
            }
            switch (func) {
                case "login":

                    // 取出回调名称并跳转登录页面
                    if (isSameOriginAsStartPage(view.getUrl())) {
                        // The callback name is accepted only from a page on the start URL's
                        // origin; otherwise it is cleared, the login screen still opens, and
                        // onResume later skips the page call.
                        callbackName = WebInterceptUtil.getValue("callback");
                    } else {
                        callbackName = null;
                    }
                    toLogin();

                    break;
                case "share":
                    toShare();
                    break;
                case "backApp":
                    resultCodeSettingFinish(webType);
                    break;
                case "userInfo":
                    Toast.makeText(this, "userInfo", Toast.LENGTH_SHORT).show();
                    break;
                case "completePractice":

                    Log.d("url", url);
                    String imgUrl = WebInterceptUtil.getValue("imgUrl");
                    completePractice(imgUrl);
                    break;
                case "networkStatus":

                    // Uses a fixed callback name; the reply argument is the string "{result:1}" or
                    // "{result:0}", not a JSON object.
                    callbackName = "getNetworkStatus";
                    if (isNetConnect(NetUtil.getNetWorkState(this))) {
                        view.loadUrl("javascript:" + callbackName
                                + "(\"{result:1}\")");
                    } else {
                        view.loadUrl("javascript:" + callbackName
                                + "(\"{result:0}\")");
                    }
                    break;
                case "getStepCount":
                    callbackName = WebInterceptUtil.getValue("callback");
                    // The type parameter is parsed as an integer; 0 starts step counting and every
                    // other value stops it.
                    int type = Integer.valueOf(WebInterceptUtil
                            .getValue("type"));
                    if (type == 0) {
                        // 开始计步
                        registerSensor();
                    } else {
                        // 停止计步
                        unregisterSensor();
                    }
                    break;
                case "getStepControl":
                    callbackName = WebInterceptUtil.getValue("callback");
                    // Type "1" saves the page's stepNum and echoes it back; any other type returns
                    // the stored value. For example, stepNum=5000 stores "5000" and replies with
                    // an object holding steps "5000", func getStepControl and statusCode 1.
                    if (WebInterceptUtil.getValue("type").equals("1")) {
                        JSONObject filedObj = new JSONObject();
                        // 设置步数
                        pm.putUserStep(WebInterceptUtil.getValue("stepNum"));
                        try {

                            filedObj.put("steps",
                                    WebInterceptUtil.getValue("stepNum"));
                            filedObj.put("func",
                                    WebInterceptUtil.getValue("func"));
                            filedObj.put("statusCode", 1);
                            view.loadUrl("javascript:" + callbackName + "("
                                    + filedObj.toString() + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        JSONObject filedObj = new JSONObject();
                        try {
                            // 获取步数
                            if (pm.getUserStep().equals("0")) {
                                // A stored "0" is replaced and saved as "1000" before the reply,
                                // so this branch never sends 0 steps.
                                pm.putUserStep("1000");
                            }
                            filedObj.put("steps", pm.getUserStep());
                            filedObj.put("func",
                                    WebInterceptUtil.getValue("func"));
                            filedObj.put("statusCode", 1);
                            view.loadUrl("javascript:" + callbackName + "("
                                    + filedObj.toString() + ")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "readList":

                    break;
                case "writeList":

                    break;
                default:
                    Toast.makeText(this, func, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Every matched URL with a func is consumed, including readList and writeList, which
            // do nothing, and unknown names, which only show a toast.
            return true;
        }

        return false;
    }

    /**
     * 完成练习
     * 
     * @param imgUrl
     */

    private void completePractice(final String imgUrl) {
        // Requests points for a completed practice; on a positive score the type decides the next
        // screen, while this screen stays open underneath. A zero or negative score only sets the
        // application flag, and a failed request changes nothing.
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                int score = userPoints.getPoint();
                if (score <= 0) {
                    // The flag is left for other screens to read; nothing here shows a dialog or
                    // closes the activity.
                    MyApplication.isShowAddScoreFailedDialog = true;
                    return;
                } else {
                    switch (webType) {
                        case WEB_TYPE_PRAY:
                            Utils.startActivityToScorePage(
                                    CommonWebActivity.this, score + "",
                                    getString(R.string.finish_pray_tips),
                                    ScorePageActivity.FROM_TYPE_PRAY);
                            break;
                        case WEB_TYPE_SITTING:
                            Utils.startActivityToScorePage(
                                    CommonWebActivity.this, score + "",
                                    getString(R.string.finish_setting_tips),
                                    ScorePageActivity.FROM_TYPE_SITTING);
                            break;
                        case WEB_TYPE_READ:

                            Utils.startActivityToScorePage(
                                    CommonWebActivity.this, score + "",
                                    getString(R.string.finish_read_tips),
                                    ScorePageActivity.FROM_TYPE_READ);
                            break;
                        case WEB_TYPE_WALK:

                            Utils.startActivityToScorePage(
                                    CommonWebActivity.this, score + "",
                                    getString(R.string.finish_walk_tips),
                                    ScorePageActivity.FROM_TYPE_WALK);
                            break;
                        // The writing type opens a preview instead of the score page, passing the
                        // page's image URL, the awarded points and the page and practice ids.
                        case WEB_TYPE_WRITE:
                            // 临摹提交完成跳转到预览页面
                            Intent intent = new Intent(CommonWebActivity.this,
                                    Scriptures_preview_Activity.class);
                            intent.putExtra("imgUrl", imgUrl);
                            intent.putExtra("finish_write", true);
                            intent.putExtra("point", score);
                            intent.putExtra("appPageId",
                                    WebInterceptUtil.getValue("appPageId"));
                            intent.putExtra("practiceId",
                                    WebInterceptUtil.getValue("practiceId"));
                            startActivity(intent);
                            break;
                    }
                }
            }

            @Override
            public void addFailed() {
            }
        });
        Utils.addUserPoints(this, AddScoreType.PRACTICE, 1, 0, addUserPointsCallBack);

    }

    private void toLogin() {
        // onResume hands the login to the page's callback on return.
        isLogin = true;
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * The prayer, sitting, reading, walking and writing types open ShareVersesActivity with a
     * VERSES_TYPE extra chosen by the case; the lucky draw, lucky gift and calendar types do
     * nothing.
     */
    private void toShare() {
        switch (webType) {
            case WEB_TYPE_LUCKY_DRAW:

                break;
            case WEB_TYPE_LUCKY_GIFT:

                break;
            case WEB_TYPE_PRAY:
                Intent intent = new Intent(this, ShareVersesActivity.class);
                intent.putExtra(ShareVersesActivity.VERSES_TYPE,
                        ShareVersesActivity.VERSES_TYPE_PRAY);
                startActivity(intent);
                break;
            case WEB_TYPE_SITTING:
                Intent intent1 = new Intent(this, ShareVersesActivity.class);
                intent1.putExtra(ShareVersesActivity.VERSES_TYPE,
                        ShareVersesActivity.VERSES_TYPE_SETTING);
                startActivity(intent1);
                break;
            case WEB_TYPE_READ:

                Intent intent2 = new Intent(this, ShareVersesActivity.class);
                intent2.putExtra(ShareVersesActivity.VERSES_TYPE,
                        ShareVersesActivity.VERSES_TYPE_READ);
                startActivity(intent2);
                break;
            case WEB_TYPE_WALK:
                Intent intent3 = new Intent(this, ShareVersesActivity.class);
                intent3.putExtra(ShareVersesActivity.VERSES_TYPE,
                        ShareVersesActivity.VERSES_TYPE_WALK);
                startActivity(intent3);
                break;
            case WEB_TYPE_WRITE:
                Intent intent4 = new Intent(this, ShareVersesActivity.class);
                intent4.putExtra(ShareVersesActivity.VERSES_TYPE,
                        ShareVersesActivity.VERSES_TYPE_WALK);
                startActivity(intent4);
                break;
        }
    }

    // eventBus
    @Subscribe
    public void onMessageEvent(NetworkStatus networkStatus) {
        // Pushes each network change to the page in the same format as the networkStatus func, and
        // overwrites callbackName with the fixed name.
        boolean isNetConnect = networkStatus.isNetConnect();
        callbackName = "getNetworkStatus";
        String url;
        if (isNetConnect) {
            url = "javascript:" + callbackName + "(\"{result:1}\")";
        } else {
            url = "javascript:" + callbackName + "(\"{result:0}\")";
        }
        webView.loadUrl(url);
    }

    /**
     * Only an event carrying true closes the screen; false is ignored.
     */
    @Subscribe
    public void onMessageEvent(CloseWeb close) {
        boolean isClose = close.isClose();
        if (isClose) {
            resultCodeSettingFinish(webType);
        }
    }

    /**
     * Maps the type to a fixed result code before finishing, for example WEB_TYPE_WALK gives 531.
     * The lucky, calendar and unknown types set no result here. Every caller passes the webType
     * field.
     */
    private void resultCodeSettingFinish(int webType) {
        switch (webType) {
            case WEB_TYPE_PRAY:
                setResult(528);
                break;
            case WEB_TYPE_SITTING:
                setResult(529);
                break;
            case WEB_TYPE_READ:
                setResult(530);
                break;
            case WEB_TYPE_WALK:
                setResult(531);
                break;
            case WEB_TYPE_WRITE:
                setResult(532);
                break;
        }
        finish();
    }

    private void toRegisterDialog() {
        final DialogView dialog = new DialogView(this, false);
        dialog.setDialogTitle(getString(R.string.register));
        dialog.setMessage(getString(R.string.ar_camera_dialog_message));
        dialog.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialog.setBtnLeftBG(R.drawable.btn_short);
        dialog.setBtnRightBG(R.drawable.btn_short);
        dialog.setBtnLeft(getString(R.string.register_later),
                new DialogView.onBtnClickListener() {

                    @Override
                    public void onclick() {
                        isLogin = false;
                        dialog.dismiss();
                    }
                });
        dialog.setBtnRight(getString(R.string.registerNow),
                new DialogView.onBtnClickListener() {

                    @Override
                    public void onclick() {
                        isLogin = true;
                        Intent intent = new Intent(CommonWebActivity.this,
                                RegisterActivity.class);
                        startActivity(intent);
                    }
                });
        dialog.show();

    }

    /**
     * The sensor listener is released before the WebView is destroyed, so no step event can try to
     * load a reply into a destroyed view.
     */
    @Override
    public void setOnDestroy() {
        // Step counting the page started and never stopped ends with the page.
        if (webType == WEB_TYPE_WALK)
            unregisterSensor();
        webView.destroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 数步模块
     */

    private void setStepCounter() {
        // TYPE_STEP_COUNTER reports a running total, so the listener turns it into per-event
        // differences: readings of 1200, 1203 and 1210 store 1200 first, then send 3 and 7 to
        // startWalkToApp.
        sensorManager = (SensorManager) this
                .getSystemService(Context.SENSOR_SERVICE);
        // 获取计步传感器
        stepCounter = sensorManager
                .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        stepCounterListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                Log.e("Counter-SensorChanged", event.values[0] + "---"
                        + event.accuracy + "---" + event.timestamp);
                // The first reading only sets the baseline and sends nothing to the page.
                if (stepNum == 0) {
                    stepNum = event.values[0];
                } else {
                    JSONObject filedObj = new JSONObject();
                    try {
                        filedObj.put("steps", event.values[0] - stepNum);
                        filedObj.put("func", "getStepCount");
                        filedObj.put("statusCode", 1);
                        String url = "javascript:startWalkToApp("
                                + filedObj.toString() + ")";
                        webView.loadUrl(url);
                        // The baseline moves only after a reply was built, so each reading is
                        // counted in exactly one difference.
                        stepNum = event.values[0];
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
                Log.e("Counter-Accuracy", sensor.getName() + "---" + accuracy);
            }
        };
    }

    /**
     * Registers only when the device declares a step counter or step detector feature. stepNum is
     * not reset, so after a stop and restart the first difference is measured from the last
     * reading before the stop.
     */
    private void registerSensor() {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_STEP_COUNTER)
                || getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_SENSOR_STEP_DETECTOR))
            sensorManager.registerListener(stepCounterListener, stepCounter,
                    SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Uses the same feature check as registerSensor, so on a device without either feature both
     * calls do nothing.
     */
    private void unregisterSensor() {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_SENSOR_STEP_COUNTER)
                || getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_SENSOR_STEP_DETECTOR))
            sensorManager.unregisterListener(stepCounterListener);
    }

    /**
     * Compares the given page URL against the start URL from the intent, not against the currently
     * loaded page.
     */
    private boolean isSameOriginAsStartPage(String pageUrl) {
        return WebInterceptUtil.isSameOrigin(pageUrl, webUrl);
    }

    /**
     * Wi-Fi and mobile data count as connected; NETWORK_NONE and any other value count as not
     * connected.
     */
    public boolean isNetConnect(int networkType) {
        if (networkType == NetUtil.NETWORK_WIFI) {
            return true;
        } else if (networkType == NetUtil.NETWORK_MOBILE) {
            return true;
        } else if (networkType == NetUtil.NETWORK_NONE) {
            return false;
        }
        return false;
    }
}
