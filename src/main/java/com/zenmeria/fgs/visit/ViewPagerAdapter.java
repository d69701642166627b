/*
 * Pages a fixed list of ready-made views. Each page adds the view at its index to the container
 * and removal detaches it again. A null or empty list yields zero pages.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	// 界面列表
	private List<View> listView;

	public ViewPagerAdapter(List<View> listViews) {
		this.listView = listViews;
	}

	@Override
	public int getCount() {
		return listView != null && !listView.isEmpty()?listView.size():0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = listView.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
