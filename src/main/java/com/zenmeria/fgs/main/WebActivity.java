/*
 * Shows one web page in a WebView under a toolbar, and the launch extras decide which page that
 * is. setOnCreate copies the extras into fields. findView sets up the WebView through initWebView
 * and loads webUrl. setupToolBar uses the title, right-link and map fields to decide whether a
 * right-hand button appears. Play Store links and file downloads go to other apps through
 * ACTION_VIEW intents, and the back button may route to a scenic spot or AR game screen instead.
 * isPause is kept by onPause and onResume and read only by the audio focus listener.
 */
package com.zenmeria.fgs.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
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
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.util.WebInterceptUtil;
import com.zenmeria.fgs.visit.MapActivity;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;

public class WebActivity extends CommonActivity implements
		DownloadListener {

	private WebView webView;
	private String titleStr = "";
	private String webUrl = "";
	/**
	 * True between onPause and onResume; the audio focus listener uses it to tell a paused screen
	 * from a visible one.
	 */
	private boolean isPause = false;
	/**
	 * Intent extra keys for launching this screen; the toolbar's right button reuses WEB_TITLE and
	 * WEB_URL to start another instance of it.
	 */
	public final static String TO_ARGameActivity = "toARGameActivity";
	public final static String TOURTYPE = "tour_type";
	public final static String WEB_TYPE = "web_type";
	public final static String WEB_TITLE = "web_title";
	public final static String WEB_URL = "web_url";
	public final static String WEB_RIGHT_TITLE = "web_right_title";
	public final static String WEB_RIGHT_URL = "web_right_url";
	public final static String PANORAMA_TITLE = "panorama_title";
	public final static String PANORAMA_URL = "panorama_url";
	public final static String ISRIGHTICONTOMAPACTIVITY = "isRightIconToMapActivity";
	/**
	 * Target of the toolbar's right button; a non-empty value alone is enough to make that button
	 * appear.
	 */
	private String webRightTitle;
	private String webRightUrl;
	private boolean isBackARGameActivity;
	private boolean toScenicSpotIntroduceActivity;
	private boolean toARGameActivity;
	private boolean isRightIconToMapActivity;
	private int scenicId;
	/**
	 * Stays -1 when the intent has no game_type; the value 8 suppresses the map button in
	 * setupToolBar.
	 */
	private int gameType = -1;
	private AudioManager mAudioManager;
	public final static String TO_ScenicSpotIntroduceActivity = "toScenicSpotIntroduceActivity";

	@Override
	public void setOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		Utils.refreshLanguage(this);
		// Each missing boolean extra reads as false and each missing int as -1, so a bare intent
		// ends in the plain-page branch of the switch below.
		isBackARGameActivity = getIntent().getBooleanExtra("is_back_ar_game_activity",false);
		webRightUrl = getIntent().getStringExtra(WEB_RIGHT_URL);
		webRightTitle = getIntent().getStringExtra(WEB_RIGHT_TITLE);
		toScenicSpotIntroduceActivity = getIntent().getBooleanExtra(TO_ScenicSpotIntroduceActivity, false);
		toARGameActivity = getIntent().getBooleanExtra(TO_ARGameActivity, false);
		isRightIconToMapActivity = getIntent().getBooleanExtra(ISRIGHTICONTOMAPACTIVITY, false);
		scenicId = getIntent().getIntExtra("scenic_spot_id", -1);
		gameType = getIntent().getIntExtra("game_type", -1);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The tour type picks where the URL and title come from: 3 and 4 read their own keys and
		// blank the right-hand link, 3 also forces the map button and 4 turns it off, while any
		// other value, including -1, uses WEB_URL and WEB_TITLE and keeps the right-link extras
		// read above.
		switch (getIntent().getIntExtra(WebActivity.TOURTYPE, -1)){
			// nearby
			case 3:
				webUrl = getIntent().getStringExtra("nearby_url");
				titleStr = getIntent().getStringExtra("nearby_title");
				webRightUrl = "";
				webRightTitle = "";
				isRightIconToMapActivity = true;
				break;
			// panorama
			case 4:
				titleStr = getIntent().getStringExtra(WebActivity.PANORAMA_TITLE);
				webUrl = getIntent().getStringExtra(WebActivity.PANORAMA_URL);
				webRightUrl = "";
				webRightTitle = "";
				isRightIconToMapActivity = false;
				break;
			default:
				titleStr = getIntent().getStringExtra(WebActivity.WEB_TITLE);
				webUrl = getIntent().getStringExtra(WebActivity.WEB_URL);
				break;
		}
	}
	
	@Override
	public void setOnDestroy() {
		// Frees the WebView, then gives up audio focus held by the same listener instance that
		// requestAudioFocus registers.
		webView.destroy();
		mAudioManager.abandonAudioFocus(audioFocusChangeListener);
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void findView() {
		// initWebView has to run before loadUrl so that the client, JavaScript and storage
		// settings already apply to the first page.
		webView = findViewById(R.id.webView);
		// 初始化設定
		initWebView();
		// 載入網址
		if (webUrl != null) { 
			// Reached only when the chosen URL extra existed, since getStringExtra returns null
			// for a missing key; otherwise the WebView stays empty.
			Log.v("devlog",   "webUrl:" + webUrl);
			webView.loadUrl(webUrl);
		}  
		 
	}
 
	private void initWebView(){  
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			// Remote WebView debugging is turned on only on KitKat or later, and only when masking
			// the application flags with FLAG_DEBUGGABLE leaves a non-zero bit.
			if ( 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) ){
				WebView.setWebContentsDebuggingEnabled(true);
			} 

		}
		// JavaScript and DOM storage are enabled so script-driven pages can run and keep
		// localStorage data.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON); 
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());

		//MixContent Mode
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// On Lollipop and later, compatibility mode lets an HTTPS page load some plain-HTTP
			// sub-resources, such as images, that the strict default would block.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		webView.setWebViewClient(new WebViewClient() {  
            @Override  
            public void onReceivedSslError(WebView view, final SslErrorHandler mHandler,
								   SslError error) {  
				// Every SSL error holds the load behind a dialog; all three ways out cancel the
				// handler, and Cancel and the Back key also close the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
				builder.setMessage(getString(R.string.ssl_cert_fail));
				builder.setPositiveButton(getString(R.string.continue_proceed), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A failed certificate is never trusted: the load is cancelled and the screen stays.
						mHandler.cancel();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mHandler.cancel();
						WebActivity.this.finish();
					}
				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Acts on key release only, so one Back press is handled once; returning
						// true consumes it, while other keys return false and get the dialog's
						// default handling.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							mHandler.cancel();
							dialog.dismiss();
							WebActivity.this.finish();
							return true;
						}
						return false;
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
            }  
              
            public void onLoadResource(WebView view, String url) {  
                   super.onLoadResource(view, url);  
            }  

            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// The URL is checked by WebInterceptUtil only when the launch extra type equals
				// contect_type; a backApp func closes the activity, but the return below still
				// decides whether the WebView loads the URL.
				if(getIntent().getStringExtra("type")!=null && getIntent().getStringExtra("type").equals("contect_type")){
					if(WebInterceptUtil.isIntercept(url)){
						if(WebInterceptUtil.getValue("func").equals("backApp")){
							finish();
						}
					}
				}
                return WebActivity.this.shouldOverrideUrlLoading(view, url);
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
		// Downloads are routed to onDownloadStart below instead of being fetched by the WebView.
		webView.setDownloadListener(this);
	}
	
	@Override
	public boolean onOptionsMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void setupToolBar(Toolbar mToolbar, final TextView mTitle) {
		mToolbar.setNavigationIcon(R.drawable.btn_back_gold);
		mTitle.setText(titleStr);
		// The right button appears when a right-hand URL exists, or when the map flag is on and
		// the game type is not 8; for example, tour type 3 with game_type 8 shows no button, while
		// type 3 with the default -1 shows the map icon.
		if (!TextUtils.isEmpty(webRightUrl) || (isRightIconToMapActivity && gameType != 8)) {
			mToolbar.inflateMenu(R.menu.main_menu);
			mToolbar.getMenu().getItem(0).setIcon(R.drawable.btn_mapview);
			mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// The map flag takes precedence over webRightUrl. Otherwise a new instance
					// opens with only title and URL extras, so its tour type is -1 and setOnCreate
					// takes its default branch.
					if (isRightIconToMapActivity) {
						Intent itnMap = new Intent(WebActivity.this, MapActivity.class);
						startActivity(itnMap);
						return true;
					}

					Intent intent = new Intent(WebActivity.this, WebActivity.class);
					intent.putExtra(WebActivity.WEB_TITLE, webRightTitle);
					intent.putExtra(WebActivity.WEB_URL, webRightUrl);
					startActivity(intent);
					return true;
				}
			});
			setSupportActionBar(null);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Top padding comes from Utils.getStatusBarHeight and is applied only when the
				// menu was inflated.
				mToolbar.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
			}
		}
	}

	@Override
	public void setOnLeftActionBtnListener(View view) {
		onBackPressed();
	}
	
	@Override
	public void setRightActionBtn(MenuItem rightItem) {
		// The base class's right slot is kept blank and disabled; any right button comes from the
		// toolbar menu inflated in setupToolBar.
		rightItem.setIcon(R.drawable.btn_blank);
		rightItem.setEnabled(false);
	}
	
	private boolean shouldOverrideUrlLoading(WebView view, String url) {  
        // A null URL returns false, which lets the WebView carry on with its normal handling.
        if(url == null) return false;  
           
        // Play Store links leave the WebView: the URL goes to whatever app handles ACTION_VIEW for
        // it, and returning true stops the WebView loading it, while every other URL returns false
        // and loads in place.
        if(url.startsWith("https://play.google.com/store/")) {  
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);  
            return true;  
        }  
       
        return false;  
    }

	@Override
	public void onBackPressed() {
		// Routes are checked in a fixed order. The scenic-spot and AR-game routes each start their
		// screen, finish and return before the default back handling, so only the first flag that
		// is set takes effect.
		if (toScenicSpotIntroduceActivity) {
			Intent intent = new Intent(WebActivity.this, ScenicSpotIntroduceActivity.class);
			intent.putExtra("scenic_spot_id", scenicId);
			startActivity(intent);
			finish();
			return;
		}

		if (toARGameActivity) {
			Intent intent = new Intent(WebActivity.this, ARGameActivity.class);
			// All extras of this screen's launch intent are copied first, so the explicit puts
			// below overwrite any keys they share; CLEAR_TOP removes activities above an existing
			// ARGameActivity in the task instead of stacking another copy.
			intent.putExtras(getIntent());
			intent.putExtra("is_need_reload_data", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("call_from", ScenicSpotIntroduceActivity.class);
			intent.putExtra("scenic_spot_id", scenicId);
			startActivity(intent);
			finish();
			return;
		}

		// Unlike the two routes above, this one starts ARGameActivity and then still falls through
		// to super.onBackPressed.
		if (isBackARGameActivity) {
			Intent intent = new Intent(WebActivity.this, ARGameActivity.class);
			intent.putExtra("is_back_ar_game", true);
			intent.putExtra("is_need_reload_data", false);
			startActivity(intent);
		}

		super.onBackPressed();
	}
	
	
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used; the user agent, content disposition, MIME type and length are
		// ignored, and the system picks the app that opens the link.
		Uri uri = Uri.parse(url);  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        startActivity(intent); 
	}

    /**
     * Reacts only to a permanent focus loss that arrives while paused; transient losses, and any
     * loss while the screen is resumed, are ignored.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener(){

        @Override
        public void onAudioFocusChange(int focusChange) {
            // take focus back if it is lost while paused
            if(isPause && focusChange==AudioManager.AUDIOFOCUS_LOSS){
                requestAudioFocus();
            }
        }
    };
    private void requestAudioFocus(){
        // Asks for transient focus on the music stream and registers the same listener that
        // setOnDestroy later abandons.
        mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
}
