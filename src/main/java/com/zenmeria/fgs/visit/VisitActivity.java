/*
 * Shows the scenic spots of one of several app pages as a list, with a header above it holding
 * page cards, dots and a background image. setOnCreate reads the page set, the start page and its
 * index from the launching intent, and must run before findView builds the views from them. The
 * field position is shared by the pager listener, the header swipe handler and the network reply
 * check. Every page switch goes through refreshPageData, which moves the dots, background and
 * pager, then shows the cached list for that page id or requests it. Scrolling the list fades the
 * header and switches the toolbar between a blank and a titled look.
 */
package com.zenmeria.fgs.visit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.homepage.Map2DActivity;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Data;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.util.FrescoLoadUtil;
import com.zenmeria.fgs.util.Utils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class VisitActivity extends CommonActivity {

    private RecyclerViewHeader recyclerViewHeader;

    private RecyclerView recyclerView;
    private ScenicSpotsAdapter adapter;
    private LinearLayoutManager layoutManager;

    private LinearLayout ll_bg;
    private LinearLayout ll_shami;
    private ImageView iv_scenic_spot_introduce_bg;
    private AppBarLayout appBarLayout;

    // 每个item的集合
    private List<ScenicSpotsListBean> mData;

    private PreferenceManager pm;
    private String userId;
    private String session;
    /**
     * Login values read once here and reused by later page requests; the first request in findView
     * reads them again from the preferences.
     */
    private String lang;

    // ViewPager相关布局
    private ViewPager mViewPager;
    /**
     * Every page the screen can switch to; position indexes into it and must stay between 0 and
     * size - 1.
     */
    private ArrayList<AppPageData> appPageList;

    // 分页器
    private VisitViewPageAdapter pageAdapter;
    // 点的集合
    private LinearLayout ll_point;
    // 当前选中的点
    private int position;

    /**
     * Id of the start page only; refreshPageData uses a local id of the same name for later pages.
     */
    private String appPageId;

    private String title;

    // 保存每个分页景点信息
    private Map<String, List<ScenicSpotsListBean>> listMap;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scenic_spots_list_activity);

        appPageList = (ArrayList<AppPageData>) Data.cast(getIntent()
                .getSerializableExtra("page_list"));
        // page_data must be in the intent, since its id and title are read at once.
        AppPageData appPageData = (AppPageData) getIntent().getSerializableExtra("page_data");
        appPageId = String.valueOf(appPageData.getAppPageId());
        title = appPageData.getTitle();
        // Falls back to the first page when page_index is absent.
        position = getIntent().getIntExtra("page_index", 0);

        // Zero stands for the list being back at its start, the only state in which header swipes
        // change the page.
        mDistanceY = 0;

        // 初始化数据源
        mData = new ArrayList<>();

        listMap = new HashMap<String, List<ScenicSpotsListBean>>();

        // 获取User id session
        pm = PreferenceManager.getInstance(this);
        userId = pm.getLoginUserId();
        session = pm.getLoginSession();
        lang = pm.getLang();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setOnDestroy() {
        mData.clear();
        mData = null;
    }

    public void initViewPager() {
        pageAdapter = new VisitViewPageAdapter(this, appPageList);

        mViewPager.setAdapter(pageAdapter);

        // A limit equal to the page count keeps every card alive, so cards are not destroyed and
        // rebuilt while switching.
        mViewPager.setOffscreenPageLimit(appPageList.size());

        mViewPager.setCurrentItem(position);
        // A swipe that the pager takes itself changes the list as the header's swipe does.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // refreshPageData sets position before it moves the pager, so the listener's call
                // caused by setCurrentItem finds index equal to position and does not refresh
                // twice.
                if (index != position) {
                    position = index;
                    refreshPageData(index);
                }
            }
        });

        setLayoutPoint(position);
    }

    private void setLayoutPoint(int index) {

        // 清楚所有点
        ll_point.removeAllViews();

        for (int i = 0; i < appPageList.size(); i++) {
            // 创建ImageView对象
            ImageView point = new ImageView(this);
            // Dots are 30 by 30 pixels with 10 pixel side gaps; with three pages and index 1, only
            // the middle dot gets the selected image.
            LinearLayout.LayoutParams ivParam=new LinearLayout.LayoutParams(30, 30);
            ivParam.setMargins(10, 0, 10, 0);
            point.setLayoutParams(ivParam);
            // 给空件设置资源
            if(index == i){
                point.setImageDrawable(getResources().getDrawable(
                        R.drawable.point_selected));
            }else{
                point.setImageDrawable(getResources().getDrawable(
                        R.drawable.point_unselected));
            }
            // 添加到线性布局管理器中
            ll_point.addView(point);
        }
    }

    @Override
    public void findView() {

        iv_scenic_spot_introduce_bg = findViewById(R.id.iv_scenic_spot_introduce_bg);

        appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setBackgroundResource(R.color.translucent);

        ll_shami = findViewById(R.id.ll_shami);
        ll_bg = findViewById(R.id.ll_bg);

        recyclerViewHeader = findViewById(R.id.recyclerViewHeader);

        mViewPager = findViewById(R.id.viewPager);

        ll_point = findViewById(R.id.ll_point);

        // 初始化ViewPager
        initViewPager();


        // position is still the start index taken from the intent here.
        setBackgroundImage(position);

        setGestureListener();

        // mData is null only once setOnDestroy has run.
        if (mData == null) {
            return;
        }
        if (mData.size() <= 0) {
            // The request is asynchronous, so its reply is handled after the rest of findView has
            // created adapter.
            getData(pm.getLoginUserId()
                    , pm.getLoginSession()
                    , pm.getLang()
                    ,appPageId);
        }
        layoutManager = new LinearLayoutManager(this);

        recyclerView = findViewById(R.id.scenicSpotCardViewList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_fade_in));

        // Places the header above the list items so it scrolls with them.
        recyclerViewHeader.attachTo(recyclerView);

        adapter = new ScenicSpotsAdapter();
        adapter.setOnItemClickListener(new ListItemClick<ScenicSpotsListBean>() {
            @Override
            public void onItemClick(View v, int position, ScenicSpotsListBean data) {
                // Clears the static game data before the spot page opens; only the spot id is
                // passed on from the item.
                MyApplication.gameSupportBeans = null;
                Intent intent = new Intent(VisitActivity.this, ScenicSpotIntroduceActivity.class);
                intent.putExtra("scenic_spot_id", data.getScenicId());
                intent.putExtra("is_to_main_activity", false);
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        setOnScrollListener();

        // 清空数据源 释放内存
        mData.clear();
    }

    private void setBackgroundImage(final int index){

        // index must be within appPageList; the bitmap loads asynchronously, and a cancel or
        // failure keeps the previous background.
        String url = appPageList.get(index).getImage();
        FrescoLoadUtil.getInstance().loadImageBitmap(url,
                new FrescoLoadUtil.FrescoBitmapCallback<Bitmap>() {
                    @Override
                    public void onCancel(Uri uri) {

                    }

                    @Override
                    public void onSuccess(Uri uri, Bitmap bitmap) {
                        iv_scenic_spot_introduce_bg.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(Uri uri, Throwable throwable) {
                    }
                });
    }

    private float mCurPosX;
    private float mCurPosY;
    private float mPosX;
    private float mPosY;

    private void setGestureListener() {

        // Returning true consumes every header touch, so DOWN, MOVE and UP all reach this
        // listener.
        recyclerViewHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    // 手指按下的瞬间
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        mPosY = event.getY();
                        // A tap without moves ends where it began, not where the last swipe ended.
                        mCurPosX = mPosX;
                        mCurPosY = mPosY;
                        break;

                    // 手指按住屏幕拖动
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();
                        mCurPosY = event.getY();
                        break;

                    // 手指离开屏幕的瞬间
                    case MotionEvent.ACTION_UP:

                        // Only the last MOVE point counts: more than 50 pixels right means the
                        // previous page, more than 50 left the next one. For example, down at x
                        // 300 and last move at x 200 gives -100, so page position + 1 is shown if
                        // it exists.
                        if (mCurPosX - mPosX > 0
                                && (Math.abs(mCurPosX - mPosX) > 50)
                                && mDistanceY == 0) {
                            // 上一页
                            if(position > 0){
                                position --;
                                refreshPageData(position);
                            }
                        }

                        if (mCurPosX - mPosX < 0
                                && (Math.abs(mCurPosX - mPosX) > 50)
                                && mDistanceY == 0) {

                            // The bounds checks keep position inside the page list at both ends.
                            if(position < appPageList.size() - 1){
                                position ++;
                                refreshPageData(position);
                            }
                        }

                        break;
                }

                return true;
            }

        });
    }

    // 切换分页并刷新列表
    private void refreshPageData(int index){

        // title appears in the toolbar only once the scroll fade reaches its titled state.
        title = appPageList.get(index).getTitle();

        setLayoutPoint(index);

        setBackgroundImage(index);

        mViewPager.setCurrentItem(index);

        // Page ids are turned into strings to match the keys getData stores under.
        String appPageId = String.valueOf(appPageList.get(index).getAppPageId());

        List<ScenicSpotsListBean> beans = listMap.get(appPageId);

        // A page never loaded, or whose request failed or returned an error, is fetched again; a
        // cached page is shown without a request.
        if(beans == null){
            getData(userId, session, lang, appPageId);
        }else {
            adapter.setDataList(beans);
        }
    }

    /**
     * Running sum of vertical scroll deltas in pixels; page switches do not reset it.
     */
    private int mDistanceY;

    private void setOnScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The scroll states are not acted on; only onScrolled drives the fade.
                switch (newState) {

                    // 没有滚动
                    case RecyclerView.SCROLL_STATE_IDLE:

                        break;

                    // 正在拖动
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        break;

                    // 惯性滚动中
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mDistanceY += dy;
                if (mDistanceY <= 500) {
                    // 当滚动距离在500以内的时候，背景透明度随滚动距离变化，从而模拟出一个渐变的效果
                    float alpha = (255 - mDistanceY * 255 / 500) / 255f;
                    ll_bg.setAlpha(alpha);
                    ll_shami.setAlpha(alpha);
                    float titleAlpha = 1 - alpha;
                    // titleAlpha passes 0.8 from mDistanceY 402 on, where 402 * 255 / 500 = 205
                    // and alpha = 50 / 255, about 0.196. Each scroll step in that band sets the
                    // bar background again and restarts its fade-in.
                    if (titleAlpha > 0.8) {

                        appBarLayout.setAlpha(titleAlpha);
                        appBarLayout.setBackgroundResource(R.drawable.topbar_bg);
                        appBarLayout.startAnimation(AnimationUtils.loadAnimation(VisitActivity.this, R.anim.anim_fade_in));
                        setNavigationIcon(R.drawable.btn_back_gold);
                        setToolbarTitle(title);
                        setRightActionIcon(R.drawable.btn_2d_map_gold);

                    } else {

                        appBarLayout.setBackgroundResource(R.color.translucent);
                        setNavigationIcon(R.drawable.btn_back);
                        setToolbarTitle(" ");

                        setRightActionIcon(R.drawable.btn_2d_map_white);
                    }
                } else {
                    // Past 500 only the alphas are set; the bar background, icons and title keep
                    // what the last step within 500 set.
                    ll_bg.setAlpha(0);
                    ll_shami.setAlpha(0f);
                    appBarLayout.setAlpha(1.0f);
                }

            }
        });

    }

    // 加载id扫描获取数据
    private void getData(String userId, String session, String lang, String appPageId) {
        // The API takes appPageId before lang, unlike the order of this method's parameters.
        ServiceFactory.getInstance().getSpotsListAPI().getListScenic(userId, session, appPageId, lang)
                .enqueue(new SessionCallback<Result<List<ScenicSpotsListBean>>>(this) {
                    @Override
                    public void onSessionResponse(Call<Result<List<ScenicSpotsListBean>>> call, Response<Result<List<ScenicSpotsListBean>>> response) {

                        Result<List<ScenicSpotsListBean>> result = response.body();

                        // A reply without a body is ignored and shows no message.
                        if (result == null) {
                            return;
                        }
                        // A reply for a page the user has since left is dropped; that page asks
                        // again when it is shown.
                        if (!appPageId.equals(String.valueOf(appPageList.get(position).getAppPageId()))) {
                            return;
                        }

                        // A non-zero error code is ignored without caching, so the page is
                        // requested again the next time it is shown.
                        if (result.getErrorCode() == 0) {
                            // An empty result empties mData too, and the list is cached for the
                            // page.
                            if (mData == null) {
                                mData = new ArrayList<>();
                            } else {
                                mData.clear();
                            }
                            mData.addAll(result.getResult());

                            // The adapter is given mData, while the cache stores the result list
                            // itself.
                            adapter.setDataList(mData);

                            // 记录本次分页数据
                            listMap.put(appPageId, result.getResult());
                        }
                    }

                    @Override
                    public void onSessionFailure(Call<Result<List<ScenicSpotsListBean>>> call, Throwable t) {
                        // A failed call prints its trace and shows a generic error toast; nothing
                        // is cached, so the page is asked for again later.
                        t.printStackTrace();
                        Utils.Toast(getString(R.string.normal_error), VisitActivity.this);
                    }
                });
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView tv) {
        // The toolbar starts with the white back icon and a blank title, the same look as the
        // untitled state of the scroll fade.
        toolbar.setNavigationIcon(R.drawable.btn_back);

        tv.setText(" ");
        tv.setTextColor(ContextCompat.getColor(this,R.color.c2_black));
    }
    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // The white map icon matches the untitled state; the scroll fade swaps it for the gold
        // one.
        item.setIcon(R.drawable.btn_2d_map_white);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.right_menu_btn: {
                // The map button opens the 2D map screen; any other menu item is left unhandled by
                // returning false.
                startActivity(new Intent(VisitActivity.this, Map2DActivity.class));
                return true;
            }
        }
        return false;
    }
}
