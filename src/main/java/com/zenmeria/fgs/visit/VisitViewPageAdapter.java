/*
 * Builds one header card per app page, holding that page's title image and description text. Each
 * card is inflated when the pager asks for it and removed from the container when the pager drops
 * it. The title image loads asynchronously and falls back to a default picture on failure. The
 * card view is its own page key, which isViewFromObject compares by identity.
 */
package com.zenmeria.fgs.visit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.util.FrescoLoadUtil;

import java.util.ArrayList;

public class VisitViewPageAdapter extends PagerAdapter {

    private ArrayList<AppPageData> appPageData;

    /**
     * The context is not kept; inflation uses the container's context instead.
     */
    VisitViewPageAdapter(Context context, ArrayList<AppPageData> data){
        appPageData = data;
    }

    // 返回要显示的条目的数量
    @Override
    public int getCount() {
        // data must not be null, since its size is read directly.
        return appPageData.size();
    }

    // 判断条目是否是用一对象,此方法是必须重新的.
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // instantiateItem和destroyItem 相当于 getView

    // 初始化条目
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 加载一个界面 返回一个View对象
        // 1. 将一个布局文件转换成View对象
        View view = View.inflate(container.getContext(), R.layout.scenic_spots_page_item, null);

        final ImageView iv_scenic_title =  view.findViewById(R.id.iv_scenic_title);
        TextView tv_scenic_content = view.findViewById(R.id.tv_scenic_content);

        // position comes from the pager and is always below getCount, so the get stays in range.
        AppPageData data = appPageData.get(position);

        String scenicContent = data.getDescription();

        String url = data.getDetailTitleImage();
        FrescoLoadUtil.getInstance().loadImageBitmap(url,
                new FrescoLoadUtil.FrescoBitmapCallback<Bitmap>() {
                    @Override
                    public void onCancel(Uri uri) {

                    }

                    @Override
                    public void onSuccess(Uri uri, Bitmap bitmap) {
                        iv_scenic_title.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(Uri uri, Throwable throwable) {
                        // A failed load shows the default picture, while a cancel leaves the image
                        // view empty.
                        iv_scenic_title.setImageResource(R.drawable.defaultpic_960);
                    }
                });

        tv_scenic_content.setText(scenicContent);

        // The card is added before the image callback may fire, so a late bitmap still lands in
        // the shown view.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
