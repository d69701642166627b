/*
 * Holds the image, title and content views of a single-image card. CardViewAdapter can bind this
 * holder, but its onCreateViewHolder never creates one.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 一行一列图片
 */
public class CardViewImageHolder  extends RecyclerView.ViewHolder {

    public SimpleDraweeView cardViewImg;

    public TextView cardViewTitle;

    public TextView cardViewContent;

    public CardViewImageHolder(View view) {
        super(view);
        cardViewImg = view.findViewById(R.id.cardViewImg);
        cardViewTitle = view.findViewById(R.id.cardViewTitle);
        cardViewContent = view.findViewById(R.id.cardViewContent);
    }

}
