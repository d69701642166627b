/*
 * Shows a RecyclerView list of scenic-spot cards. Each bean's integer type picks both the inflated
 * layout and the holder class, and the public onBindViewHolder then hands the holder to a private
 * overload matching its class. Multi-image cards build a swipeable pager of images with dot
 * indicators. Item cards nest a CardViewItemAdapter in a grid or a single column. Button and
 * footer cards forward taps to listeners the caller supplies. The context must be an Activity,
 * because image and pager heights are derived from the window's display width.
 */
package com.zenmeria.fgs.visit;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.model.ScenicSpotCardSubListBean;
import com.zenmeria.fgs.server.model.ScenicSpotCardViewBean;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class CardViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * setDataList can replace this with null; getItemCount then reports zero and addData drops new
     * beans.
     */
    private List<ScenicSpotCardViewBean> dataList = new ArrayList<ScenicSpotCardViewBean>();
    /**
     * A single presenter is reused for every image this adapter loads.
     */
    private ImagePresenter imagePresenter;
    /**
     * Receives taps on a whole card and on the footer help text.
     */
    private ListItemClick<ScenicSpotCardViewBean> mItemClick;
    /**
     * Receives taps on card buttons, including the NEARBY variant of the multi-image card.
     */
    private ListItemClick<ScenicSpotCardViewBean> cardViewBtnOnClick;
    /**
     * Cast to Activity when measuring the display, so any other Context type fails at bind time.
     */
    private Context context;
    /**
     * Inflates the pager pages, which are created without a parent view.
     */
    private LayoutInflater inflater;

    public CardViewAdapter(Context context) {
        imagePresenter = new FrescoImagePresenter();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(ListItemClick<ScenicSpotCardViewBean> listener) {
        this.mItemClick = listener;
    }

    public void addCardViewBtnOnClickListener(ListItemClick<ScenicSpotCardViewBean> listener) {
        this.cardViewBtnOnClick = listener;
    }

    /**
     * The caller's list is kept by reference rather than copied, and the whole list is redrawn.
     */
    public void setDataList(List<ScenicSpotCardViewBean> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public void addData(ScenicSpotCardViewBean bean) {
        if (dataList != null) {
            dataList.add(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * PHOTO_ALBUM and NEARBY share the multi-image layout. WEB_URL, PANORAMA, GAME, AR_TOUR,
     * GAME_QUESTION and BUTTON share the button layout. SERVICE_ITEM and ATTENTION share the
     * service layout, and FOOT gets the footer. No branch here creates an image, voice or video
     * holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 多图样式
        if (viewType == CardViewTypeEnum.PHOTO_ALBUM) {
            View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_multi_img, parent, false);
            return new CardViewMultiImageHolder(view);
        }
        // 多图样式 + 按钮
        else if (viewType == CardViewTypeEnum.NEARBY) {
            View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_multi_img, parent, false);
            return new CardViewMultiImageHolder(view);
        }
        // 按钮样式
        else if (viewType == CardViewTypeEnum.WEB_URL) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_btn, parent, false);
            return new CardViewButtonHolder(view);
        }
        else if (viewType == CardViewTypeEnum.PANORAMA) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_btn, parent, false);
            return new CardViewButtonHolder(view);
        }
        else if (viewType == CardViewTypeEnum.GAME) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_btn, parent, false);
            return new CardViewButtonHolder(view);
        }
        else if (viewType == CardViewTypeEnum.AR_TOUR) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_btn, parent, false);
            return new CardViewButtonHolder(view);
        }
        else if (viewType == CardViewTypeEnum.GAME_QUESTION) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_btn, parent, false);
            return new CardViewButtonHolder(view);
        }
        else if (viewType == CardViewTypeEnum.BUTTON) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_btn, parent, false);
            return new CardViewButtonHolder(view);
        }
        // 列表带图标样式（网格）
        else if (viewType == CardViewTypeEnum.SERVICE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_service, parent, false);
            return new CardViewItemHolder(view);
        }
        // 列表带图标样式（单列）
        else if (viewType == CardViewTypeEnum.ATTENTION) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_service, parent, false);
            return new CardViewItemHolder(view);
        }
        // 底部信息显示部分
        else if (viewType == CardViewTypeEnum.FOOT) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.scenic_spot_item_foot, parent, false);
            return new CardViewFootHolder(view);
        }
        // A type outside the constants above gets no holder.
        return null;
    }

    /**
     * The overload is chosen by the holder's runtime class, not by the view type; a holder of any
     * other class stays unbound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // 普通图片样式
        if (holder instanceof CardViewImageHolder) {
            onBindViewHolder((CardViewImageHolder) holder, position);
        }
        // 多图样式
        else if (holder instanceof CardViewMultiImageHolder) {
            onBindViewHolder((CardViewMultiImageHolder) holder, position);
        }
        // 语音播放样式
        else if (holder instanceof CardViewVoiceHolder) {
            onBindViewHolder((CardViewVoiceHolder) holder, position);
        }
        // 视频播放样式
        else if (holder instanceof CardViewVideoHolder) {
            onBindViewHolder((CardViewVideoHolder) holder, position);
        }
        // 按钮样式
        else if (holder instanceof CardViewButtonHolder) {
            onBindViewHolder((CardViewButtonHolder) holder, position);
        }
        // 带图标样式（竖行、横排）
        else if (holder instanceof CardViewItemHolder) {
            onBindViewHolder((CardViewItemHolder) holder, position);
        }
        //底部
        else if (holder instanceof CardViewFootHolder) {
            onBindViewHolder((CardViewFootHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is used directly as the view type, so it has to be one of the constants
        // that onCreateViewHolder handles.
        return dataList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /*
     * 普通图片样式
	 */
    private void onBindViewHolder(final CardViewImageHolder holder, final int position) {
        imagePresenter.onPresentImage(holder.cardViewImg, Uri.parse(dataList.get(position).getBgImage()));
        holder.cardViewImg.setLayoutParams(getLayoutParams());
        holder.cardViewTitle.setText(dataList.get(position).getName());
        holder.cardViewContent.setText(dataList.get(position).getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    // The reported position is the holder's current layout position, while the
                    // bean is the one captured when the item was bound.
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                }
            }
        });
    }

    /*
     * 轮播图样式
	 */
    private void onBindViewHolder(final CardViewMultiImageHolder holder, final int position) {
        // One page view is built per sub-list entry, and on every rebind.
        List<View> views = new ArrayList<>();

        for (ScenicSpotCardSubListBean data : dataList.get(position).getSubList()) {
            String imgUrl = data.getImageUrl();
            LinearLayout viewpagerItem = (LinearLayout) inflater.inflate(R.layout.scenic_spot_item_view_pager, null);
            SimpleDraweeView viewpagerItemImg = viewpagerItem.findViewById(R.id.viewPagerItemImg);
            imagePresenter.onPresentImage(viewpagerItemImg, Uri.parse(imgUrl));
            // Each page image is full width, with a height of 0.76 times the screen width; a
            // 1080px screen gives 820px.
            viewpagerItemImg.setLayoutParams(getLayoutParams());
            views.add(viewpagerItem);
        }

        // Only NEARBY cards show the button and add 15dp of bottom padding beneath it.
        if (dataList.get(position).getType() == CardViewTypeEnum.NEARBY) {
            holder.cardViewBtn.setVisibility(View.VISIBLE);
            holder.ll_layout.setPadding(0, 0, 0, Utils.dp2px(context, 15));
            holder.cardViewBtn.setText(dataList.get(position).getCardViewBtnStr());
            holder.cardViewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size check skips the callback if the list shrank below this position
                    // after binding.
                    if (cardViewBtnOnClick != null && dataList.size() > position) {
                        cardViewBtnOnClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                    }
                }
            });
        }
        //设置底部小圆点
        holder.setupPageIndicators(dataList.get(position).getSubList().size(), holder.viewpager_indicators, context);
        holder.setPageIndicatorAt(0, holder.viewpager_indicators);

        // Each bind gets a new adapter built from freshly inflated pages, so no pages carry over
        // from a recycled holder.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        holder.viewpager.setAdapter(viewPagerAdapter);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The pager gets the same 0.76 ratio as its page images, so the images fill it; for
        // example 1080 × 0.76 = 820.8, truncated to 820.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * 0.76));
        holder.viewpager.setLayoutParams(layoutParams);

        holder.viewpager.setCurrentItem(0);
        // Setting the listener replaces any listener from an earlier bind of this holder instead
        // of adding another one.
        holder.viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 设置当前小圆点选中的position
                holder.setPageIndicatorAt(position, holder.viewpager_indicators);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        holder.cardViewTitle.setText(dataList.get(position).getName());
        holder.cardViewContent.setText(dataList.get(position).getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                }
            }
        });
    }


    /*
     * 列表带图标样式
	 */
    private void onBindViewHolder(final CardViewItemHolder holder, final int position) {
        // For item cards only the title is set; the content view is left untouched.
        holder.cardViewTitle.setText(dataList.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                }
            }
        });

        RecyclerView rv_item = holder.rv_item;
        // SERVICE_ITEM cards lay out their sub-items in a two-column grid, and all other item
        // cards, such as ATTENTION, in one column.
        if (dataList.get(position).getType() == CardViewTypeEnum.SERVICE_ITEM) {
            rv_item.setLayoutManager(new GridLayoutManager(context, 2));
        } else {
            rv_item.setLayoutManager(new LinearLayoutManager(context));

        }

        rv_item.setItemAnimator(new DefaultItemAnimator());
        // A new nested adapter is created on each bind and given the bean's sub-list directly.
        CardViewItemAdapter adapter = new CardViewItemAdapter();
        rv_item.setAdapter(adapter);
        adapter.setDataList(dataList.get(position).getSubList());
    }

    /*
     * 视频播放样式
	 */
    private void onBindViewHolder(CardViewVideoHolder holder, int position) {
    }

    /*
     * 语音播放样式
     */
    private void onBindViewHolder(CardViewVoiceHolder holder, int position) {
    }


    /*
     * 按钮样式
	 */
    private void onBindViewHolder(final CardViewButtonHolder holder, final int position) {
        // Items without a background image clear the picture of a recycled holder; their text and
        // listener are bound as for any other item.
        if (dataList.get(position).getBgImage() == null) {
            holder.cardViewImg.setController(null);
        } else {
            imagePresenter.onPresentImage(holder.cardViewImg, Uri.parse(dataList.get(position).getBgImage()));
            // Layout params are resized only when an image is present.
            holder.cardViewImg.setLayoutParams(getLayoutParams());
        }

        holder.cardViewTitle.setText(dataList.get(position).getName());
        holder.cardViewContent.setText(dataList.get(position).getContent());
        // The button label comes from the bean, and taps go to cardViewBtnOnClick rather than to
        // the item listener.
        holder.cardViewBtn.setText(dataList.get(position).getCardViewBtnStr());
        holder.cardViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardViewBtnOnClick != null && dataList.size() > position) {
                    cardViewBtnOnClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                }
            }
        });
    }

    /*
     * 底部帮助
	 */
    private void onBindViewHolder(final CardViewFootHolder holder, final int position) {
        // isCanClick returns a Boolean with three states: null hides the help text and skips the
        // rest, true enables it with a listener, and false shows it disabled.
        if (dataList.get(position).isCanClick() == null) {
            holder.tv_game_help.setVisibility(View.GONE);
            return;
        }
        if (dataList.get(position).isCanClick()) {
            holder.tv_game_help.setEnabled(true);
            holder.tv_game_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClick != null && dataList.size() > position) {
                        mItemClick.onItemClick(holder.itemView, holder.getLayoutPosition(), dataList.get(position));
                    }
                }
            });
        } else {
            holder.tv_game_help.setEnabled(false);
        }
    }

    // 获取图片尺寸
    private LinearLayout.LayoutParams getLayoutParams() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        // The screen width is read again on each call, and images take the parent's width with a
        // height of 76% of the screen width.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * 0.76));
    }
}
