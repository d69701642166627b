/*
 * Holds the image, title, content and button views of a button-style card, looked up once per
 * inflated layout so that CardViewAdapter can bind them directly.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图片 + 按钮样式
 */
public class CardViewButtonHolder  extends RecyclerView.ViewHolder {

    public SimpleDraweeView cardViewImg;

    public TextView cardViewTitle;

    public TextView cardViewContent;

    public Button cardViewBtn;

    public CardViewButtonHolder(View view) {
        super(view);
        // The views are looked up inside the item layout, so each ID must exist in
        // scenic_spot_item_btn.
        cardViewImg = view.findViewById(R.id.cardViewImg);
        cardViewTitle = view.findViewById(R.id.cardViewTitle);
        cardViewContent = view.findViewById(R.id.cardViewContent);
        cardViewBtn = view.findViewById(R.id.cardViewBtn);
    }
}
