/*
 * Hosts a web game in a WebView with JavaScript and DOM storage turned on, loading the page from
 * the web_url extra. Every navigation passes through shouldOverrideUrlLoading. URLs that
 * WebInterceptUtil intercepts are never loaded, and among them only the back and close functions
 * end the game through finishGame. finishGame asks the server to add points and closes the screen
 * whichever way the request ends. Back first steps through the WebView's own history.
 */
package com.zenmeria.fgs.gamify;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.util.WebInterceptUtil;

/**
 * Web game (the ND blessing game, game type 6) opened with "web_title" and "web_url". When the
 * page calls the app back with func=backApp (or closewebview) the game is over: its points are
 * added and the score page follows.
 */
public class GameWebActivity extends CommonActivity {

    private WebView webView;
    private String titleStr;
    private String webUrl;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_webview);
        titleStr = getIntent().getStringExtra("web_title");
        webUrl = getIntent().getStringExtra("web_url");
    }

    @Override
    public void findView() {
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && WebInterceptUtil.isIntercept(url)) {
                    // getValue is given no URL, so it reads the func value of the URL that
                    // isIntercept has just checked; the two calls stay together in this order.
                    String func = WebInterceptUtil.getValue(WebInterceptUtil.FUNC);
                    if (WebInterceptUtil.BACK_APP.equals(func) || WebInterceptUtil.CLOSE_WEB_VIEW.equals(func)) {
                        finishGame();
                    }
                    // Intercepted URLs are consumed even when func has another value, so they
                    // never load in the page.
                    return true;
                }
                // All other URLs load inside this WebView rather than in an outside browser.
                return false;
            }
        });
        // Without web_url the view stays blank.
        if (webUrl != null) {
            webView.loadUrl(webUrl);
        }
    }

    /**
     * Adds the game's points; with points the score page opens, otherwise the screen just closes.
     */
    private void finishGame() {
        AddUserPointsCallBack callBack = new AddUserPointsCallBack();
        callBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                // When the game earned zero points, the score page is skipped.
                if (userPoints.getPoint() > 0) {
                    Utils.startActivityToScorePage(GameWebActivity.this, String.valueOf(userPoints.getPoint()),
                            getString(R.string.finish_game), ScorePageActivity.FROM_TYPE_GAME_WEB);
                }
                // On success the screen closes whether or not points were shown.
                finish();
            }

            @Override
            public void addFailed() {
                finish();
            }
        });
        // Requests points of type ND_BLESSING, passing the fixed arguments 1 and 0.
        Utils.addUserPoints(this, AddScoreType.ND_BLESSING, 1, 0, callBack);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(titleStr);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the game's page history before it leaves the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void setOnDestroy() {
        // Called from CommonActivity.onDestroy before super.onDestroy, so the WebView is released
        // during teardown.
        webView.destroy();
    }
}
