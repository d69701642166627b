/*
 * Holds the views of a card that pages through several images, and draws the row of dots under its
 * pager. setupPageIndicators rebuilds the row with one dot per page and lights the first.
 * setPageIndicatorAt later relights the dot for the page on screen, and it relies on the row
 * holding only the ImageViews that setupPageIndicators added. Both methods take the indicator row
 * as a parameter instead of reading the field.
 */
package com.zenmeria.fgs.visit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;

/**
 * A ViewHolder class for displaying Multi-images RecyclerView items
 */
public class CardViewMultiImageHolder extends RecyclerView.ViewHolder {
	public TextView cardViewTitle;
	public TextView cardViewContent;
	public ViewPager viewpager;
	public LinearLayout viewpager_indicators;
	public LinearLayout ll_layout;
	public Button cardViewBtn;

	public CardViewMultiImageHolder(View v) {
		super(v);

		cardViewTitle = v.findViewById(R.id.cardViewTitle);
		cardViewContent = v.findViewById(R.id.cardViewContent);
		viewpager = v.findViewById(R.id.viewpager);
		viewpager_indicators = v.findViewById(R.id.viewpager_indicators);
		ll_layout = v.findViewById(R.id.ll_layout);
		cardViewBtn = v.findViewById(R.id.cardViewBtn);
	}

	/**
	 * Lights child i and dims every other child, so an i outside 0..childCount-1 dims them all.
	 * Each child is cast to ImageView, so any other kind of view in the row throws
	 * ClassCastException.
	 */
	public void setPageIndicatorAt(int i, LinearLayout viewpager_indicators) {
		int childCount = viewpager_indicators.getChildCount();
		for (int j = 0; j < childCount; j++) {
			ImageView imageview_indicator = (ImageView) viewpager_indicators.getChildAt(j);
			imageview_indicator.setImageResource((j == i) ? R.drawable.scenicspots_details_card_3pic_pagenav
					: R.drawable.scenicspots_details_card_3pic_pagenav_dim);
		}
	}

	public void setupPageIndicators(int size, LinearLayout viewpager_indicators, Context context) {
		viewpager_indicators.removeAllViews();

		// With zero or one page the row is left empty, because the views were already removed
		// above.
		if (size <= 1) {
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

		// Margins are given in dp and scaled by density. At density 2.0 the sides get 16 px and
		// the bottom 40 px, and the int cast drops any fraction.
		final float scale = dm.density;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int px_marginHorizontal = (int) (8 * scale);
		int px_marginBottom = (int) (20 * scale);
		params.leftMargin = px_marginHorizontal;
		params.rightMargin = px_marginHorizontal;
		params.bottomMargin = px_marginBottom;

		for (int i = 0; i < size; i++) {
			ImageView imageview_indicator = new ImageView(context);
			imageview_indicator.setImageResource((i == 0) ? R.drawable.scenicspots_details_card_3pic_pagenav
					: R.drawable.scenicspots_details_card_3pic_pagenav_dim);
			// All dots share this one LayoutParams object, so changing it later would move every
			// dot.
			imageview_indicator.setLayoutParams(params);
			viewpager_indicators.addView(imageview_indicator);
		}
	}
}
