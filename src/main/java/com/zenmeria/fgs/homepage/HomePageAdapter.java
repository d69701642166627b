/*
 * Pager adapter for the home screen cards. instantiateItem inflates a card per AppPageData entry,
 * loads the entry's icon with Fresco, adds the card to the container and returns the card itself
 * as the page key. isViewFromObject and destroyItem both depend on that key being the view. Taps
 * on a card's image are reported by position to the optional OnItemClickListener.
 */
package com.zenmeria.fgs.homepage;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class HomePageAdapter extends PagerAdapter {
    private ImagePresenter imagePresenter = new FrescoImagePresenter();
    /**
     * The list reference is kept as passed, not copied. getCount and instantiateItem read straight
     * from the caller's list.
     */
    private ArrayList<AppPageData> appPageData;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public HomePageAdapter(Context context, ArrayList<AppPageData> appPageData) {
        this.mContext = context;
        this.appPageData = appPageData;
    }

    @Override
    public int getCount() {
        return appPageData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works only because instantiateItem returns the card view as the key
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with no parent, then attached by the addView call below, which the pager needs
        // before the card is shown.
        View cardView = View.inflate(container.getContext(), R.layout.home_page_item, null);
        SimpleDraweeView iv_item = cardView.findViewById(R.id.iv_item);

        final AppPageData item = appPageData.get(position);
        //设置图片
        imagePresenter.onPresentImage(iv_item, Uri.parse(item.getIcon()));

        // The position is captured when the card is created. The listener is looked up at click
        // time, so a listener set after this call still receives clicks.
        iv_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onClick(position);
                }
            }
        });
        container.addView(cardView);

        return cardView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Safe to cast because every key returned by instantiateItem is the card view.
        container.removeView((View)object);
    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

}
