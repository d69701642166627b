/*
 * Binds a list of strings to rows inflated from scenic_search_item, with each string shown in the
 * holder's searchRecord view. A tap on a row calls the registered ListItemClick with the row view,
 * its current layout position and the string. setDataList swaps the list and redraws every row,
 * and an empty or null list shows no rows.
 */
package com.zenmeria.fgs.visit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.main.ListItemClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history rows; a tap hands the text back to the screen.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {
    private List<String> dataList;
    private ListItemClick<String> mItemClick;

    public SearchAdapter() {
        super();
        // Starts empty, so the row count is 0 before any data is set.
        dataList = new ArrayList<>();
    }

    public void setOnItemClickListener(ListItemClick<String> itemClick) {
        this.mItemClick = itemClick;
    }

    /**
     * The list is kept by reference, as the screen edits it in place.
     */
    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
        // Rebinds every row, because the adapter has no record of which entries changed.
        notifyDataSetChanged();
    }

    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scenic_search_item, parent, false);
        return new SearchHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchHolder holder, int position) {
        // The text is captured when the row is bound, but the position is read when the row is
        // tapped, so it reflects any moves since binding.
        final String record = dataList.get(position);
        holder.searchRecord.setText(record);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered, a tap does nothing.
                if (mItemClick != null) {
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), record);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list passed to setDataList gives zero rows, so onBindViewHolder is never called
        // on it.
        return dataList != null ? dataList.size() : 0;
    }
}
