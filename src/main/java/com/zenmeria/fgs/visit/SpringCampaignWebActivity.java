/*
 * Hosts a campaign web page in a WebView and bridges it to the app's login. The intent's URL gets
 * PARAMTER appended, carrying the stored user id, session, language, campaign id and login type.
 * The page signals back by navigating to URLs that WebInterceptUtil recognises, and their func
 * value drives login hand-off, closing, a ready flag or an error toast. For login, a user of type
 * 1 has the id and session sent to the page's named JavaScript callback at once. Any other user
 * sees a register dialog; choosing to register sets isLogin, so onResume retries the hand-off on
 * return. Back calls the page's changePage() once the page reports ready; before that, it closes
 * the screen and can reopen a scenic spot introduction.
 */
package com.zenmeria.fgs.visit;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.util.WebInterceptUtil;
import com.zenmeria.fgs.widget.DialogView;

public class SpringCampaignWebActivity extends CommonActivity {

    private WebView webView;
    private String titleStr = "";
    private String webUrl = "";
    public static final String WEB_TITLE = "web_title";
    public static final String WEB_URL = "web_url";
    public static final String CAMPAIGN_ID = "CAMPAIGN_ID";
    /**
     * Five placeholders, filled in findView in this order: user id, session, language, campaign id
     * and login type. The campaign id is -1 when the intent has none.
     */
    private String PARAMTER = "?userId=%s&session=%s&lang=%s&campaignId=%s&loginType=%s";
    /**
     * Name of the page's JavaScript function, taken from a login request and called by toLogin and
     * onResume.
     */
    private String callbackName;
    private PreferenceManager pm;
    /**
     * Set by the page's webready signal; from then on, back is passed to the page instead of
     * closing.
     */
    private boolean isLoadFinish;
    public static final String TO_ScenicSpotIntroduceActivity = "toScenicSpotIntroduceActivity";
    private boolean toScenicSpotIntroduceActivity;
    private int scenicId;
    /**
     * Set only when the user chooses to register, and consumed once by the next onResume.
     */
    private boolean isLogin;
    private int campaignId;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        pm = PreferenceManager.getInstance(getApplicationContext());
        titleStr = getIntent().getStringExtra(WEB_TITLE);
        webUrl = getIntent().getStringExtra(WEB_URL);
        toScenicSpotIntroduceActivity = getIntent().getBooleanExtra(TO_ScenicSpotIntroduceActivity, false);
        // Missing extras default to -1 for both ids.
        scenicId = getIntent().getIntExtra("scenic_spot_id", -1);
        campaignId = getIntent().getIntExtra(CAMPAIGN_ID, -1);
    }

    @Override
    public void setOnDestroy() {
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs when the user returns from registering. If the user is now of type 1, the callback
        // gets one string "type,id,session", such as "1,<id>,<session>". The flag is cleared
        // either way, so the retry happens only once.
        if (isLogin) {
            int loginUserType = pm.getLoginUserType();
            if (loginUserType == 1) {
                String loginUserId = pm.getLoginUserId();
                String loginSession = pm.getLoginSession();
                webView.loadUrl("javascript:" + callbackName + "('" + loginUserType + "," + loginUserId + "," + loginSession + "')");

            }
            isLogin = false;
        }

    }

    @Override
    public void findView() {
        webView = findViewById(R.id.webView);

        initWebView();

        String loginUserId = pm.getLoginUserId();
        String loginSession = pm.getLoginSession();
        String lang = pm.getLang();
        String loginUserType = "" + pm.getLoginUserType();

        // With no URL in the intent, nothing is loaded.
        if (webUrl != null) {
            webView.loadUrl(webUrl + String.format(PARAMTER, loginUserId, loginSession, lang, campaignId, loginUserType));
        }
    }


    private void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only for debuggable builds.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A secure page, which holds the user's session, loads nothing over plain HTTP.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the WEB_TITLE text that setupToolBar shows first.
                setToolbarTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler mHandler, SslError e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SpringCampaignWebActivity.this);
                builder.setMessage(getString(R.string.ssl_cert_fail));
                builder.setPositiveButton(getString(R.string.continue_proceed), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failed certificate is never trusted: the load is cancelled and the screen stays.
                        mHandler.cancel();
                    }
                });
                // Cancel also closes the screen after stopping the load.
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.cancel();
                        finish();
                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Back, acted on when the key is released, behaves like cancel and
                        // consumes the event; other keys pass through.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            mHandler.cancel();
                            dialog.dismiss();
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true here keeps the WebView from navigating to the URL.
                return SpringCampaignWebActivity.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView toolbar_text) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        toolbar_text.setText(titleStr);
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * An intercepted URL that has a func value is always consumed, even for unknown values, so the
     * WebView never navigates to it. An intercepted URL without func, or any other URL, returns
     * false and loads normally.
     */
    private boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (WebInterceptUtil.isIntercept(url)) {
            String func = WebInterceptUtil.getValue("func");
            if (TextUtils.isEmpty(func)) {
                return false;
            }
            switch (func) {
                case "login":
                    // Only a page of the site this screen opened gets the user's id and session.
                    if (!WebInterceptUtil.isSameOrigin(view.getUrl(), webUrl)) {
                        break;
                    }
                    callbackName = WebInterceptUtil.getValue("callback");
                    toLogin();
                    break;
                case "closewebview":
                    // Goes through finishActivity so the scenic spot screen can be reopened when
                    // requested.
                    finishActivity();
                    break;
                // After this, back presses go to the page instead of closing the screen.
                case "webready":
                    //js完成
                    isLoadFinish = true;
                    break;

                case "redeemCouponError":
                    Utils.Toast(getString(R.string.verification_code_error), this);
                    break;
            }
            return true;
        }
        return false;

    }

    /**
     * Login type 1 is treated as logged in; any other type is offered registration instead of
     * being sent credentials.
     */
    private void toLogin() {
        int loginUserType = pm.getLoginUserType();
        if (loginUserType == 1) {
            String loginUserId = pm.getLoginUserId();
            String loginSession = pm.getLoginSession();
            webView.loadUrl("javascript:" + callbackName + "('" + loginUserType + "," + loginUserId + "," + loginSession + "')");
        } else {
            toRegisterDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Once the page is ready, back runs its changePage() and the screen stays open; the page
        // can close it later with closewebview.
        if (isLoadFinish) {
            webView.loadUrl("javascript:changePage()");
        } else {
            finishActivity();
        }
    }

    /**
     * Calls super.onBackPressed directly, bypassing this class's override, so closing never loops
     * back into changePage().
     */
    private void finishActivity() {
        if (toScenicSpotIntroduceActivity) {
            Intent intent = new Intent(SpringCampaignWebActivity.this, ScenicSpotIntroduceActivity.class);
            intent.putExtra("scenic_spot_id", scenicId);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    private void toRegisterDialog() {
        final DialogView dialog = new DialogView(SpringCampaignWebActivity.this, false);
        dialog.setDialogTitle(getString(R.string.register));
        dialog.setMessage(getString(R.string.ar_camera_dialog_message));
        dialog.setDialogImg(Uri.parse("res:///" + R.drawable.register));
        dialog.setBtnLeftBG(R.drawable.btn_short);
        dialog.setBtnRightBG(R.drawable.btn_short);
        dialog.setBtnLeft(getString(R.string.register_later), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                isLogin = false;
                dialog.dismiss();
            }
        });
        dialog.setBtnRight(getString(R.string.registerNow), new DialogView.onBtnClickListener() {
            @Override
            public void onclick() {
                // The flag is set before the register screen starts, so onResume can finish the
                // login hand-off when the user returns.
                isLogin = true;
                Intent intent = new Intent(SpringCampaignWebActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

}
