/*
 * Stand-in for BaseIndicaorBanner of the library FlycoBanner (com.flyco.banner:FlycoBanner_Lib),
 * which no repository serves, with only what its one subclass, homepage.HomeImageBanner, uses:
 * the items of `list`, whose page views onCreateItemView makes, and the bar and indicator
 * choices, which it only records (it draws neither).
 */
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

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

    public BaseIndicaorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The page view for list.get(position).
     */
    public abstract View onCreateItemView(int position);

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
