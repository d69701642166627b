/*
 * Opened through sendData with a title, an image path, the earned points, an optional spot id and
 * a share code, all read back from the intent in setOnCreate. Done sends positive points to the
 * score page; otherwise it opens the spot introduction when there is a spot, and it closes this
 * screen in every case. Share starts the native share with a points callback that stores the share
 * points. onResume runs again when the user comes back from the share sheet and opens the score
 * page only when a share was started and positive points have arrived.
 */
package com.zenmeria.fgs.gamify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.Utils;
import com.zenmeria.fgs.visit.ScenicSpotIntroduceActivity;

/**
 * Screenshot of a finished pour-water or couplet game. Done shows the points the game earned
 * (score page, or back to the spot when there are none); share sends the picture with the game's
 * share code and shows the share points on return.
 */
public class GamePreviewActivity extends CommonActivity implements View.OnClickListener {

    private static final String TITLE = "preview_title";
    private static final String PATH = "preview_path";
    private static final String POINT = "preview_point";
    /**
     * The same string is used as the extra given to ScenicSpotIntroduceActivity on Done.
     */
    private static final String SCENIC_ID = "scenic_spot_id";
    private static final String SHARE_TYPE = "share_type";

    private String title;
    private String path;
    private int point;
    private int scenicId;
    private String shareType;
    /**
     * Set when share is tapped, and cleared only once share points have been shown.
     */
    private boolean isShare;
    /**
     * Filled in by the points callback, and set to zero on failure.
     */
    private int sharePoint;

    /**
     * Opens the preview for a game screenshot. scenicId may be null for games played outside a
     * spot; shareType is the points code of the share ("17" pour water, "18" couplet).
     */
    public static void sendData(Activity activity, String title, String path, int point, Integer scenicId, String shareType) {
        Intent intent = new Intent(activity, GamePreviewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(PATH, path);
        intent.putExtra(POINT, point);
        // A null spot becomes -1, which fails the positive-spot check on Done.
        intent.putExtra(SCENIC_ID, scenicId == null ? -1 : scenicId);
        intent.putExtra(SHARE_TYPE, shareType);
        activity.startActivity(intent);
    }

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.game_preview_activity);
        title = getIntent().getStringExtra(TITLE);
        path = getIntent().getStringExtra(PATH);
        point = getIntent().getIntExtra(POINT, 0);
        // Defaults to -1 when the extra is absent, the same value as a null spot.
        scenicId = getIntent().getIntExtra(SCENIC_ID, -1);
        shareType = getIntent().getStringExtra(SHARE_TYPE);
    }

    @Override
    public void findView() {
        ImageView imageView = findViewById(R.id.gamePreviewImg);
        if (path != null) {
            // When the file cannot be decoded, decodeFile returns null and the view shows nothing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.gamePreviewShare).setOnClickListener(this);
        findViewById(R.id.gamePreviewDone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gamePreviewShare) {
            isShare = true;
            AddUserPointsCallBack callBack = new AddUserPointsCallBack();
            callBack.setCallBack(new AddUserPointsCallInterface() {
                @Override
                public void addSuccess(UserPoints userPoints) {
                    // Arrives asynchronously. If it lands after onResume has run, isShare is still
                    // set and the points are shown on the next onResume.
                    sharePoint = userPoints.getPoint();
                }

                @Override
                public void addFailed() {
                    // A failure leaves isShare set but with no points, so onResume opens nothing.
                    sharePoint = 0;
                }
            });
            // Hands the title, the image path and shareType to the native share, together with the
            // callback that receives the points.
            Utils.shareNative(this, title, null, path, true, shareType, callBack);
        } else if (v.getId() == R.id.gamePreviewDone) {
            // For example, point 20 opens the score page with "20". Point 0 with spot 5 opens the
            // introduction for spot 5. Point 0 with no spot only closes the screen.
            if (point > 0) {
                Utils.startActivityToScorePage(this, String.valueOf(point), getString(R.string.finish_game),
                        ScorePageActivity.FROM_TYPE_GAME_PREVIEW_DONE, scenicId);
            } else if (scenicId > 0) {
                Intent intent = new Intent(this, ScenicSpotIntroduceActivity.class);
                intent.putExtra("scenic_spot_id", scenicId);
                startActivity(intent);
            }
            // Runs after either branch, so Done always leaves this screen.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the share sheet: the share points, if any, go to the score page.
        if (isShare && sharePoint > 0) {
            // Cleared before the score page starts, so a later onResume does not show the same
            // points again.
            isShare = false;
            Utils.startActivityToScorePage(this, String.valueOf(sharePoint), getString(R.string.finish_share),
                    ScorePageActivity.FROM_TYPE_GAME_PREVIEW_SHARE, scenicId);
            // Reset so that a later share starts from zero.
            sharePoint = 0;
        }
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(title);
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        finish();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void setOnDestroy() {
    }
}
