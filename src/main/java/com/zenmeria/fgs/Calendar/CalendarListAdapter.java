/*
 * Binds a list of calendar entries into RecyclerView rows that all use one layout, colouring each
 * row by whether its action type is 2 or any other type. Each bind reads the entry at its
 * position, formats its dates, shows a group header only on the first entry of its group, loads an
 * optional image through the presenter and shows a bottom block only on the last row.
 * setCalendarDayList swaps the list and redraws every row. setItemClickListener should be called
 * before rows can be tapped, since the click handler calls the listener directly.
 */
package com.zenmeria.fgs.Calendar;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.model.CalendarListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.ViewHolderType> {
    private Context context;
    private List<CalendarListBean> calendarListBeanList;
    /**
     * One presenter per adapter loads the image of every row.
     */
    private ImagePresenter imagePresenter = new FrescoImagePresenter();
    private ItemClickListener itemClickListener;

    public CalendarListAdapter(Context context, List<CalendarListBean> calendarListBeanList) {
        this.context = context;
        this.calendarListBeanList = calendarListBeanList;
    }

    /**
     * The header rows follow the new list, since they are found from the list on each bind.
     */
    public void setCalendarDayList(List<CalendarListBean> calendarListBeanList) {
        this.calendarListBeanList = calendarListBeanList;
        notifyDataSetChanged();
    }

    /**
     * True when no earlier row falls in the same header group: action type 2, or any other type.
     */
    private boolean isFirstOfType(int position) {
        // Scans all earlier rows on each call, so binding the whole list costs time quadratic in
        // its size. With types [1, 2, 3, 2], position 1 returns true, while position 2 returns
        // false because position 0 is already in the non-2 group.
        boolean type2 = calendarListBeanList.get(position).getActionType() == 2;
        for (int i = 0; i < position; i++) {
            if ((calendarListBeanList.get(i).getActionType() == 2) == type2) {
                return false;
            }
        }
        return true;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolderType onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_calendarlist_itemlayout, parent, false);
        return new ViewHolderType(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderType holder, final int position) {
        // Dates are compared as strings, so the start date must not be null. Equal dates show once
        // with hyphens turned into slashes. Different dates are joined by a hyphen, which is why
        // only the date parts are converted and the separator is added afterwards.
        if (calendarListBeanList.get(position).getStartDate().equals(calendarListBeanList.get(position).getEndDate())) {
            holder.date_text.setText(calendarListBeanList.get(position).getStartDate().replaceAll("-","/"));
        } else {
            holder.date_text.setText(calendarListBeanList.get(position).getStartDate().replaceAll("-","/")+"-"+calendarListBeanList.get(position).getEndDate().replaceAll("-","/"));
        }
        // Limits the title to about six ems, and content text below to thirteen ems.
        holder.site_text.setMaxEms(6);
        holder.site_text.setText(calendarListBeanList.get(position).getTitle());
        holder.site_text.setTextColor(context.getResources().getColor(R.color.white));
        // Both views are made visible again on every bind because holders are reused. item_img may
        // be hidden again further down.
        holder.item_img.setVisibility(View.VISIBLE);
        holder.site_img.setVisibility(View.VISIBLE);
        // Uses the title's width from its last layout, which is 0 if the view has not been laid
        // out yet.
        holder.site_img.setMinimumWidth(holder.site_text.getWidth());
        // Type 2 rows get the calendar_type1 colour and the purple brush, and all other types get
        // calendar_type2 and the orange brush.
        if (calendarListBeanList.get(position).getActionType() == 2) {
            holder.content_text.setMaxEms(13);
            holder.type_color.setBackgroundColor(context.getResources().getColor(R.color.calendar_type1));
            holder.site_img.setBackground(context.getResources().getDrawable(R.drawable.brush_purple));
            // Only the first type 2 row of the list shows Desc_text, however often it is bound.
            if (isFirstOfType(position)) {
                holder.Desc_text.setVisibility(View.VISIBLE);
                holder.Desc_text.setText(calendarListBeanList.get(position).getActionTypeDesc());
            } else {
                holder.Desc_text.setVisibility(View.GONE);
            }
        } else {
            // Same header rule as type 2, for the rows of every action type other than 2 together.
            if (isFirstOfType(position)) {
                holder.Desc_text.setVisibility(View.VISIBLE);
                holder.Desc_text.setText(calendarListBeanList.get(position).getActionTypeDesc());
            } else {
                holder.Desc_text.setVisibility(View.GONE);
            }
            holder.content_text.setMaxEms(13);
            holder.type_color.setBackgroundColor(context.getResources().getColor(R.color.calendar_type2));
            holder.site_img.setBackground(context.getResources().getDrawable(R.drawable.brush_orange));
        }
        holder.content_text.setText(calendarListBeanList.get(position).getTextContent());
        // A null or empty URL hides the image, so a reused holder does not keep the previous row's
        // picture or its space.
        if (calendarListBeanList.get(position).getImageUrl() != null && !calendarListBeanList.get(position).getImageUrl().isEmpty()) {
            holder.item_img.setVisibility(View.VISIBLE);
            imagePresenter.onPresentImage(holder.item_img, Uri.parse(calendarListBeanList.get(position).getImageUrl()));
        } else {
            holder.item_img.setVisibility(View.GONE);
        }

        // Each bind replaces the listener, which passes the entry at the position captured at bind
        // time.
        holder.item_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.OnItemClickListener(calendarListBeanList.get(position));
            }
        });

        // Only the final position shows bottom_rela. Every other row hides it, since a reused
        // holder may have been the last row before.
        if (position == calendarListBeanList.size() - 1) {
            holder.bottom_rela.setVisibility(View.VISIBLE);
        } else {
            holder.bottom_rela.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return calendarListBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The raw action type becomes the view type. onCreateViewHolder ignores it, so every type
        // inflates the same layout, but RecyclerView keeps separate recycled holders for each
        // type.
        return calendarListBeanList.get(position).getActionType();
    }

    /**
     * Looks up each child view once when a row is inflated, so binds reuse the references.
     */
    class ViewHolderType extends RecyclerView.ViewHolder {
        TextView content_text;
        TextView site_text;
        TextView date_text;
        TextView Desc_text;
        SimpleDraweeView item_img;
        ImageView site_img;
        View type_color;
        LinearLayout item_lin;
        RelativeLayout bottom_rela;
        public ViewHolderType(@NonNull View itemView) {
            super(itemView);
            content_text = itemView.findViewById(R.id.content_text);
            site_text = itemView.findViewById(R.id.site_text);
            date_text = itemView.findViewById(R.id.date_text);
            Desc_text = itemView.findViewById(R.id.Desc_text);
            item_img = itemView.findViewById(R.id.item_img);
            site_img = itemView.findViewById(R.id.site_img);
            type_color = itemView.findViewById(R.id.type_color);
            item_lin = itemView.findViewById(R.id.item_lin);
            bottom_rela = itemView.findViewById(R.id.bottom_rela);
        }
    }

    /**
     * Receives the entry whose row was tapped.
     */
    interface ItemClickListener {
        void OnItemClickListener(CalendarListBean calendarListBean);
    }
}
