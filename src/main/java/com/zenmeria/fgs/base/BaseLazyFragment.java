/*
 * Base for tab pages that defers initData until the page both has a view and is visible, and runs
 * it once per view. onCreateView and onViewCreated hand off to the two initView methods, then to
 * lazyLoad. setUserVisibleHint and onHiddenChanged call lazyLoad again when the page becomes
 * visible. It also owns one loading dialog that subclasses show and hide, and that is dismissed
 * with the view.
 */
package com.zenmeria.fgs.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenmeria.fgs.widget.LoadingDialog;

/**
 * Fragment that builds its view with initView and loads its data once, the first time it is
 * shown. Hosts call onSelected when the user comes back to it.
 */
public abstract class BaseLazyFragment extends Fragment {

    /**
     * Set in onAttach; null before the fragment is attached.
     */
    protected Context mContext;
    /**
     * Reset in onViewCreated, so each new view, such as one rebuilt after a return from the back
     * stack, loads once more.
     */
    private boolean isDataLoaded;
    private LoadingDialog loadingDialog;

    protected abstract View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    protected abstract void initView(View view);

    protected abstract void initData();

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /**
     * Called by the host when this page is selected again.
     */
    public void onSelected() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isDataLoaded = false;
        initView(view);
        // Runs after initView, so initData can use the views it set up.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A ViewPager may call this before the view exists; visibilityChanged then does nothing,
        // and onViewCreated loads instead.
        visibilityChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibilityChanged(!hidden);
    }

    private void visibilityChanged(boolean visible) {
        if (getView() == null) {
            return;
        }
        if (visible) {
            lazyLoad();
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Loads once the view exists and the fragment is on screen (a ViewPager page not yet shown
     * waits).
     */
    private void lazyLoad() {
        // A ViewPager page whose hint is false, or a page hidden by a transaction, waits until it
        // becomes visible.
        if (!isDataLoaded && getView() != null && getUserVisibleHint() && !isHidden()) {
            isDataLoaded = true;
            initData();
        }
    }

    public void showProgress(Context context) {
        if (context == null) {
            return;
        }
        // One dialog per fragment, built on first use with the first context passed in.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        // Calls made while the dialog is showing do nothing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so the dialog does not outlive it.
        dismissProgress();
        super.onDestroyView();
    }
}
