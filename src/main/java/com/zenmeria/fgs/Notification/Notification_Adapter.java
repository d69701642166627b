/*
 * Binds UserNotification rows to the notification item layout, using a list owned by the caller.
 * The adapter stores the list reference as given, so changes made by the activity appear after it
 * calls notifyDataSetChanged. Each bind sets the title, content, creation time, unread dot and
 * type icon. It also forwards taps on the row to an optional listener, along with the bound
 * position.
 */
package com.zenmeria.fgs.Notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

import java.util.List;

public class Notification_Adapter extends RecyclerView.Adapter<Notification_Adapter.ViewHolder> {

    private List<UserNotification> userNotificationList;
    private Context context;

    public Notification_Adapter(Context context, List<UserNotification> userNotificationList) {
        this.context = context;
        this.userNotificationList = userNotificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the item the parent's layout
        // params and leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.notificaiton_recy_item, parent, false);
        return new Notification_Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A null or empty title falls back to the system-message string, so the title view is
        // never left blank or showing a recycled value.
        if (userNotificationList.get(position).getTitle() != null && !userNotificationList.get(position).getTitle().equals("")) {
            holder.title_text.setText(userNotificationList.get(position).getTitle());
        } else {
            holder.title_text.setText(context.getString(R.string.system_noification_message));
        }

        holder.content_text.setText(userNotificationList.get(position).getTextContent());
        holder.date_text.setText(userNotificationList.get(position).getCreatedTime());

        // Status 0 means unread and shows the dot; any other value hides it. Both branches set
        // visibility because recycled holders keep the previous row's state.
        if (userNotificationList.get(position).getStatus() == 0) {
            holder.read_circle_img.setVisibility(View.VISIBLE);
        } else {
            holder.read_circle_img.setVisibility(View.GONE);
        }

        // Type 3 gets the practice icon; types 1, 2 and every other value get the news icon.
        switch (userNotificationList.get(position).getType()) {
            case 1:
                holder.type_img.setImageResource(R.drawable.icon_noti_news);
                break;
            case 2:
                holder.type_img.setImageResource(R.drawable.icon_noti_news);
                break;
            case 3:
                holder.type_img.setImageResource(R.drawable.icon_noti_practise);
                break;
            default:
                holder.type_img.setImageResource(R.drawable.icon_noti_news);
                break;

        }

        // A new listener is attached on each bind and captures the position at bind time.
        // mOnItemClickListener is checked at click time, so a listener set after binding still
        // receives taps.
        holder.item_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return userNotificationList.size();
    }

    /**
     * Looks up the row's views once per holder so that binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item_rela;
        ImageView type_img;
        ImageView read_circle_img;
        TextView title_text;
        TextView content_text;
        TextView date_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_rela = itemView.findViewById(R.id.item_rela);
            type_img = itemView.findViewById(R.id.type_img);
            read_circle_img = itemView.findViewById(R.id.read_circle_img);
            title_text = itemView.findViewById(R.id.title_text);
            content_text = itemView.findViewById(R.id.content_text);
            date_text = itemView.findViewById(R.id.date_text);
        }
    }


    /**
     * Stays null until setOnItemClickListener is called; until then, taps on rows are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }


}
