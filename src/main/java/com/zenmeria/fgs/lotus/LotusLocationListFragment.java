/*
 * Two-level list of places and their series. The group list is fetched from getFlowerScenicList in
 * initData, and again in onSelected while it is still empty. Each group is given an empty child
 * list, so group i and childList index i stay in step. A group's series are fetched from
 * getSeriesList only when that group is clicked while its child list is still empty. The results
 * are written into the shared lists and the adapter is notified. Tapping a series opens
 * LotusThreeNiceActivity with the series id and name. Every callback checks isAdded() before it
 * touches the UI.
 */
package com.zenmeria.fgs.lotus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.base.BaseLazyFragment;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LotusLocationListFragment extends BaseLazyFragment {

    private final String TAG = "LotusLocationListFragment";
    private ExpandableListView expandableListView;
    private LotusExpandableListAdapter adapter;
    private List<LotusLocationGroupBean> groupList;
    /**
     * Parallel to groupList: entry i holds the series of group i, and stays empty until that group
     * is loaded.
     */
    private List<List<LotusLocationListBean>> childList;
    private PreferenceManager pm;
    private String userId, session, lang;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childList = new ArrayList<>();
        groupList = new ArrayList<>();
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    protected View initView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lotus_location_list_activity, container, false);
    }

    @Override
    protected void initView(View view) {
        expandableListView = view.findViewById(R.id.lotus_location_list);
        // The adapter gets these same list objects. That is why the callbacks below can change
        // them in place and then just call notify.
        adapter = new LotusExpandableListAdapter(getActivity(), groupList, childList);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int group, int child, long l) {
                Intent intent = new Intent(getActivity(), LotusThreeNiceActivity.class);
                intent.putExtra(LotusThreeNiceActivity.SERIES_ID, childList.get(group).get(child).getSeriesId());
                intent.putExtra(LotusThreeNiceActivity.SERIES_NAME, childList.get(group).get(child).getSeriesName());
                startActivity(intent);
                // Returning false leaves the event unconsumed, so the list still runs its default
                // child-click handling.
                return false;
            }
        });
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                // children are loaded lazily on first expand
                if (childList.get(position).size() <= 0) {
                    // The user id, session and language come from the fields set in initData or
                    // onSelected. If a fetch returns no series, the list stays empty, so the next
                    // click on that group asks again.
                    loadChildData(userId, session, groupList.get(position).getScenicId(), lang, position);
                }
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });
        expandableListView.setAdapter(adapter);
        // Both lists start empty here. Any earlier contents are dropped before the first fetch
        // fills them.
        childList.clear();
        groupList.clear();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void initData() {
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
        loadGroupData(userId, session, lang);
    }

    private void loadGroupData(String userId, String session, String lang) {
        ServiceFactory.getInstance().getLotusApiService().getFlowerScenicList(userId, session, lang).enqueue(new SessionCallback<Result<List<LotusLocationGroupBean>>>(getActivity()) {
            @Override
            public void onSessionResponse(Call<Result<List<LotusLocationGroupBean>>> call, Response<Result<List<LotusLocationGroupBean>>> response) {
                if (!isAdded()) {
                    return;
                }
                Result<List<LotusLocationGroupBean>> result = response.body();
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    // An empty result leaves both lists and the adapter unchanged, so onSelected
                    // will try the fetch again later.
                    if (result.getResult().size() > 0) {
                        groupList.clear();
                        groupList.addAll(result.getResult());
                        // Adds one empty child list for each group. This keeps the indices that
                        // the click handlers and loadChildData use lined up.
                        for (LotusLocationGroupBean bean : groupList) {
                            List<LotusLocationListBean> childs = new ArrayList<LotusLocationListBean>();
                            childList.add(childs);
                        }
                        if (adapter != null) {
                            adapter.setDataList(groupList, childList);
                        }
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                }

            }

            @Override
            public void onSessionFailure(Call<Result<List<LotusLocationGroupBean>>> call, Throwable t) {
                t.printStackTrace();
                if (!isAdded()) {
                    return;
                }
                Utils.Toast(getString(R.string.normal_error), getActivity());
            }
        });

    }

    private void loadChildData(String userId, String session, int scenicId, String lang, final int position) {
        ServiceFactory.getInstance().getLotusApiService().getSeriesList(userId, session, scenicId, lang).enqueue(new SessionCallback<Result<List<LotusLocationListBean>>>(getActivity()) {
            @Override
            public void onSessionResponse(Call<Result<List<LotusLocationListBean>>> call, Response<Result<List<LotusLocationListBean>>> response) {
                if (!isAdded()) {
                    return;
                }
                Result<List<LotusLocationListBean>> result = response.body();
                if (result == null) {
                    return;
                }
                if (result.getErrorCode() == 0) {
                    if (result.getResult().size() > 0) {
                        // Replaces only the series of the clicked group. The position is captured
                        // when the request is made.
                        childList.get(position).clear();
                        childList.get(position).addAll(result.getResult());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<LotusLocationListBean>>> call, Throwable t) {
                t.printStackTrace();
                if (!isAdded()) {
                    return;
                }
                Utils.Toast(getString(R.string.normal_error), getActivity());
            }
        });

    }

    @Override
    public void onSelected() {
        // A reload happens only while the fragment is attached and no groups are held yet. A
        // non-empty group list is never fetched again here.
        if (isAdded()) {
            if (groupList == null) {
                return;
            }
            if (groupList.size() <= 0) {
                userId = pm.getLoginUserId();
                session = pm.getLoginSession();
                lang = pm.getLang();
                loadGroupData(userId, session, lang);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears both lists and then sets them to null.
        childList.clear();
        childList = null;
        groupList.clear();
        groupList = null;
        super.onDestroy();
    }
}
