package com.zenmeria.fgs.main;

import android.view.View;

/**
 * Click on an item of a list; adapters pass the row view, its position and its data.
 */
public interface ListItemClick<T> {
    /**
     * position is the item's index in the adapter's data.
     */
    void onItemClick(View view, int position, T item);
}
