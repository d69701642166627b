/*
 * Shows the scenic spots whose title or name contains the search text passed in the intent. When
 * the screen opens, it reads a JSON list from the DETAIL_LIST_FILE cache. If that list has items,
 * it is filtered locally. Otherwise the spot list is fetched from the server with the stored user
 * id, session and language, written to the cache as JSON, and then filtered. The matches fill
 * mData, which backs the list adapter. Tapping a row opens that spot's introduction screen.
 */
package com.zenmeria.fgs.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.JsonFileUtil;
import com.zenmeria.fgs.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchDetailActivity extends CommonActivity {
    /**
     * Intent extra key for the text to search for; setOnCreate reads it once into searchTxtStr,
     * and every later filter uses that value.
     */
    public static final String SEARCH_TXT = "search_txt";
    private TextView searchTxt;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ScenicSpotsAdapter adapter;

    private List<ScenicSpotsListBean> mData;
    private PreferenceManager pm;
    private String searchTxtStr = "";
    /**
     * Cache file for the server's full spot list as JSON. Once a non-empty list is written, later
     * searches filter it and skip the network call.
     */
    public static final String DETAIL_LIST_FILE = "detail.txt";

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scenic_search_detail_activity);
        mData = new ArrayList<>();
        pm = PreferenceManager.getInstance(getApplicationContext());
        searchTxtStr = getIntent().getStringExtra(SEARCH_TXT);
    }

    @Override
    public void setOnDestroy() {
        mData.clear();
        mData = null;
    }

    @Override
    public void findView() {
        searchTxt = findViewById(R.id.searchTxt);

        // The search string resource is used as a format, with the search text filled into its
        // placeholder for the header.
        searchTxt.setText(String.format(getString(R.string.search), searchTxtStr));

        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.scenicSpotsList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ScenicSpotsAdapter();
        adapter.setOnItemClickListener(new ListItemClick<ScenicSpotsListBean>() {

            @Override
            public void onItemClick(View v, int position, ScenicSpotsListBean obj) {
                Intent intent = new Intent(SearchDetailActivity.this, ScenicSpotIntroduceActivity.class);
                intent.putExtra("is_to_main_activity", false);
                // Only the tapped spot's id is passed on; the intro screen loads its own details.
                intent.putExtra("scenic_spot_id", obj.getScenicId());
                MyApplication.gameSupportBeans = null;
                SearchDetailActivity.this.startActivity(intent);


            }
        });
        recyclerView.setAdapter(adapter);
        // Starts empty so nothing from an earlier load shows before getSearchData fills the list.
        mData.clear();

        getSearchData();

    }

    /**
     * Cache first: a non-null, non-empty cached list is filtered at once with no request. The
     * server is asked only when getCacheData returns null or an empty list.
     */
    private void getSearchData() {
        List<ScenicSpotsListBean> cacheData = getCacheData();
        if (cacheData != null && cacheData.size() > 0) {
            filterData(cacheData);
        } else {
            getData(pm.getLoginUserId(), pm.getLoginSession(), pm.getLang());
        }
    }

    /**
     * Rebuilds mData from scratch, keeping each spot whose title or name contains searchTxtStr.
     * The match is case-sensitive and keeps the input order: a search for "Lake" keeps a spot
     * titled "West Lake" but not one titled "west lake". Each spot is added at most once because
     * the branches are exclusive.
     */
    private void filterData(List<ScenicSpotsListBean> cacheData) {
        mData.clear();
        for (ScenicSpotsListBean obj : cacheData) {
            if (obj.getTitle().contains(searchTxtStr)) {
                mData.add(obj);
            } else if (obj.getName().contains(searchTxtStr)) {
                mData.add(obj);
            } else if (obj.getTitle().contains(searchTxtStr)) {
                mData.add(obj);
            }
        }
        adapter.setDataList(mData);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView toolbar_text) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        toolbar_text.setText(getString(R.string.search_detail_title));
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // A translucent colour as the icon, plus the disabled state, leaves the right toolbar
        // button blank and unclickable.
        item.setIcon(R.color.translucent);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        // Returning false leaves every menu selection unhandled by this screen.
        return false;
    }

    /**
     * Loads the spot list asynchronously; results arrive in the SessionCallback below.
     */
    private void getData(String pUserId, String pSession, String pLang) {
        ServiceFactory.getInstance().getSpotsListAPI().getListScenic(pUserId, pSession, "", pLang).enqueue(new SessionCallback<Result<List<ScenicSpotsListBean>>>(this) {
            @Override
            public void onSessionResponse(Call<Result<List<ScenicSpotsListBean>>> call, Response<Result<List<ScenicSpotsListBean>>> response) {
                // Drops the response once isStop() reports the screen stopped, so no list or file
                // work happens after the user has left.
                if (SearchDetailActivity.this.isStop()) return;

                Result<List<ScenicSpotsListBean>> result = response.body();
                if (result == null) return;

                // Only error code 0 with a non-empty list is cached and shown. An error code or an
                // empty list writes nothing and leaves the list empty, so the next visit asks the
                // server again.
                if (result.getErrorCode() == 0 && result.getResult().size() > 0) {
                    Gson gson = new Gson();
                    // The whole list is stored, not just the matches, so a later search for
                    // different text can be served from the cache.
                    String resultStr = gson.toJson(result.getResult());
                    JsonFileUtil.saveSearchData(SearchDetailActivity.this, resultStr, DETAIL_LIST_FILE);
                    filterData(result.getResult());
                }

            }

            @Override
            public void onSessionFailure(Call<Result<List<ScenicSpotsListBean>>> call, Throwable t) {
                // A failed request only logs and toasts a generic error; the list stays empty and
                // nothing is cached.
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), SearchDetailActivity.this);
            }
        });

    }

    /**
     * Returns null for a null or empty file result, which getSearchData treats as having no cache.
     * Otherwise the JSON is parsed through a TypeToken, because Gson needs the generic element
     * type to build ScenicSpotsListBean items.
     */
    private List<ScenicSpotsListBean> getCacheData() {
        String resultStr = JsonFileUtil.getSearchData(this, DETAIL_LIST_FILE);
        if (resultStr != null && resultStr.length() > 0) {
            Gson gson = new Gson();
            ArrayList<ScenicSpotsListBean> arrayList = gson.fromJson(resultStr, new TypeToken<ArrayList<ScenicSpotsListBean>>() {
            }.getType());
            return arrayList;
        } else {
            return null;
        }
    }
}
