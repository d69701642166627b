/*
 * Shows punch card steps as square grid images sized to fit three per screen row. Each bound cell
 * shows the step image once it has been received, or its background image otherwise. A cell plays
 * a zoom animation when its step image equals the image passed to the constructor. Taps are
 * forwarded to the listener set by setOnItemClickListener.
 */
package com.zenmeria.fgs.punchCard;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class StepAdapter extends RecyclerView.Adapter<StepHolder> {

    private List<StepBean> dataList = new ArrayList<>();
    private ImagePresenter imagePresenter = new FrescoImagePresenter();
    private ListItemClick<StepBean> mItemClick;
    private int imageGridSize;
    private Context context;
    private String receivePunchStepImg = "";

    /**
     * mContext must be an Activity, since the width comes from its window. With 10 dp as 30 px on
     * a 1080 px display, each cell is (1080 - 4 × 30) / 3 = 320 px, leaving room for four margins
     * around three cells.
     */
    public StepAdapter(Context mContext, String stepImage) {
        int margin = Utils.dp2px(mContext, 10);
        imageGridSize = (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - margin * 4 ) / 3;
        context = mContext;
        receivePunchStepImg = stepImage;
    }

    public void setOnItemClickListener(ListItemClick<StepBean> itemClick) {
        mItemClick = itemClick;
    }
    /**
     * Keeps the given list reference rather than copying it and redraws every row; null is allowed
     * and gives zero items.
     */
    public void setDataList(List<StepBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public StepHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.foot_step_grid_item, viewGroup, false);
        return new StepHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StepHolder holder, final int position) {
        ViewGroup.LayoutParams lp = holder.stepImg.getLayoutParams();
        // Every cell is forced square at the computed size before its image is loaded.
        lp.width = lp.height = imageGridSize;

        if (dataList.get(position).getReceive() == 0) {//未領取
            imagePresenter.onPresentImage(holder.stepImg, Uri.parse(dataList.get(position).getBackgroundImg()));
        }else if (dataList.get(position).getReceive() == 1) {//已領取
            imagePresenter.onPresentImage(holder.stepImg, Uri.parse(dataList.get(position).getStepImage()));
        }

        // Matching is by string equality, so every step whose image equals stepImage animates, and
        // a null stepImage turns this off.
        if (receivePunchStepImg!=null && receivePunchStepImg.equals(dataList.get(position).getStepImage())) {
            Animation zoom = AnimationUtils.loadAnimation(context, R.anim.stamp_zoom);
            holder.itemView.startAnimation(zoom);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }
}
