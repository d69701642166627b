/*
 * Binds punch card summaries to rows showing image, name, date range and collected count, and
 * reports row taps through an ItemClick listener. The fragment sets the listener first and later
 * hands in the list with setDataList.
 */
package com.zenmeria.fgs.punchCard;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FootStampAdapter extends RecyclerView.Adapter<FootStampAdapterHolder> {
    private ItemClick mItemClick;
    /**
     * Starts empty so the list can draw before any data arrives.
     */
    private List<FootStampBean> dataList = new ArrayList<>();
    private ImagePresenter imagePresenter;
    private Context context;

    public FootStampAdapter(Context context) {
        imagePresenter = new FrescoImagePresenter();
        this.context =context;
    }

    public void setOnItemClickListener(ItemClick mItemClick) {
        this.mItemClick = mItemClick;
    }

    public void setDataList(List<FootStampBean> mData) {
        // Keeps the caller's list object without copying it, so later changes to that list show up
        // in the rows; the full refresh redraws every row.
        this.dataList = mData;
        notifyDataSetChanged();
    }

    @Override
    public FootStampAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foot_stamp_item, parent, false);
        FootStampAdapterHolder holder = new FootStampAdapterHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final FootStampAdapterHolder holder, final int position) {
        imagePresenter.onPresentImage(holder.footMarkImg, Uri.parse(dataList.get(position).getImageUrl()));
        holder.footMarkName.setText(dataList.get(position).getName());
        String startDate = Utils.formatDate(dataList.get(position).getStartDate());
        String endDate = Utils.formatDate(dataList.get(position).getEndDate());
        // Date text is the formatted start date, the localized "to" string, then the formatted end
        // date.
        holder.footMarkDate.setText(startDate+context.getString(R.string.to)+endDate);
        int total = dataList.get(position).getPunchCount();
        int now = dataList.get(position).getCollectionPunch();
        // Shown as collected over total, e.g. 2 of 5 gives "2/5".
        holder.footMarkNum.setText(now+"/"+total);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored until a listener is set; the model passed on comes from the
                // position captured when the row was bound.
                if (mItemClick != null) {
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, which setDataList(null) would store, counts as zero rows.
        return dataList != null ? dataList.size() : 0;
    }
}
