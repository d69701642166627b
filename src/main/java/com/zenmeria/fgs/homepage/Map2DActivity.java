/*
 * Full-screen zoomable site map. findView attaches a PhotoViewAttacher, shows progress and asks
 * FrescoLoadUtil for the map bitmap; success shows it and refreshes the attacher, while failure or
 * cancel shows a default picture, and each outcome closes the progress. Toolbar back and system
 * back share onBackPressed. When the launching intent set is_back_ar_game_activity, leaving the
 * map also starts ARGameActivity.
 */
package com.zenmeria.fgs.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.APIConfig;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.gamify.ARGameActivity;
import com.zenmeria.fgs.util.FrescoLoadUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen zoomable site map loaded from the file host.
 */
public class Map2DActivity extends CommonActivity {
    private PhotoView mPhotoView;
    private PhotoViewAttacher mAttacher;
    private boolean isBackARGameActivity;
    /**
     * Built once when the activity is created, from the configured file host plus a fixed path.
     */
    private String mapUrl = APIConfig.getFileUrl() + "/map/site_map.jpg";

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_2d_map_activity);
        // Defaults to false, so leaving the map returns to ARGameActivity only when the caller
        // asked for it.
        isBackARGameActivity = getIntent().getBooleanExtra("is_back_ar_game_activity", false);
    }

    @Override
    public void findView() {
        mPhotoView = findViewById(R.id.photo_view);
        // The attacher adds pinch zoom and pan to the photo view.
        mAttacher = new PhotoViewAttacher(mPhotoView);

        showProgress(this);
        FrescoLoadUtil.getInstance().loadImageBitmap(mapUrl, new FrescoLoadUtil.FrescoBitmapCallback<Bitmap>() {
            @Override
            public void onSuccess(Uri uri, Bitmap bmp) {
                dismissProgress();
                mPhotoView.setImageBitmap(bmp);
                // Called after the bitmap changes so the attacher recalculates its zoom bounds for
                // the new image.
                mAttacher.update();
            }

            @Override
            public void onFailure(Uri uri, Throwable throwable) {
                // Failure and cancel both fall back to the same local placeholder.
                mPhotoView.setImageResource(R.drawable.scenicspots_defaultpic);
                dismissProgress();
            }

            @Override
            public void onCancel(Uri uri) {
                mPhotoView.setImageResource(R.drawable.scenicspots_defaultpic);
                dismissProgress();
            }
        });
    }

    /**
     * Starts ARGameActivity with is_back_ar_game set before onBackPressed finishes this screen.
     * Without the flag, back simply closes the map.
     */
    private void onBack() {
        if(isBackARGameActivity) {
            Intent intent = new Intent(Map2DActivity.this, ARGameActivity.class);
            intent.putExtra("is_back_ar_game", true);
            startActivity(intent);
        }
    }

    @Override
    public void setupToolBar(Toolbar mToolbar, TextView tv_title_toolbar) {
        mToolbar.setNavigationIcon(R.drawable.btn_back_gold);
        tv_title_toolbar.setText(getString(R.string.map_title));
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Routes the toolbar navigation button through onBackPressed, so it behaves like the system
     * back key.
     */
    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        // The right toolbar action shows a blank icon and is disabled, so it cannot be tapped.
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public void setOnDestroy() {

    }
}
