/*
 * ViewHolder for one flower grid cell. It looks up the image view, the caption and the container
 * layout once, so the adapter can bind them without searching again. The adapter resizes
 * goodDeedLayout into a square.
 */
package com.zenmeria.fgs.lotus;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class LotusFlowerHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView cardViewImg;
    public TextView goodDeedTxt;
    public LinearLayout goodDeedLayout;

    public LotusFlowerHolder(View itemView) {
        super(itemView);
        cardViewImg = itemView.findViewById(R.id.cardViewImg);
        goodDeedTxt = itemView.findViewById(R.id.goodDeedTxt);
        goodDeedLayout = itemView.findViewById(R.id.goodDeedLayout);

    }
}
