package com.zenmeria.fgs.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in the order they were added.
 */
public class MainPageAdapter extends FragmentPagerAdapter {
    /**
     * Pages stay in this list, so every added fragment is held for as long as the adapter lives.
     */
    private List<Fragment> mPageFragment;

    public MainPageAdapter(FragmentManager fm) {
        super(fm);
        mPageFragment = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        // A position beyond the pages added throws IndexOutOfBoundsException.
        return mPageFragment.get(position);
    }

    @Override
    public int getCount() {
        return mPageFragment.size();
    }

    /**
     * Pages must be added before the adapter is set on its ViewPager.
     */
    public void addPageFragment(Fragment fragment) {
        mPageFragment.add(fragment);
    }
}
