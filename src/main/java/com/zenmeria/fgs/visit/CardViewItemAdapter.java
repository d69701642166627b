/*
 * Shows the sub-items of a list-style card as icon and title rows inside the nested RecyclerView
 * that CardViewAdapter sets up. Every row uses the same layout, with the icon loaded by URL and
 * the title text taken from a ScenicSpotCardSubListBean.
 */
package com.zenmeria.fgs.visit;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.model.ScenicSpotCardSubListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CardViewItemAdapter extends RecyclerView.Adapter<CardViewItemAdapter.ItemHolder> {

    private List<ScenicSpotCardSubListBean> dataList = new ArrayList<ScenicSpotCardSubListBean>();
    private ImagePresenter imagePresenter;

    public CardViewItemAdapter() {
        imagePresenter = new FrescoImagePresenter();
    }

    public void setDataList(List<ScenicSpotCardSubListBean> list) {
        // The list is kept by reference and every row is redrawn; a null list shows no rows.
        this.dataList = list;
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_service_lv_item, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // Each sub-item's image URL is parsed to a Uri and passed to the shared presenter, so the
        // icon loads from that address.
        imagePresenter.onPresentImage(holder.iv_icon, Uri.parse(dataList.get(position).getImageUrl()));
        holder.tv_item_title.setText(dataList.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so no bind is attempted.
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * Caches the title and icon views of one row, so binding skips repeated findViewById calls.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tv_item_title;
        private SimpleDraweeView iv_icon;

        private ItemHolder(View view) {
            super(view);
            tv_item_title = view.findViewById(R.id.tv_item_title);
            iv_icon = view.findViewById(R.id.iv_icon);
        }
    }
}
