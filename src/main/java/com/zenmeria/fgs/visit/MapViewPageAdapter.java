/*
 * Serves a list of fragments to a ViewPager, one page per fragment, in the order they were added.
 */
package com.zenmeria.fgs.visit;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapViewPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> mPageFragment;
	private onItemClickListener listener;

	public MapViewPageAdapter(FragmentManager fm) {
		super(fm);
		mPageFragment = new ArrayList<>();
	}

	@Override
	public Fragment getItem(int position) {
		return mPageFragment.get(position);
	}

	@Override
	public int getCount() {
		return mPageFragment.size();
	}

	/**
	 * MapActivity adds every fragment before calling setAdapter. The adapter never calls
	 * notifyDataSetChanged, so fragments added afterwards are not announced to the pager.
	 */
	public void addPageFragment(Fragment fragment){
		mPageFragment.add(fragment);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public void addItemClickListener( onItemClickListener listener){
		this.listener = listener;
	}

	public interface onItemClickListener {
		void onClick(int position);
	}
}
