/*
 * Looks up and keeps the views of one scenic spot card: the cover image, the name and explanation
 * texts, and the CardView whose layout params ScenicSpotsAdapter replaces to set the spacing
 * between cards.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ScenicSpotsHolder extends RecyclerView.ViewHolder{
	public SimpleDraweeView scenicSpotsImg;
	public TextView scenicSpotsName, scenicSpotsExplain;
	public CardView spotsItemLayout;

	public ScenicSpotsHolder(View itemView) {
		super(itemView);

		scenicSpotsImg = itemView.findViewById(R.id.scenicSpotsImg);
		scenicSpotsName = itemView.findViewById(R.id.scenicSpotsName);
		scenicSpotsExplain = itemView.findViewById(R.id.scenicSpotsExplain);
		spotsItemLayout = itemView.findViewById(R.id.spotsItemLayout);
	}
}
