/*
 * Shows a map of scenic areas. Once the views are found, it fetches the map list for the logged-in
 * user and builds a pager with one MapFragment per area. The background map image is taken from
 * the first entry, and the pin image follows whichever page is selected. The page listener reads
 * mData by the page position, which works because the fragments are added in the same order. Back
 * returns to ScenicSpotIntroduceActivity when the launching intent asked for that.
 */
package com.zenmeria.fgs.visit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MapActivity extends CommonActivity {
	private SimpleDraweeView mapBg, mapPin;
	private ViewPager mapViewPager;
	private MapViewPageAdapter pageAdapter;
	private PreferenceManager pm;
	private ImagePresenter imagePresenter;
	private List<MapBean> mData;
	/**
	 * Screen width in pixels, read once at creation and used to size the pager in findView.
	 */
	private int screenWidth;
	private boolean fromScenicSpotIntroduceActivity;

	@Override
	public void setOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.scenic_map_activity);
		mData = new ArrayList<>();
		pm = PreferenceManager.getInstance(getApplicationContext());
		imagePresenter = new FrescoImagePresenter();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		fromScenicSpotIntroduceActivity = getIntent().getBooleanExtra("fromScenicSpotIntroduceActivity", false);
	}

	@Override
	public void setOnDestroy() {
		// mData becomes null here, so nothing may use it after destroy; the network callback
		// returns early when isStop() reports true.
		mData.clear();
		mData = null;
	}

	@Override
	public void findView() {
		mapBg = findViewById(R.id.mapBg);
		mapPin = findViewById(R.id.mapPin);
		mapViewPager = findViewById(R.id.mapViewPager);
		// The pager width is set to screenWidth minus the value that Utils.dp2px returns for 50.
		// This happens before any data is loaded.
		mapViewPager.getLayoutParams().width = screenWidth - Utils.dp2px(this, 50);
		loadData(pm.getLoginUserId(),pm.getLoginSession(),pm.getLang());
	}

	/**
	 * Precondition: mData must not be empty, because mData.get(0) is read below. loadData calls
	 * this only for a non-empty result, and each call builds a new adapter and a new listener.
	 */
	private void setupPage() {
		pageAdapter = new MapViewPageAdapter(getSupportFragmentManager());
		for (MapBean data : mData){
			MapFragment mapFragment = new MapFragment(data.getScenicId(),data.getMapScenicImage(),data.getTitle(),data.getDescription());
			pageAdapter.addPageFragment(mapFragment);
		}

		mapViewPager.setAdapter(pageAdapter);
		mapViewPager.setCurrentItem(0);
		imagePresenter.onPresentImage(mapBg, Uri.parse(mData.get(0).getMapImage()));
		// The first page is shown without a page change, so its pin is set here.
		imagePresenter.onPresentImage(mapPin, Uri.parse(mData.get(0).getMapPinImage()));
		mapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The pin image follows the page; setupPage sets the first page's pin.
				imagePresenter.onPresentImage(mapPin, Uri.parse(mData.get(position).getMapPinImage()));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public boolean onOptionsMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void setupToolBar(Toolbar mToolbar, TextView mTitle) {
		mToolbar.setNavigationIcon(R.drawable.btn_close_gold);
		mTitle.setText(getString(R.string.map_title));
	}

	@Override
	public void setOnLeftActionBtnListener(View mActionBack) {
		onBackPressed();
	}

	@Override
	public void setRightActionBtn(MenuItem rightActionBtn) {
		rightActionBtn.setIcon(R.drawable.btn_blank);
		rightActionBtn.setEnabled(false);
	}

	private void loadData(String id,String token,String lang){
		Call<Result<List<MapBean>>> call = ServiceFactory.getInstance().getSpotsListAPI().getListScenicMap(id, token, lang);

		call.enqueue(new SessionCallback<Result<List<MapBean>>>(this) {
			@Override
			public void onSessionResponse(Call<Result<List<MapBean>>> call, Response<Result<List<MapBean>>> response) {
				// If the activity has stopped, the reply is ignored, so no views of a closed
				// screen are touched.
				if(isStop()) return;
				Result<List<MapBean>> body = response.body();
				if (body == null) {
					return;
				}
				if (body.getErrorCode() == 0) {//success
					List<MapBean> result = body.getResult();
					// An empty list leaves the screen with no pages and shows no message.
					if(result.size() > 0){
						mData.clear();
						mData.addAll(result);
						setupPage();
                    }
				}else{
					Utils.Toast(MapActivity.this.getString(R.string.normal_error), MapActivity.this);
				}
			}

			@Override
			public void onSessionFailure(Call<Result<List<MapBean>>> call, Throwable t) {
				t.printStackTrace();
				Utils.Toast(MapActivity.this.getString(R.string.normal_error), MapActivity.this);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When launched from ScenicSpotIntroduceActivity, Back starts that screen again with all
		// the extras this one received, including this flag, and then closes this screen.
		if (fromScenicSpotIntroduceActivity) {
			Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
