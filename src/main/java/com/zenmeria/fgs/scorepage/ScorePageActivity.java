/*
 * Shows a result screen that reads its score, text, caller class, spot id and fromType from the
 * launching Intent. initView finds the views, and getData fills them and shows the lucky hint only
 * for the five share types: pray, sitting, read, walk and write. The confirm button is the only
 * exit, because Back is ignored. A beacon-card launch first posts two EventBus events. The five
 * share types then go through toShare to their next screen, and every other type posts
 * CloseWeb(true). Both paths finish this activity.
 */
package com.zenmeria.fgs.scorepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.main.CloseWeb;
import com.zenmeria.fgs.main.MessageEvent;
import com.zenmeria.fgs.main.MessageEventType;
import com.zenmeria.fgs.practice.Scriptures_preview_Activity;
import com.zenmeria.fgs.share.ShareVersesActivity;

import org.greenrobot.eventbus.EventBus;

public class ScorePageActivity extends Activity {

    private TextView score_page_tv_score;
    private TextView show_context;
    private TextView tv_lucky;
    /**
     * This field is static, so all instances share it, and each getData call overwrites it with
     * that launch's "call_from" extra, which is null when the extra is absent.
     */
    private static Class callFromClass;
    private int scenicId;

    private TextView tv_confirm;

    /**
     * Callers send these values in the "fromType" extra. Only 10, 11, 13, 14 and 15 change
     * behaviour here. Any other value, including the -1 default, shows no lucky hint and takes the
     * CloseWeb path.
     */
    private final int FROM_TYPE_POUR_WATER = 0;// 倒水游戏
    private final int FROM_TYPE_TRACKER = 1;// 祝福视频
    private final int FROM_TYPE_PART = 2;// 园内预览
    public static final int FROM_TYPE_TRAVELS_NOTE = 3;
    private final int FROM_TYPE_TOUR = 4; //圆内游览
    public static final int FROM_TYPE_ARGame = 5;//AR游戏
    public static final int FROM_TYPE_SCENIC = 6;//景点玩法
    public static final int FROM_TYPE_GAME_WEB = 7;//游戏
    public static final int FROM_TYPE_GAME_PREVIEW_SHARE = 8;//游戏预览
    public static final int FROM_TYPE_GAME_PREVIEW_DONE = 9;//游戏预览
    public static final int FROM_TYPE_PRAY= 10;//祈福
    public static final int FROM_TYPE_SITTING= 11;//坐地听讲  结束时候跳转到分享
    public static final int FROM_TYPE_ANNUALSTAMP= 12;//关灯集印章完成跳转
    public static final int FROM_TYPE_READ = 13; //经文朗读
    public static final int FROM_TYPE_WALK= 14;//献步分享
    public static final int FROM_TYPE_WRITE = 15;//经文书写
    private int fromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_page);
        // initView must run before getData, because getData calls setVisibility and setText on the
        // views it finds. Swapping the two calls would throw a NullPointerException.
        initView();
        getData();
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A game started from a beacon card has ended: its spot page receives the punch
                // step and the main screen hides the beacon tip.
                if (getIntent().getBooleanExtra("is_from_beacon", false)) {
                    postMessageEvent(MessageEventType.BeaconGameEnd);
                    postMessageEvent(MessageEventType.HideBeaconCardDoll);
                }
                // This list must stay in step with the tv_lucky check in getData and with the cases
                // in toShare.
                if(fromType != FROM_TYPE_PRAY && fromType != FROM_TYPE_SITTING && fromType != FROM_TYPE_READ && fromType != FROM_TYPE_WALK && fromType != FROM_TYPE_WRITE)
                {
                    // CloseWeb is posted only on this branch, so the share types leave any web
                    // page subscribed to it open.
                    EventBus.getDefault().post(new CloseWeb(true));
                    ScorePageActivity.this.finish();
                }
                else
                {
                    // toShare calls startActivity before this finish, so the next screen is
                    // launched while this one closes. For the write type, toShare has already
                    // called finish itself.
                    toShare();
                    ScorePageActivity.this.finish();
                }
            }
        });
    }

    /**
     * Wraps the type in a new MessageEvent and posts it on the default EventBus. What happens next
     * depends on the subscribers.
     */
    private void postMessageEvent(MessageEventType type) {
        MessageEvent event = new MessageEvent();
        event.setMessageEventType(type);
        EventBus.getDefault().post(event);
    }

    private void initView() {
        tv_lucky = findViewById(R.id.tv_lucky);
        show_context = findViewById(R.id.show_context);
        score_page_tv_score = findViewById(R.id.score_page_tv_score);
        tv_confirm = findViewById(R.id.tv_confirm);
    }

    /**
     * The override does not call super, so the Back key does nothing and the user must leave
     * through tv_confirm.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Picks the next screen from fromType. Pray, sitting, walk and read all open
     * ShareVersesActivity and differ only in the VERSES_TYPE extra. Write opens
     * Scriptures_preview_Activity instead. Any other type starts nothing.
     */
    private void toShare()
    {
        switch (fromType)
        {
            case ScorePageActivity.FROM_TYPE_PRAY: //祈福分享
                Intent intent_share = new Intent(this, ShareVersesActivity.class);
                intent_share.putExtra(ShareVersesActivity.VERSES_TYPE, ShareVersesActivity.VERSES_TYPE_PRAY);
                startActivity(intent_share);
                break;
            case ScorePageActivity.FROM_TYPE_SITTING:
                Intent sit = new Intent(this, ShareVersesActivity.class);
                sit.putExtra(ShareVersesActivity.VERSES_TYPE, ShareVersesActivity.VERSES_TYPE_SETTING);
                startActivity(sit);
                break;
            case ScorePageActivity.FROM_TYPE_WALK:
                Intent walk = new Intent(this, ShareVersesActivity.class);
                walk.putExtra(ShareVersesActivity.VERSES_TYPE, ShareVersesActivity.VERSES_TYPE_WALK);
                startActivity(walk);
                break;
            case ScorePageActivity.FROM_TYPE_READ:
                Intent read = new Intent(this, ShareVersesActivity.class);
                read.putExtra(ShareVersesActivity.VERSES_TYPE, ShareVersesActivity.VERSES_TYPE_READ);
                startActivity(read);
                break;
            case FROM_TYPE_WRITE:
                Intent writeIntent = new Intent(this, Scriptures_preview_Activity.class);
                // The "imgUrl" extra is passed on unchanged, so it is null when the launcher did
                // not supply it.
                String url = getIntent().getStringExtra("imgUrl");
                writeIntent.putExtra("imgUrl", url);
                startActivity(writeIntent);
                finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        Intent intent = getIntent();
        String score = intent.getStringExtra("score");
        String showContext = intent.getStringExtra("showContext");
        callFromClass = (Class) intent.getSerializableExtra("call_from");
        // The spot id falls back to -1 when the launcher gives none.
        scenicId = intent.getIntExtra("scenic_spot_id" , -1);

        // The -1 fallback matches no FROM_TYPE constant. A launch without this extra therefore
        // hides tv_lucky and closes through CloseWeb.
        fromType = intent.getIntExtra("fromType", -1);
        // the lucky hint is only shown for the types that continue to sharing
        tv_lucky.setVisibility((fromType == FROM_TYPE_PRAY || fromType == FROM_TYPE_SITTING || fromType == FROM_TYPE_READ || fromType == FROM_TYPE_WALK || fromType == FROM_TYPE_WRITE) ? View.VISIBLE : View.GONE);
        // When an extra is missing, these null checks keep the layout's own text instead of
        // setting null.
        if (score != null) {
            score_page_tv_score.setText(score);
        }
        if (showContext != null) {
            show_context.setText(showContext);
        }
    }

}
