/*
 * Shows a list of AppPageData entries as icons that alternate between a left and a right image
 * slot by row, and reports taps to a ListItemClick callback. Each bind starts an asynchronous
 * bitmap load of the entry's icon through FrescoLoadUtil. Only the success callback touches the
 * views, setting slot visibility and the bitmap. Click listeners go on both slots at every bind,
 * so setOnItemClickListener must be called before any row can be tapped.
 */
package com.zenmeria.fgs.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.util.FrescoLoadUtil;

import java.util.List;

public class PracticeRecycleViewAdapter extends RecyclerView.Adapter<PracticeRecycleViewAdapter.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so changes made to it by the caller need a notify call to show.
     */
    private List<AppPageData> appPageDataList;
    private ListItemClick<AppPageData> mItemClick;

    public PracticeRecycleViewAdapter(Context context, List<AppPageData> appPageDataList) {
        this.context = context;
        this.appPageDataList = appPageDataList;
    }

    public void setOnItemClickListener(ListItemClick<AppPageData> itemClickListener) {
        mItemClick = itemClickListener;
    }

    @NonNull
    @Override
    public PracticeRecycleViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.practice_recycleview_adapter_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PracticeRecycleViewAdapter.ViewHolder holder, int position) {
        //加载图片并且设置onclick
        FrescoLoadUtil.getInstance().loadImageBitmap(appPageDataList.get(position).getIcon(), new FrescoLoadUtil.FrescoBitmapCallback<Bitmap>() {
            // Failures and cancellations leave the holder unchanged, so a recycled holder keeps
            // the slot and image set for its previous row.
            @Override
            public void onFailure(Uri url, Throwable throwable) {

            }

            @Override
            public void onSuccess(Uri url, Bitmap bitmap) {
                // A holder rebound to another row since this load began shows that row instead.
                if (holder.getAdapterPosition() != position) {
                    return;
                }
                // Row 0 and every other even row use the right slot, and odd rows use the left:
                // rows 0, 1, 2 and 3 give right, left, right, left.
                if (position == 0) {
                    // The other slot is hidden explicitly because a recycled holder may have shown
                    // it for an earlier row.
                    holder.left_iv.setVisibility(View.GONE);
                    holder.right_iv.setVisibility(View.VISIBLE);
                    holder.right_iv.setImageBitmap(bitmap);
                } else if (position % 2 != 0) {
                    holder.left_iv.setVisibility(View.VISIBLE);
                    holder.right_iv.setVisibility(View.GONE);
                    holder.left_iv.setImageBitmap(bitmap);
                } else {
                    holder.left_iv.setVisibility(View.GONE);
                    holder.right_iv.setVisibility(View.VISIBLE);
                    holder.right_iv.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onCancel(Uri url) {

            }
        });

        // Both slots report the same position and entry, captured at bind time, whichever slot is
        // visible.
        holder.right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClick.onItemClick(view, position, appPageDataList.get(position));
            }
        });
        holder.left_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClick.onItemClick(view, position, appPageDataList.get(position));
            }
        });

    }

    @Override
    public int getItemCount() {
        return appPageDataList.size();
    }

    /**
     * Each row layout holds both slots, and a successful load makes exactly one of them visible.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView left_iv, right_iv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            left_iv = itemView.findViewById(R.id.left_iv);
            right_iv = itemView.findViewById(R.id.right_iv);
        }
    }
}
