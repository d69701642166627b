/*
 * Binds a list of scenic spots to cards in a RecyclerView, each card showing a cover image, a name
 * and a title. Taps are reported to a ListItemClick listener together with the tapped item.
 * setDataList replaces the list and redraws every row.
 */
package com.zenmeria.fgs.visit;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScenicSpotsAdapter extends RecyclerView.Adapter<ScenicSpotsHolder> {
	private List<ScenicSpotsListBean> dataList;
	private ListItemClick<ScenicSpotsListBean> mItemClick;
	private ImagePresenter imagePresenter;
	private Context context;

	public ScenicSpotsAdapter() {
		super();
		dataList = new ArrayList<>();
		imagePresenter = new FrescoImagePresenter();
	}

	public void setOnItemClickListener(ListItemClick<ScenicSpotsListBean> itemClick) {
		this.mItemClick = itemClick;
	}

	/**
	 * The caller's list is kept by reference, so later changes to it appear at the next bind.
	 */
	public void setDataList(List<ScenicSpotsListBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public ScenicSpotsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scenic_spots_item, parent, false);
		// The context is saved here for the dp conversion in onBindViewHolder; RecyclerView always
		// creates a holder before binding it.
		context = parent.getContext();
		return new ScenicSpotsHolder(view);
	}

	@Override
	public void onBindViewHolder(final ScenicSpotsHolder holder, final int position) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int margin = Utils.dp2px(context, 12);
		// The first card gets 12 dp above and below, and later cards get 12 dp only below. This
		// keeps a 12 dp gap between every pair of cards and at the top.
		if(position == 0){
			lp.setMargins(0, margin, 0, margin);
		}else{
			lp.setMargins(0, 0, 0, margin);
		}
		holder.spotsItemLayout.setLayoutParams(lp);
		imagePresenter.onPresentImage(holder.scenicSpotsImg, Uri.parse(dataList.get(position).getListCoverImage()));
		holder.scenicSpotsName.setText(dataList.get(position).getName());
		holder.scenicSpotsExplain.setText(dataList.get(position).getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mItemClick != null) {
					// The position passed is getLayoutPosition(), while the item comes from the
					// position captured at bind time.
					mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items.
		return dataList != null ? dataList.size() : 0;
	}
}
