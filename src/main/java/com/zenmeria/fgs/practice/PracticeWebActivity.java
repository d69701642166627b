/*
 * Shows a web page inside a WebView and lets that page talk back to the app through intercepted
 * navigation URLs. setOnCreate reads the title, base URL and page id from the Intent and gets the
 * preferences instance. findView then configures the WebView and loads the URL with language, user
 * id, session and page id appended as query parameters. Navigations go to
 * shouldOverrideUrlLoading, whose func value can mark the page ready, close the screen or ask for
 * login. A login request either answers the page's JavaScript callback at once with stored user
 * data or opens a register dialog, and onResume delivers the callback after the user returns from
 * registering.
 */
package com.zenmeria.fgs.practice;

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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.util.LogUtils;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.util.WebInterceptUtil;
import com.zenmeria.fgs.widget.DialogView;

public class PracticeWebActivity extends CommonActivity {
    /**
     * Intent extra keys a caller uses to pass the title, base URL and page id that setOnCreate
     * reads.
     */
    public final static String WEB_TITLE = "web_title";
    public final static String WEB_URL = "web_url";
    public final static String APP_PAGE_ID = "appPageId";

    private WebView webView;
    private String titleStr = "";
    private String webUrl = "";
    private String appPageId = "";
    private View app_toolbar;

    /**
     * Set true when the page sends func=webready; from then on onBackPressed ignores the back key,
     * so the page has to close the screen itself with backApp or closewebview.
     */
    private boolean isLoadFinish;

    private PreferenceManager pm;
    /**
     * The four %s take language, user id, session and appPageId in that order, so "en", "42",
     * "abc" and "7" give "?lang=en&userId=42&session=abc&appPageId=7".
     */
    private String PARAMTER = "?lang=%s&userId=%s&session=%s&appPageId=%s";

    /**
     * Name of the page's JavaScript function, taken from the callback value of a login request;
     * toLogin and onResume call it with the user data.
     */
    private String callbackName;
    /**
     * Set by the register dialog's right button so that onResume, on return from RegisterActivity,
     * retries the login callback once.
     */
    private boolean isLogin;


    @Override
    public void setOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_webview);

        // pm has to be set here because findView, onResume and toLogin all read login data from
        // it.
        pm = PreferenceManager.getInstance(getApplicationContext());

        titleStr = getIntent().getStringExtra(WEB_TITLE);
        // getStringExtra gives null when the extra is missing; findView then loads nothing, while
        // a missing appPageId is formatted into the URL as the text "null".
        webUrl = getIntent().getStringExtra(WEB_URL);
        appPageId = getIntent().getStringExtra(APP_PAGE_ID);
    }

    @Override
    public void setOnDestroy() {
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only after the register button set isLogin; the flag is cleared whether or not the
        // user is now logged in, so a still unregistered user gets no callback until the page asks
        // again.
        if (isLogin) {
            int userType = pm.getLoginUserType();
            // User type 1 counts as logged in, here and in toLogin; any other type gets no user
            // data.
            if (userType == 1) {
                String userId = pm.getLoginUserId();
                String session = pm.getLoginSession();
                // The callback gets one string argument "type,userId,session", so callback onLogin
                // with user 42 and session abc becomes javascript:onLogin('1,42,abc').
                webView.loadUrl("javascript:" + callbackName + "('" + userType + "," + userId + "," + session + "')");

            }
            isLogin = false;
        }
    }

    @Override
    public void findView() {
        app_toolbar = findViewById(R.id.app_toolbar);
        // The activity's own toolbar is hidden; page titles are still passed to setToolbarTitle by
        // onReceivedTitle.
        app_toolbar.setVisibility(View.GONE);

        webView = findViewById(R.id.webView);
        // Settings and clients are installed before the first loadUrl, so the first page already
        // runs with JavaScript and URL interception.
        initWebView();
        String userId = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String language = pm.getLang();

        if (webUrl != null) {
            String url = webUrl + String.format(PARAMTER, language, userId, session, appPageId);
            LogUtils.logPrint("web_url", url);
            webView.loadUrl(url);
        }

    }

    @Override
    public void setupToolBar(Toolbar toolBar, TextView titleView) {

    }

    private void initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page through DevTools is turned on only in debuggable
            // builds.
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // JavaScript is required for the page's commands and for the javascript: URLs sent by
        // toLogin and onResume; DOM storage lets the page keep local state.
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
        webView.setWebChromeClient(new WebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A secure page, which holds the user's session, loads nothing over plain HTTP.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Replaces the plain WebChromeClient set above; this one forwards each page title to the
        // toolbar.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setToolbarTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error shows this dialog; every path through it cancels the load,
                // and the cancel button or back key also closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(PracticeWebActivity.this);
                builder.setMessage(getString(R.string.ssl_cert_fail));
                builder.setPositiveButton(getString(R.string.continue_proceed), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A failed certificate is never trusted: the load is cancelled and the screen stays.
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                finish();
                            }
                        });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only the key release counts, so one back press does not run this twice.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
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
                // Delegates to the activity's method, which decides from the URL whether the app
                // handles it.
                return PracticeWebActivity.this.shouldOverrideUrlLoading(view, url);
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
    public void setOnLeftActionBtnListener(View view) {
        // The left toolbar button behaves like the back key, including being ignored once the page
        // is ready.
        onBackPressed();
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setRightActionBtn(MenuItem action) {
        // Blanks and disables the right menu action, leaving this screen without one.
        action.setIcon(R.drawable.btn_blank);
        action.setEnabled(false);
    }

    private boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL that WebInterceptUtil recognises is a command from the page, not a navigation;
        // returning true keeps the WebView from loading it.
        if (WebInterceptUtil.isIntercept(url)) {
            String func = WebInterceptUtil.getValue("func");
            // An intercepted URL without func is handed back to the WebView to load as a normal
            // page.
            if (TextUtils.isEmpty(func)) {
                return false;
            }
            switch (func) {
                case "webready":
                    isLoadFinish = true;
                    break;
                case "backApp":
                case "closewebview":
                    // Goes through finishActivity, which skips this class's onBackPressed, so the
                    // screen closes even after webready.
                    finishActivity();
                    break;
                case "userInfo":
                    Toast.makeText(this, "userInfo", Toast.LENGTH_SHORT).show();
                    break;
                case "redeemCouponError":
                    Utils.Toast(getString(R.string.verification_code_error), this);
                    break;
                case "completePractice":
                    Toast.makeText(this, "completePractice", Toast.LENGTH_SHORT).show();
                    break;
                case "login":
                    // Only a page of the site this screen opened gets the user's id and session.
                    if (!WebInterceptUtil.isSameOrigin(view.getUrl(), webUrl)) {
                        break;
                    }
                    // Stored before toLogin so a later onResume can answer the same callback after
                    // registration.
                    callbackName = WebInterceptUtil.getValue("callback");
                    toLogin();
                    break;
                case "share":
                    break;

            }

            // Every recognised URL is consumed here, including unknown func values and a login
            // refused by the origin check.
            return true;
        }

        return false;
    }

    private void toLogin() {
        // A logged-in user (type 1) gets the callback at once; anyone else is offered registration
        // instead.
        int userType = pm.getLoginUserType();
        if (userType == 1) {
            String userId = pm.getLoginUserId();
            String session = pm.getLoginSession();
            webView.loadUrl("javascript:" + callbackName + "('" + userType + "," + userId + "," + session + "')");
        } else {
            toRegisterDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // After webready the back key does nothing; the page must send backApp or closewebview.
        if (isLoadFinish) {
            return;
        }
        finishActivity();
    }

    private void finishActivity() {
        // Calls the base back handling directly, bypassing the isLoadFinish check above.
        super.onBackPressed();
    }
    private void toRegisterDialog() {
        // The left button dismisses and leaves isLogin false; the right one sets isLogin and opens
        // RegisterActivity without dismissing, so onResume can answer the page when the user comes
        // back.
        final DialogView dialog = new DialogView(this, false);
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
                isLogin = true;
                Intent intent = new Intent(PracticeWebActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }
}
