/*
 * Shows a list of news items fetched from the server in a RecyclerView with an attached header
 * view. The fragment creates an empty list in onCreate and hands that same list to
 * NewsRecyclerViewAdapter in initView, so each later load refills it in place and only notifies
 * the adapter. initData reads the user id, session and language from PreferenceManager and starts
 * a load. onSelected repeats the load with those stored values, so initData must have run before
 * it for real values to be sent. The hosting activity must implement
 * OnListFragmentInteractionListener, and item taps reach it through the adapter.
 */
package com.zenmeria.fgs.homepage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.News;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * {@link NewsFragment.OnListFragmentInteractionListener} interface.
 */
public class NewsFragment extends BaseLazyFragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Page index and size sent with every request. Both are constants, so every load asks for page
     * 0 with a limit of 20 and replaces the list rather than appending to it.
     */
    private final int pageNum = 0;
    private final int pageLimit = 20;
    private int mColumnCount = 1;
    /**
     * Shared with the adapter by reference. Replacing this object instead of mutating it would
     * leave the adapter showing the old list.
     */
    private List<News> list;
    private LinearLayout backLayout;
    private NewsRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerViewHeader recyclerViewHeader;
    private OnListFragmentInteractionListener mListener;
    private OnBackListener listener;
    private PreferenceManager pm;
    private String userId;
    private String session;
    private String lang;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsFragment() {
    }

    @SuppressWarnings("unused")
    public static NewsFragment newInstance(int columnCount) {
        // The column count goes into the argument bundle so that it survives the system recreating
        // the fragment through the empty constructor, and onCreate reads it back.
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the default column count of 1 is kept.
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Created here rather than later because initView passes this list to the adapter, and
        // onCreate runs before the view is created.
        list = new ArrayList<>();
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    protected void initView(View view) {
        recyclerViewHeader = view.findViewById(R.id.recyclerViewHeader);
        recyclerView = view.findViewById(R.id.list);
        // Set the adapter
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the list does not dispatch nested scroll events to a
        // scrolling parent; setHasFixedSize tells RecyclerView that content changes do not resize
        // the view itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHeader.attachTo(recyclerView);
        adapter = new NewsRecyclerViewAdapter(list, mListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Stored in fields so that onSelected can reload without reading preferences again.
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
        loadData(userId, session, lang, pageNum, pageLimit);
    }

    private void loadData(String userId, String session, String lang, int pageNum, int pageLimit) {
        // The request runs asynchronously, and its result arrives through the SessionCallback
        // overrides below.
        Call<Result<List<News>>> call = ServiceFactory.getInstance().getLandingIntroduceAPI().getLandingInformation(userId, session, lang, pageNum, pageLimit);
        SessionCallback<Result<List<News>>> callback = new SessionCallback<Result<List<News>>>(getActivity()) {
            @Override
            public void onSessionResponse(Call<Result<List<News>>> call, Response<Result<List<News>>> response) {
                // The response can arrive after the fragment has been detached, and getString and
                // getActivity below need an attached fragment.
                if (!isAdded()) {
                    return;
                }
                Result<List<News>> result = response.body();
                // A missing body is ignored silently, leaving the current items on screen.
                if (result == null) {
                    return;
                }

                // Any non-zero error code shows a generic error toast and keeps the old items.
                if (result.getErrorCode() != 0) {
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                    return;
                }

                // An empty result leaves the previous items visible instead of clearing them. A
                // non-empty result replaces the whole list, so 20 old items and 5 new ones leave
                // 5.
                if(result.getResult().size() > 0) {
                    list.clear();
                    list.addAll(result.getResult());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<News>>> call, Throwable t) {
                // The trace is printed before the isAdded check, so failures are logged even after
                // detach.
                t.printStackTrace();
                if (!isAdded()) {
                    return;
                }

                Utils.Toast(getString(R.string.normal_error), getActivity());
            }
        };

        call.enqueue(callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity lacking the interface makes attaching throw, so the fragment cannot be
        // shown without it.
        if (getActivity() instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) getActivity();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only this field; the adapter keeps the reference it was given in initView.
        mListener = null;
    }

    /**
     * Visibility changes trigger no work here; loading happens in initData and onSelected.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onSelected() {
        // Uses the values cached by initData, which are still null if initData has not run yet.
        loadData(userId, session, lang, pageNum, pageLimit);
    }

    public void addBackToMainListener(OnBackListener listener) {
        this.listener = listener;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(News item);
    }

    public interface OnBackListener {
        void onBackListener();
    }
}
