package com.zenmeria.fgs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays a RecyclerView out on a large screen, so its items exist as views a test can click.
 */
public final class Views {

    private Views() {
    }

    public static View item(RecyclerView list, int position) {
        // Lays out 1080 by 20000 pixels so early positions get view holders. An unbound position
        // yields null and throws here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
