/*
 * Hosts an AvatarCropFragment for the picture path passed in the launching intent. When the OK
 * button is pressed, it returns the fragment's cropped bitmap to the caller as a RESULT_OK extra
 * and then finishes.
 */
package com.demo.crop.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

public class ImageCropActivity extends FragmentActivity {

    public static final String CROP_BITMAP = "crop_bitmap";
    public static final String KEY_PIC_PATH = "key_pic_path";
    private Button btn_pic_ok;
    AvatarCropFragment mFragment;
    String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        btn_pic_ok = findViewById(R.id.btn_pic_ok);

        btn_pic_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFragment is assigned later in onCreate, but clicks are handled only after
                // onCreate returns, so it is set by then. The bitmap is returned inside the result
                // intent under CROP_BITMAP.
                Bitmap bm = mFragment.getCropBitmap(120);
                Intent data = new Intent();
                data.putExtra(CROP_BITMAP, bm);
                setResult(RESULT_OK, data);
                ImageCropActivity.this.finish();
            }
        });
        imagePath = getIntent().getStringExtra(KEY_PIC_PATH);

        mFragment = new AvatarCropFragment();
        Bundle data = new Bundle();
        // The path is passed on to the fragment under the same key it arrived with.
        data.putString(KEY_PIC_PATH, imagePath);
        mFragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }
}
