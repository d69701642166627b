/*
 * Shows the flowers of one series in a two-column grid and drives the completion button below it.
 * setOnCreate reads the series id, scenic spot id, title, AR-game flag and catch count from the
 * launching intent. findView builds the grid and requests the flower list, and the response fills
 * mData, the adapter, the title and the background. The AR-game flag decides most behaviour: with
 * it the button ends the game and awards points; without it the button stays disabled until every
 * listed flower is caught, and then it opens LuckWords. findView reads fields set in setOnCreate,
 * so setOnCreate must run first.
 */
package com.zenmeria.fgs.lotus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.main.ListItemClick;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.SessionCallback;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.DividerGridItemDecoration;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class LotusThreeNiceActivity extends CommonActivity implements View.OnClickListener{

    /**
     * Intent extra keys read in setOnCreate; CATCH_COUNTS carries the number that is sent as
     * points when an AR game ends.
     */
    public static final String CATCH_COUNTS = "CATCH_COUNTS";
    public static final String SERIES_NAME = "seriesName";
    public static final String SERIES_ID = "seriesId";
    public static final String IS_FROM_AR_GAME = "is_from_ar_game";
    private final String TAG = "TravelsNoteFragment";

    private int seriesId;
    private SimpleDraweeView bgImg;
    private String seriesName;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private LotusFlowerAdapter adapter;
    private ImagePresenter imagePresenter;

    private List<FlowerListBean> mData;
    private PreferenceManager pm;

    /**
     * Values compared with FlowerListBean.getUserCatch(); only NOT_CATCH is tested, so any other
     * value counts as caught.
     */
    private final int CATCH = 1;
    private final int NOT_CATCH = 0;
    private final int gridViewNumber  = 2;
    private Button completeBtn;
    private boolean isFromARGame = false;
    private int scenicId;//景區ID
    private int catchCounts;//拍摄数量


    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lotus_nice_three_activity);

        mData = new ArrayList<>();
        imagePresenter = new FrescoImagePresenter();

         pm = PreferenceManager.getInstance(getApplicationContext());

        Intent it  = getIntent();
        // Missing extras fall back to -1 for the ids, false for the flag and 0 for the count; a
        // count of 0 makes the finished game skip the points request.
        seriesId = it.getIntExtra(SERIES_ID,-1);
        scenicId = it.getIntExtra("scenic_spot_id", -1);//景區ID
        seriesName = it.getStringExtra(SERIES_NAME);
        isFromARGame = it.getBooleanExtra(IS_FROM_AR_GAME, false);
        catchCounts = it.getIntExtra(CATCH_COUNTS, 0);
    }

    @Override
    public void setOnDestroy() {
        mData.clear();
        mData = null;
    }

    @Override
    public void findView() {
         completeBtn = findViewById(R.id.completeBtn);
        // In an AR game the button keeps its default enabled state and shows the end-game text;
        // otherwise it starts disabled until the loaded list shows every flower caught.
        if (isFromARGame){
            completeBtn.setText(R.string.game_end);
        }else{
            setSaveBtnDisable();
        }
        completeBtn.setOnClickListener(this);
        bgImg = findViewById(R.id.bgImg);
        layoutManager = new GridLayoutManager(this, gridViewNumber);
        recyclerView = findViewById(R.id.flowersList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LotusFlowerAdapter(this);
        adapter.setOnItemClickListener(new ListItemClick<FlowerListBean>() {
            @Override
            public void onItemClick(View v, int position, FlowerListBean data) {
                // Uncaught flowers are shown but ignore clicks; caught ones open the explain card
                // with the flower's id and name.
                if (data.getUserCatch()==NOT_CATCH) return;//未拥有的荷花，不执行跳动
                Intent intent = new Intent(LotusThreeNiceActivity.this,LotusExplainCard.class);
                intent.putExtra(LotusExplainCard.LOTUS_EXPLAIN_ID,data.getFlowerId());
                intent.putExtra(LotusExplainCard.LOTUS_EXPLAIN_CARD,data.getFlowerName());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // mData stays empty from here until the list response arrives.
        mData.clear();
        // The stored user id goes into the token position of the request, together with the
        // session and the language.
        String token = pm.getLoginUserId();
        String session = pm.getLoginSession();
        String lang = pm.getLang();

        loadData(token,session,seriesId, lang);

    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView tvToolbarTitle) {
        if (isFromARGame){
            toolbar.setEnabled(false);
        }else {
            toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        }
        tvToolbarTitle.setText(seriesName);

    }

    @Override
    public void onBackPressed() {
        //是否来自ARGamefragment
        if (isFromARGame){
            // Coming from an AR game, back opens the scenic spot page with all extras this
            // activity received; in every case this activity then finishes.
            Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        finish();
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        if (isFromARGame){
            item.setVisible(false);
        }else{
            item.setIcon(R.drawable.btn_blank);
            item.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.completeBtn:
                if (isFromARGame){
                    //结束Game,走加分流程
                    if (catchCounts > 0) {//添加积分
                        AddUserPointsCallBack callback = new AddUserPointsCallBack();
                        callback.setCallBack(new AddUserPointsCallInterface() {
                            @Override
                            public void addSuccess(UserPoints points) {
                                //增加积分后，根据返回的积分进行跳转显示
                                int s = points.getPoint();
                                // A returned point value of 0 or less counts as a failed award:
                                // the flag requests the failure dialog, and onBackPressed returns
                                // to the scenic spot page because isFromARGame is true on this
                                // path.
                                if (s > 0) {
                                    // Example: 3 returned points open the score page with the text
                                    // "3", the finish-game label, the fromType extra (default 0)
                                    // and scenicId, and then this activity closes.
                                    Utils.startActivityToScorePage(LotusThreeNiceActivity.this, s+"", getString(R.string.finish_game), getIntent().getIntExtra("fromType", 0),scenicId);
                                    finish();
                                }else {
                                    //add score failed
                                    MyApplication.isShowAddScoreFailedDialog = true;
                                    onBackPressed();
                                }
                            }

                            @Override
                            public void addFailed() {
                                // A failed request also leaves through onBackPressed, so the user
                                // lands on the scenic spot page without seeing a score page.
                                onBackPressed();
                            }
                        });
                        // The catch action is sent with counts 0 and catchCounts as the points.
                        Utils.addUserPoints(this, AddScoreType.CATCH, 0, catchCounts, callback);
                    } else {
                        Utils.startActivityToScorePage(this, "0", getString(R.string.finish_game), getIntent().getIntExtra("fromType", 0),scenicId);
                    }

                }else {
                    //走转盘流程
                    Intent it = new Intent(this,LuckWords.class);
                    startActivity(it);
                }
                break;
        }
    }

    /**
     * 获取网络数据
     * @param PageID
     */
    private void loadData(String token ,String session,int PageID,String viewLang){
        // PageID carries the series id; the callback runs asynchronously, so the grid, title and
        // button change only when it arrives.
        ServiceFactory.getInstance().getLotusApiService().getFlowerList(token,session,PageID,viewLang).enqueue(new SessionCallback<Result<LotusFlowerBean>>(this){
            @Override
            public void onSessionResponse(Call<Result<LotusFlowerBean>> call, Response<Result<LotusFlowerBean>> response) {
                // Returns when isStop() reports true, before any view or mData (which setOnDestroy
                // sets to null) is touched.
                if (isStop()){
                    return;
                }
                Result<LotusFlowerBean> result = response.body();

                // A missing body or missing payload is ignored without the error toast; only a
                // non-zero error code or a transport failure shows that toast.
                if (null == result) {
                    return;
                }
                if (null == result.getResult()) {
                    return;
                }

                if (result.getErrorCode() == 0) {

                    if (result.getResult() != null) {
                        seriesName = result.getResult().getSeriesName();
                        // A null series name keeps the title taken from the intent extra in
                        // setupToolBar.
                        if (seriesName != null) setToolbarTitle(seriesName);
                    }
                    imagePresenter.onPresentImage(bgImg, Uri.parse(result.getResult().getBackgroundImg()));

                    // A null or empty flower list leaves the previous grid and the button state
                    // unchanged.
                    if (result.getResult().getFlowerList() != null && result.getResult().getFlowerList().size()>0){

                        mData.clear();
                        mData.addAll(result.getResult().getFlowerList());
                        adapter.setDataList(mData);
                        isDimCompleteBtn();
                    }


                } else {//返回错误
                    Utils.Toast(getString(R.string.normal_error), LotusThreeNiceActivity.this);
                }
            }

            @Override
            public void onSessionFailure(Call<Result<LotusFlowerBean>> call, Throwable t) {
                t.printStackTrace();
                Utils.Toast(getString(R.string.normal_error), LotusThreeNiceActivity.this);

            }
        });

    }

    /**
     * 是否可点击->打开完成按钮
     */
    private void isDimCompleteBtn() {
        if (isFromARGame) return;//此种情况，完成按钮，一直打开
        // The loop enables the button for each caught flower it passes, and it disables the button
        // and stops at the first uncaught one. The button therefore ends disabled if any flower is
        // uncaught and enabled only when all are. Example: caught, caught, uncaught gives enable,
        // enable, then disable.
        for (FlowerListBean data:mData) {
            if (data.getUserCatch()==NOT_CATCH){//如果有尚未拥有的，就不可点击
                setSaveBtnDisable();
                break;
            }
            setSaveBtnEnable();
        }
    }

    /**
     * Disabling blocks clicks and switches to the off background and gray text; setSaveBtnEnable
     * restores the active background and white text.
     */
    public void setSaveBtnDisable() {
        completeBtn.setEnabled(false);
        completeBtn.setBackgroundResource(R.drawable.btn_long_off);
        completeBtn.setTextColor(getResources().getColor(R.color.switch_gray));
    }

    public void setSaveBtnEnable() {
        completeBtn.setEnabled(true);
        completeBtn.setBackgroundResource(R.drawable.btn_bg);
        completeBtn.setTextColor(getResources().getColor(R.color.c4_white));

    }

}
