/*
 * Lists every punch card of the logged-in user in a vertical list. onCreate prepares the backing
 * list and the preferences. onCreateView inflates the layout, sets up the adapter and then starts
 * loadData, whose response replaces the list contents. Tapping a row opens CollectFootMarkActivity
 * for that card's id.
 */
package com.zenmeria.fgs.punchCard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FootPrintStampFragment extends Fragment{

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private FootStampAdapter adapter;
    private List<FootStampBean> mData;
    private PreferenceManager pm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = new ArrayList<>();
        // Requires an attached activity; the preference instance is taken from its application
        // context.
        pm = PreferenceManager.getInstance(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.foot_stamp_fragment, container, false);
        initView(view);
        // The request starts after initView so the adapter exists when the response arrives.
        loadData(pm.getLoginUserId(),pm.getLoginSession(),pm.getLang());
        return view;
    }

    private void initView(View view) {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.main_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FootStampAdapter(getActivity());
        adapter.setOnItemClickListener(new ItemClick() {
            @Override
            public void onItemClick(View view, int position, FootStampBean model) {
                Intent intent = new Intent(getActivity(), CollectFootMarkActivity.class);
                // The row's card id becomes the PUNCH_CARD_ID extra that CollectFootMarkActivity
                // reads in setOnCreate.
                intent.putExtra(CollectFootMarkActivity.PUNCH_CARD_ID, model.getId());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        mData.clear();
    }

    @Override
    public void onDestroy() {
        // After setDataList the adapter holds this same list object, so clearing it here empties
        // the adapter's rows too.
        mData.clear();
        mData = null;
        super.onDestroy();
    }

    /**
     * 获取用户所有集印卡
     */
    private void loadData(String userId,String loginSession, String lang) {
        // Error code 0 with a non-empty list replaces mData and hands it to the adapter; an empty
        // list keeps the old rows, a null body is ignored, and other codes show a toast.
        ServiceFactory.getInstance().getStampAPIService().getUserPunchCardList(userId,loginSession, lang).enqueue(new SessionCallback<Result<List<FootStampBean>>>(getActivity()) {
            @Override
            public void onSessionResponse(Call<Result<List<FootStampBean>>> call, Response<Result<List<FootStampBean>>> response) {
                // getString needs an attached fragment, so responses arriving after detachment are
                // dropped.
                if (!isAdded()) {
                    return;
                }
                Result<List<FootStampBean>> object = response.body();
                if (object == null) {
                    return;
                }
                if(object.getErrorCode() ==0) {
                    if (object.getResult().size() > 0) {
                        mData.clear();
                        mData.addAll(object.getResult());
                        if(adapter!=null) {
                            adapter.setDataList(mData);
                        }
                    }
                }else{
                    Utils.Toast(getString(R.string.normal_error), getActivity());
                }
            }

            @Override
            public void onSessionFailure(Call<Result<List<FootStampBean>>> call, Throwable t) {
                // The stack trace is printed even when detached; only the toast depends on
                // isAdded().
                t.printStackTrace();
                if (!isAdded()) {
                    return;
                }
                Utils.Toast(getString(R.string.normal_error), getActivity());
            }
        });
    }
}
