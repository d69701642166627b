package com.zenmeria.fgs.lotus;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the two-column flower grid. The constructor works out a square cell
 * size from the screen width. setDataList swaps in the list and redraws everything. Each bound
 * cell is resized to that square and shows the flower name. It shows the full image when the
 * flower is caught and the shadow image otherwise. Clicks are forwarded to an optional
 * ListItemClick listener.
 */
public class LotusFlowerAdapter extends RecyclerView.Adapter<LotusFlowerHolder> {

    private List<FlowerListBean> dataList;
    private ListItemClick<FlowerListBean> mItemClick;
    private final int CATCH = 1;
    private final int NOT_CATCH = 0;
    private ImagePresenter imagePresenter;
    private int imageGridSize;


    /**
     * The context must be an Activity, or the cast below throws. Example: a screen 1080px wide at
     * density 3 gives 15dp = 45px, so the cell is (1080 - 135) / 2 = 472px.
     */
    public LotusFlowerAdapter(Context context) {
        dataList = new ArrayList<>();
        imagePresenter = new FrescoImagePresenter();
        // two columns with three 15dp gaps
        imageGridSize = (((Activity)context).getWindowManager().getDefaultDisplay().getWidth()- Utils.dp2px(context,15) * 3)/2;
    }

    public void setOnItemClickListener(ListItemClick<FlowerListBean> itemClick){
        mItemClick = itemClick;
    }

    /**
     * Keeps the caller's list reference instead of copying it, then redraws every row.
     */
    public void setDataList(List<FlowerListBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public LotusFlowerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lotus_grid_item, parent, false);
        return new LotusFlowerHolder(view);
    }

    @Override
    public void onBindViewHolder(final LotusFlowerHolder holder, final int position) {
        ViewGroup.LayoutParams params = holder.goodDeedLayout.getLayoutParams();
        // Width and height get the same value, so every cell is a square of the computed size.
        params.height = params.width = imageGridSize;
        if(dataList.get(position).getUserCatch() == CATCH){
            imagePresenter.onPresentImage(holder.cardViewImg, Uri.parse(dataList.get(position).getFlowerImg()));
        }else{
            imagePresenter.onPresentImage(holder.cardViewImg, Uri.parse(dataList.get(position).getShadowImg()));
        }
        holder.goodDeedTxt.setText(dataList.get(position).getFlowerName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mItemClick != null){
                    // The listener gets the holder's current layout position. The item passed
                    // along is the one at the position captured when the cell was bound.
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(),dataList.get(position));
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
