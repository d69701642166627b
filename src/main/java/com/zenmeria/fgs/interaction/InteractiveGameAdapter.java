/*
 * Binds a list of InteractiveGameBean to rows that show each game's cover image and title, and
 * forwards row taps to a listener set by the owning screen. setDataList swaps in the caller's list
 * and redraws every row, and the list starts empty, so no rows exist before data arrives.
 */
package com.zenmeria.fgs.interaction;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.model.InteractiveGameBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class InteractiveGameAdapter extends RecyclerView.Adapter<InteractiveGameAdapter.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before setDataList is called.
     */
    private List<InteractiveGameBean> dataList = new ArrayList<>();
    private Context mContext;
    private ListItemClick<InteractiveGameBean> mItemClick;
    private LayoutInflater inflater;
    private ImagePresenter imagePresenter;

    public InteractiveGameAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        imagePresenter = new FrescoImagePresenter();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.interactive_game_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The cover URI comes from getListCoverImage and is loaded through the Fresco presenter.
        imagePresenter.onPresentImage(holder.dv_game, Uri.parse(dataList.get(position).getListCoverImage()));
        holder.tv_game_name.setText(dataList.get(position).getTitle());

        // A new listener is set on every bind, replacing the one left from the row's previous
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    // The bean is looked up with the position captured at bind time, while the
                    // reported position is the holder's current layout position.
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(),dataList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, which setDataList can install, yields zero rows.
        return null != dataList ? dataList.size() : 0;
    }

    public void setOnItemClickListener(ListItemClick<InteractiveGameBean> itemClickListener) {
        this.mItemClick = itemClickListener;
    }

    /**
     * Keeps the caller's list instance; the activity passes its own mData, so both share one list.
     */
    public void setDataList(List<InteractiveGameBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView dv_game;
        private TextView tv_game_name;

        public ViewHolder(View itemView) {
            super(itemView);
            dv_game = itemView.findViewById(R.id.dv_game);
            tv_game_name = itemView.findViewById(R.id.tv_game_name);
        }
    }
}
