/*
 * Holds the title, content and nested list views of an icon-list card. CardViewAdapter sets only
 * the title and the nested RecyclerView, whose layout manager depends on the card type.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

/**
 * 列表带图标样式（包含竖行样式，横行样式）
 */
public class CardViewItemHolder extends RecyclerView.ViewHolder {

    public TextView cardViewTitle;

    public TextView cardViewContent;

    public RecyclerView rv_item;

    public CardViewItemHolder(View view) {
        super(view);
        cardViewTitle = view.findViewById(R.id.cardViewTitle);
        cardViewContent = view.findViewById(R.id.cardViewContent);
        rv_item = view.findViewById(R.id.rv_item);
    }
}
