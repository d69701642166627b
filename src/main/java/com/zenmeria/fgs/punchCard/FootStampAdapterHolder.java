/*
 * Caches the four views of one footprint list row, an image and three text fields. They are looked
 * up once by ID from the row view, so an adapter can fill them on each bind without searching
 * again.
 */
package com.zenmeria.fgs.punchCard;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class FootStampAdapterHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView footMarkImg;
    public TextView footMarkName, footMarkDate, footMarkNum;
    public FootStampAdapterHolder(View itemView) {
        super(itemView);
        footMarkImg = itemView.findViewById(R.id.footMarkImg);
        footMarkName = itemView.findViewById(R.id.footMarkName);
        footMarkDate = itemView.findViewById(R.id.footMarkDate);
        footMarkNum = itemView.findViewById(R.id.footMarkNum);
    }
}
