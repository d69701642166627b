package com.zenmeria.fgs.homepage;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import me.everything.android.ui.overscroll.adapters.IOverScrollDecoratorAdapter;

/**
 * Lets the vertical over-scroll bounce effect work on a NestedScrollView: it bounces at the top
 * when the view cannot scroll up, and at the bottom when it cannot scroll down.
 */
public class NestedScrollViewOverScrollDecorAdapter implements IOverScrollDecoratorAdapter {

    private final NestedScrollView mView;

    public NestedScrollViewOverScrollDecorAdapter(NestedScrollView view) {
        mView = view;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public boolean isInAbsoluteStart() {
        // -1 checks upward. At the top, a pull down bounces.
        return !mView.canScrollVertically(-1);
    }

    @Override
    public boolean isInAbsoluteEnd() {
        // +1 checks downward. Content shorter than the view is at both ends at once.
        return !mView.canScrollVertically(1);
    }
}
