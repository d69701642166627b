/*
 * Search entry screen that keeps up to CACHE_MAX_SIZE recent queries, newest first, in mData. It
 * shows them in a list and stores them through JsonFileUtil as a JSON object whose LIST_KEY array
 * holds the strings. findView loads the saved history before setting the clear row's visibility.
 * Pressing search records a non-empty query and opens SearchDetailActivity with it. Tapping a
 * history row only copies it into the edit box, and clear empties the history and saves it.
 */
package com.zenmeria.fgs.visit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.util.JsonFileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchScenicSpots extends CommonActivity implements View.OnClickListener {
    private EditText searchEdt;
    private TextView searchBtn;

    private LinearLayoutManager layoutManager;
    private RecyclerView searchList;
    private SearchAdapter adapter;
    private List<String> mData;
    private TextView clear;
    /**
     * History file; saveData writes it and getData reads it back.
     */
    private final String FILE_NAME = "search.txt";
    private final String LIST_KEY = "list";
    private LinearLayout clearLayout;
    /**
     * Upper bound on stored queries; both adding and loading trim the list to this size by
     * dropping entries from the end.
     */
    public static final int CACHE_MAX_SIZE = 5;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scenic_search_activity);
        mData = new ArrayList<>();
    }

    @Override
    public void setOnDestroy() {
        mData.clear();
        mData = null;
    }

    @Override
    public void findView() {
        searchEdt = findViewById(R.id.searchEdt);
        searchBtn = findViewById(R.id.searchBtn);
        clear = findViewById(R.id.clear);
        searchList = findViewById(R.id.searchList);
        clearLayout = findViewById(R.id.clearLayout);


        searchBtn.setOnClickListener(this);
        clear.setOnClickListener(this);


        layoutManager = new LinearLayoutManager(this);
        searchList = findViewById(R.id.searchList);
        searchList.setLayoutManager(layoutManager);
        searchList.setItemAnimator(new DefaultItemAnimator());
        adapter = new SearchAdapter();
        adapter.setOnItemClickListener(new ListItemClick<String>() {

            @Override
            public void onItemClick(View v, int position, String obj) {
                // Only fills the edit box; the user still presses search to run the query.
                searchEdt.setText(obj);
            }
        });
        searchList.setAdapter(adapter);
        mData.clear();

        getData();
        isShowRecordLayout();
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView toolbar_text) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        toolbar_text.setText(getString(R.string.search_title));
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                String search = searchEdt.getText().toString();
                // Only the exact empty string is rejected; a query of spaces is still recorded and
                // searched.
                if (search.equals("")) {
                    return;
                }
                // The query is recorded and the clear row updated before the detail screen starts,
                // so the history is current when the user comes back.
                notifyData(search);
                isShowRecordLayout();
                Intent intent = new Intent(SearchScenicSpots.this, SearchDetailActivity.class);
                intent.putExtra(SearchDetailActivity.SEARCH_TXT, search);
                startActivity(intent);

                break;
            case R.id.clear:
                // Saving the emptied list writes an empty array, so the next load also starts with
                // no history.
                mData.clear();
                saveData();
                isShowRecordLayout();

                break;
        }
    }

    /**
     * A query already in the history is neither moved nor duplicated: with history [b, a],
     * searching "a" keeps [b, a] and writes nothing. A new query goes to index 0. With five
     * entries stored, adding a sixth drops the last one and then saves. The adapter is refreshed
     * in both cases.
     */
    private void notifyData(String search) {
        boolean isNew = true;
        for (String date : mData) {
            if (date.equals(search)) {
                isNew = false;
            }
        }
        if (isNew) {
            mData.add(0, search);
            while (mData.size() > CACHE_MAX_SIZE) {
                mData.remove(mData.size() - 1);
            }
            saveData();
        }
        adapter.setDataList(mData);
    }

    /**
     * The clear row is visible only while there is at least one stored query.
     */
    private void isShowRecordLayout() {
        if (mData.size() > 0) {
            clearLayout.setVisibility(View.VISIBLE);
        } else {
            clearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The whole current list is serialized each time. If the put fails, the error is only logged
     * and the object is saved without the list.
     */
    private void saveData() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        for (String data : mData) {
            jsonArray.put(data);
        }
        try {
            jsonObject.put(LIST_KEY, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonFileUtil.saveNetInfo(this, jsonObject, FILE_NAME);

    }

    /**
     * A missing or empty file leaves mData as findView cleared it. Malformed JSON or a missing
     * LIST_KEY array is logged, and the history stays empty. Loaded entries are trimmed to
     * CACHE_MAX_SIZE in case the file holds more.
     */
    private void getData() {
        String data = JsonFileUtil.getNetInfo(this, FILE_NAME);
        if (data != null && data.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray(LIST_KEY);
                mData.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    mData.add(jsonArray.getString(i));
                }
                while (mData.size() > CACHE_MAX_SIZE) {
                    mData.remove(mData.size() - 1);
                }
                adapter.setDataList(mData);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
}
