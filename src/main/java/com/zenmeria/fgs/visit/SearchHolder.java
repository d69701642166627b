/*
 * Keeps a row's search-record text view, looked up once when the holder is built, so an adapter
 * can fill it directly.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

public class SearchHolder extends RecyclerView.ViewHolder {
    public TextView searchRecord;

    public SearchHolder(View view) {
        super(view);
        searchRecord = view.findViewById(R.id.searchRecord);
    }
}
