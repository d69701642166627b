/*
 * Shows the chosen image in an AvatarCropFragment. When the OK button is pressed, it writes the
 * cropped bitmap as a JPEG to the fragment's icon path and opens UpdateAccountMessage with both
 * that path and the bitmap. findView creates the fragment, passes it the path from KEY_PIC_PATH
 * through its arguments and places it in the container view; the click handler relies on that
 * fragment.
 */
package com.zenmeria.fgs.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.demo.crop.picture.AvatarCropFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImgActivity extends CommonActivity {

    /**
     * Extra key for the source image path, read from this activity's intent and forwarded
     * unchanged in the fragment's arguments.
     */
    public static final String KEY_PIC_PATH = "key_pic_path";
    public static final String CROP_BITMAP = "crop_bitmap";
    AvatarCropFragment mFragment;
    private Button btn_pic_ok;
    String imagePath;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_crop_img_activity);
    }

    @Override
    public void findView() {
        btn_pic_ok = findViewById(R.id.btn_pic_ok);
        btn_pic_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap accessBitmap = mFragment.getCropBitmap(120);
                String imgPath = mFragment.iconPath();
                // The file is written before UpdateAccountMessage starts, so the path passed on
                // already holds the cropped image; a failed write is only printed, and the next
                // screen still opens.
                saveBitmapFile(accessBitmap, imgPath);
                Intent intent = new Intent(CropImgActivity.this, UpdateAccountMessage.class);
                intent.putExtra("profile_path" , imgPath);
                Bundle bundle = new Bundle();
                // The bitmap also travels as a Parcelable inside a nested bundle stored under the
                // "bundle" extra.
                bundle.putParcelable("usericon",accessBitmap);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
            }
        });
        imagePath = getIntent().getStringExtra(KEY_PIC_PATH);
        mFragment = new AvatarCropFragment();

        Bundle fragmentBundle = new Bundle();
        fragmentBundle.putString(KEY_PIC_PATH, imagePath);
        mFragment.setArguments(fragmentBundle);
        // replace puts the fragment into R.id.container and drops any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.crop_img));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        this.finish();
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

    /**
     * 保存方法
     */
    public void saveBitmapFile(Bitmap bitmap, String filePath){
        // Compresses at JPEG quality 100, the highest setting, over any existing file at filePath;
        // an IOException, including one from a missing directory, is printed and the method simply
        // returns.
        File file=new File(filePath);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
