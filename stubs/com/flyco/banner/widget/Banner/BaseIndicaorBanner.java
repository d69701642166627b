/*
 * Stand-in for BaseIndicaorBanner of the library FlycoBanner (com.flyco.banner:FlycoBanner_Lib),
 * which no repository serves. Written from its one subclass, homepage.HomeImageBanner: a banner
 * that pages through the views onCreateItemView makes for the items of `list`. It draws no page
 * bar and no indicator; setBarShowWhenLast and setIndicatorShow only record the choice.
 */
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIndicaorBanner<E, T extends BaseIndicaorBanner<E, T>> extends RelativeLayout {

    protected Context context;

    /**
     * The items shown, one page each.
     */
    protected List<E> list = new ArrayList<>();

    protected boolean barShowWhenLast = true;

    protected boolean indicatorShow = true;

    private final ViewPager viewPager;

    public BaseIndicaorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The page view for list.get(position).
     */
    public abstract View onCreateItemView(int position);

    /**
     * Shows these items, starting at the first.
     */
    @SuppressWarnings("unchecked")
    public T setSource(List<E> source) {
        list = source == null ? new ArrayList<E>() : source;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = onCreateItemView(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setBarShowWhenLast(boolean barShowWhenLast) {
        this.barShowWhenLast = barShowWhenLast;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorShow(boolean indicatorShow) {
        this.indicatorShow = indicatorShow;
        return (T) this;
    }
}
