/*
 * Binds each News item to a row showing its text fields, a date split into year, month name and
 * day, and a remotely loaded image. The adapter holds the caller's list by reference, so it shows
 * whatever NewsFragment puts into that list and depends on the fragment calling
 * notifyDataSetChanged after changes. Row taps are forwarded to the listener given at
 * construction, passing the item stored in the holder.
 */
package com.zenmeria.fgs.homepage;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.server.model.News;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link News} and makes a call to the
 * specified {@link NewsFragment.OnListFragmentInteractionListener}.
 */
public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the very list object the fragment clears and refills, not a copy.
     */
    private final List<News> mValues;
    private final NewsFragment.OnListFragmentInteractionListener mListener;
    /**
     * A FrescoImagePresenter is created once per adapter and reused for every row.
     */
    private ImagePresenter imagePresenter;


    public NewsRecyclerViewAdapter(List<News> items, NewsFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        imagePresenter = new FrescoImagePresenter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_news, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is kept on the holder so that a tap reports whichever item the holder currently
        // shows.
        holder.mItem = mValues.get(position);
        // The views and the fields do not match by name: the title view gets the text content, the
        // description view gets the site, and the type button gets the title.
        holder.mTitleView.setText(mValues.get(position).getTextContent());
        holder.mDescView.setText(mValues.get(position).getSite());
        holder.mTypeView.setText(mValues.get(position).getTitle());
        // Items whose date fails to parse show empty year, month and day views, so a recycled
        // holder does not keep the previous item's date.
        Date date = Utils.String2Date(mValues.get(position).getInfoDate());
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so it indexes cn_month directly; a March date gives 2,
            // the third entry. The array therefore needs twelve entries.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            CharSequence[] strArray = holder.mView.getResources().getTextArray(R.array.cn_month);
            holder.mYearView.setText(String.valueOf(year));
            holder.mMonthView.setText(strArray[month]);
            holder.mDayView.setText(String.valueOf(day));
        } else {
            holder.mYearView.setText("");
            holder.mMonthView.setText("");
            holder.mDayView.setText("");
        }
        // Uri.parse does not accept null, so every item needs a non-null image URL.
        imagePresenter.onPresentImage(holder.mImageView, Uri.parse(mValues.get(position).getImageUrl()));
        // A fresh listener replaces the previous one on each bind, so a recycled holder does not
        // keep a listener from its earlier row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener can be null when the adapter was built with a null listener.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mDescView;
        /**
         * A Button used as a label; it shows the item's title.
         */
        public final Button mTypeView;
        public final SimpleDraweeView mImageView;
        public final TextView mYearView;
        public final TextView mMonthView;
        public final TextView mDayView;

        public News mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.news_title_view);
            mDescView = view.findViewById(R.id.news_desc_view);
            mTypeView = view.findViewById(R.id.news_type_view);
            mImageView = view.findViewById(R.id.news_image_view);
            mYearView = view.findViewById(R.id.news_year_view);
            mMonthView = view.findViewById(R.id.news_month_view);
            mDayView = view.findViewById(R.id.news_day_view);
        }

        @Override
        public String toString() {
            // Adds the displayed title text to the default holder description.
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
