/*
 * Shows practice alarms in a RecyclerView, one row per PracticeClockBean. Each row has a title, a
 * 12-hour time with a morning or afternoon label, and an on/off switch. setList replaces the whole
 * list and redraws every row. Switch changes and row taps are passed, with the position captured
 * at bind time, to the PracticeAItemListener registered through setOnItemListener. Every bind
 * reuses one Calendar field to parse the row's stored time.
 */
package com.zenmeria.fgs.practice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.server.model.PracticeClockBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PracticeClockAdapter extends RecyclerView.Adapter<PracticeClockAdapter.ViewHolder> {

    private List<PracticeClockBean> list;
    private Context context;
    private PracticeAItemListener listener;
    /**
     * Shared by every onBindViewHolder call; each bind overwrites it with that row's parsed time.
     */
    private Calendar calendar;


    public PracticeClockAdapter(Context context, List<PracticeClockBean> list) {
        this.context = context;
        this.list = list;
        calendar = Calendar.getInstance();
    }

    /**
     * Replaces the list reference and redraws all rows rather than computing item-level changes.
     */
    public void setList(List<PracticeClockBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemListener(PracticeAItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public PracticeClockAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.practiceclock_recy_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Converts the stored "yyyy-MM-dd HH:mm:ss" time to a 12-hour display with an unpadded hour.
     * For example, 15:05 shows "3:05" afternoon, 12:30 shows "12:30" afternoon, 00:10 shows
     * "12:10" morning, and 09:00 shows "9:00" morning.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.title_text.setText(list.get(position).getTitle());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date time = null;
        try {
            if (list.get(position).getActivedTime() != null && !list.get(position).getActivedTime().isEmpty()) {
                time = simpleDateFormat.parse(list.get(position).getActivedTime());
                calendar.setTime(time);
                if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {
                    holder.Period_of_time_text.setText(R.string.afternoon);
                    // Minutes below 10 are padded, as in the AM branches, e.g. ":05".
                    String min = (calendar.get(Calendar.MINUTE) <= 9) ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE) + "";

                    holder.time_text.setText((calendar.get(Calendar.HOUR_OF_DAY) - 12) + ":" + min);

                } else if (calendar.get(Calendar.HOUR_OF_DAY) == 12) {
                    holder.Period_of_time_text.setText(R.string.afternoon);
                    String min = (calendar.get(Calendar.MINUTE) <= 9) ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE) + "";

                    holder.time_text.setText((calendar.get(Calendar.HOUR_OF_DAY)) + ":" + min);
                }else if (calendar.get(Calendar.HOUR_OF_DAY) == 0) {
                    holder.Period_of_time_text.setText(R.string.morning);
                    holder.time_text.setText("12" + ":" + (calendar.get(Calendar.MINUTE) <= 9 ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)));
                }  else {
                    holder.Period_of_time_text.setText(R.string.morning);
                    holder.time_text.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + (calendar.get(Calendar.MINUTE) <= 9 ? "0" + calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)));
                }

            } else {
                // An alarm with no stored time shows the alarm_setting label in place of the
                // period and leaves the time blank.
                holder.Period_of_time_text.setText(context.getString(R.string.alarm_setting));
                holder.time_text.setText("");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Any non-zero status counts as on. The previous row's listener is dropped first, so
        // setChecked on a recycled holder reports nothing.
        holder.btnSwitch.setOnCheckedChangeListener(null);
        holder.btnSwitch.setChecked((list.get(position).getStatus() == 0) ? false : true);
        holder.status_text.setText(holder.btnSwitch.isChecked() ? R.string.switch_open : R.string.switch_close);

        // A user toggle updates the on/off label right away and then reports the new state to the
        // listener, if one is set.
        holder.btnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.status_text.setText(R.string.switch_open);
                } else {
                    holder.status_text.setText(R.string.switch_close);
                }

                if (listener != null) {
                    listener.OnSwitchClickListener(holder.btnSwitch, position, isChecked);
                }
            }
        });
        // Tapping the row hands the bound position to OnItemClickListener.
        holder.clock_setting_rela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnItemClickListener(v, position);


            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the list set in the constructor or by setList.
        return list.size();
    }


    /**
     * Looks up the row's views once per inflated row, so recycled rows reuse them on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout clock_setting_rela;
        TextView title_text, Period_of_time_text, time_text, status_text;
        Switch btnSwitch;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            clock_setting_rela = itemView.findViewById(R.id.clock_setting_rela);
            title_text = itemView.findViewById(R.id.title_text);
            Period_of_time_text = itemView.findViewById(R.id.Period_of_time_text);
            time_text = itemView.findViewById(R.id.time_text);
            status_text = itemView.findViewById(R.id.status_text);
            btnSwitch = itemView.findViewById(R.id.btnSwitch);

        }
    }


}
