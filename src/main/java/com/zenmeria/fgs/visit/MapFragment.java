/*
 * Shows one map page: a scenic spot's image, name and description. Tapping the page opens
 * ScenicSpotIntroduceActivity for that spot. The values are stored in the fragment's arguments
 * Bundle: the four-argument constructor writes them and onCreate reads them back. This way a copy
 * recreated through the empty constructor gets the same values.
 */
package com.zenmeria.fgs.visit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.facebook.drawee.view.SimpleDraweeView;

public class MapFragment extends Fragment {
	private SimpleDraweeView mapImg;
	private TextView scenicSpotsName, scenicSpotsExplain;
	private LinearLayout fragmentLayout;
	private ImagePresenter imagePresenter;
	private String mapImgStr, mapTitle, mapContent;
	/**
	 * Spot id, sent as scenic_spot_id when the page is tapped.
	 */
	private int id;

	/**
	 * The system recreates a fragment from saved state with this constructor; the values come
	 * back from the arguments in onCreate.
	 */
	public MapFragment() {
	}

	public MapFragment(int id, String mapImgStr, String mapTitle, String mapContent) {
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putString("mapImgStr", mapImgStr);
		args.putString("mapTitle", mapTitle);
		args.putString("mapContent", mapContent);
		setArguments(args);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments to be set: a fragment made with the empty constructor and never given
		// arguments has none, and these reads throw.
		this.id = getArguments().getInt("id");
		this.mapImgStr = getArguments().getString("mapImgStr");
		this.mapTitle = getArguments().getString("mapTitle");
		this.mapContent = getArguments().getString("mapContent");

		imagePresenter = new FrescoImagePresenter();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.scenic_map_fragment, container, false);
		initView(v);
		initData();
		return v;
	}

	private void initView(View v) {
		mapImg = v.findViewById(R.id.mapImg);
		scenicSpotsName = v.findViewById(R.id.scenicSpotsName);
		scenicSpotsExplain = v.findViewById(R.id.scenicSpotsExplain);
		fragmentLayout = v.findViewById(R.id.fragmentLayout);
	}

	private void initData() {
		imagePresenter.onPresentImage(mapImg, Uri.parse(mapImgStr));
		scenicSpotsName.setText(mapTitle);
		scenicSpotsExplain.setText(mapContent);

		fragmentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ScenicSpotIntroduceActivity.class);
				intent.putExtra("scenic_spot_id", id);
				// Visits opened from the map send is_to_main_activity as false.
				intent.putExtra("is_to_main_activity", false);
				// Sets the static isFromMapActivity flag on MyApplication before starting the
				// activity. Nothing here resets it.
				MyApplication.isFromMapActivity = true;
				startActivity(intent);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
