/*
 * Shows a bitmap handed over through a static field and offers redo, save and post actions on it.
 * findView places the bitmap in the image view, and onClick branches on the tapped view. The Redo
 * button and the toolbar arrow both go through onBackPressed, which reopens ARGameActivity with
 * this screen's extras plus two restart flags and then closes this screen.
 */
package com.zenmeria.fgs.gamify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo taken with the AR image tracker. The bitmap is handed over with setBitmap before the
 * screen starts. Redo returns to the AR game, save keeps the photo, post opens
 * UserPostInfoActivity to publish it as a travel note.
 */
public class ARPhotoPreviewActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = "ARPhotoPreviewActivity";

    /**
     * Static, so it is set before the screen starts and stays set after the screen closes; each
     * call to setBitmap replaces it.
     */
    private static Bitmap bitmap;

    private ImageView imageView;

    public static void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ar_photo_preview_activity);
    }

    @Override
    public void findView() {
        imageView = findViewById(R.id.arPhotoImg);
        // Without a bitmap the image stays empty, and save and post do nothing.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        findViewById(R.id.arPhotoRedo).setOnClickListener(this);
        findViewById(R.id.arPhotoSave).setOnClickListener(this);
        findViewById(R.id.arPhotoPost).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.arPhotoRedo) {
            onBackPressed();
        } else if (bitmap == null) {
            return;
        } else if (v.getId() == R.id.arPhotoSave) {
            Utils.savePicture(bitmap, this);
            Snackbar.make(imageView, R.string.save_img_msg, Snackbar.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.arPhotoPost) {
            // Uses a fixed name in app-private storage, so each post overwrites the previous
            // photo.
            File file = new File(getFilesDir(), "ar_photo_post.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a JPEG at quality 90; try-with-resources closes the stream whether or not
                // writing succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Log.e(TAG, "photo not written", e);
                // When writing fails, the post screen is not opened.
                return;
            }
            Intent intent = new Intent(this, UserPostInfoActivity.class);
            // The post screen receives the file path, not the bitmap.
            intent.putExtra(UserPostInfoActivity.IMG_FILE_PATH, file.getAbsolutePath());
            startActivity(intent);
        }
    }

    /**
     * Back to the AR game with its extras, asking it to reload and take the photo again.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ARGameActivity.class);
        // CLEAR_TOP removes the screens above an ARGameActivity that is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copies every extra from the intent that opened this screen, so the game gets back what
        // it passed in.
        intent.putExtras(getIntent());
        intent.putExtra("is_need_reload_data", true);
        intent.putExtra("redo", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.preview));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        // Blanks and disables the right item, so onOptionsMenuItemSelected never has to handle it.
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
