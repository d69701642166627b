/*
 * Lets the user replace the profile picture, either by shooting a photo into a file from
 * SDCardUtil or by picking an image through ACTION_GET_CONTENT, and then opens CropImgActivity
 * with the local path of that image. The current picture is loaded from the PROFILE extra through
 * a Fresco-backed presenter. Each button first goes through requestPermission; when that returns
 * false the click ends, and onRequestPermissionsResult resumes the action for the matching request
 * code. photoPath carries the target path from takePhoto to onActivityResult and is kept in the
 * instance state, because the camera can outlive this activity.
 */
package com.zenmeria.fgs.setting;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.fresco.ImagePresenter;
import com.zenmeria.fgs.util.PathUtil;
import com.zenmeria.fgs.util.SDCardUtil;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.HashMap;

public class ChoicePhotoActivity extends CommonActivity implements View.OnClickListener{

    /**
     * Request codes for the permission prompt; onRequestPermissionsResult uses them to resume
     * taking a photo (1001) or opening the album (1002).
     */
    private final int PERMISSIONS_REQUEST_WRITE_READ_STORAGE = 1001;
    private final int PERMISSIONS_REQUEST_WRITE_READ_STORAGE_FOR_ALBUM = 1002;
    private final int REQUEST_PERMISSION_CAMERA_CODE = 1;
    private SimpleDraweeView profileImg;
    private Button takePhoto;
    private Button photoAlbum;

    /**
     * Extra key holding the current picture as a Uri string; CropImgActivity uses the same literal
     * key when it hands the cropped path to UpdateAccountMessage.
     */
    public static final String PROFILE = "profile_path";
    private ImagePresenter imagePresenter;
    /**
     * Local path of the image to crop: set to the camera's target file before the camera starts,
     * or to the picked image's path; empty until then.
     */
    private String photoPath = "";
    /**
     * Request codes for startActivityForResult that tell the camera result from the album result
     * in onActivityResult.
     */
    public static final int TAKE_PHOTO = 10043;
    public static final int PHOTO_ALBUM = 10045;
    private int imageSize = 0;
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_choice_photo);
        // The camera's target path outlives a recreation of this screen while the camera is open.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo_path", "");
        }
        imagePresenter = new FrescoImagePresenter();
        imageSize = Utils.dp2px(this,200);
    }

    @Override
    public void findView() {
        profileImg = findViewById(R.id.profileImg);
        String profile = getIntent().getStringExtra(PROFILE);
        // The PROFILE extra is parsed as a Uri and handed to the presenter, which shows it in
        // profileImg.
        imagePresenter.onPresentImage(profileImg, Uri.parse(profile));
        takePhoto = findViewById(R.id.takePhoto);
        takePhoto.setOnClickListener(this);
        photoAlbum = findViewById(R.id.photoAlbum);
        photoAlbum.setOnClickListener(this);
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.update_profile));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        this.finish();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        // This screen has no right-hand action: the item shows a blank icon and ignores taps.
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

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in setOnCreate; without it a recreated screen would pass an empty
        // path to CropImgActivity after the camera returns.
        outState.putString("photo_path", photoPath);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.takePhoto:
                // A false result ends the click here; the same action is run again from
                // onRequestPermissionsResult under this request code.
                if (!requestPermission(PERMISSIONS_REQUEST_WRITE_READ_STORAGE)) return;
                this.takePhoto();
                break;

            case R.id.photoAlbum:
                if(!requestPermission(PERMISSIONS_REQUEST_WRITE_READ_STORAGE_FOR_ALBUM)) return;
                this.openPhotoAlbum();
                break;
        }
    }

    /**
     * Both buttons ask for the same two permissions, WRITE_EXTERNAL_STORAGE and CAMERA; only the
     * request code differs, and it decides which action is resumed. Returns whatever
     * Utils.checkSystemPermission returns.
     */
    public boolean requestPermission(int permissionsRequestCode) {
        String permissions[] = {  Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (!Utils.checkSystemPermission(this, this, permissions,
                permissionsRequestCode)) return false;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions not reported back in this result are treated as granted
        HashMap<String, Integer> permissionResult = new HashMap<String, Integer>();
        permissionResult.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        permissionResult.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

        // Reported results overwrite the defaults. For example, permissions [CAMERA] with
        // grantResults [PERMISSION_DENIED] leaves CAMERA denied and WRITE_EXTERNAL_STORAGE
        // granted, so the denial toast is shown.
        for (int i = 0; i < permissions.length; i++) {
            permissionResult.put(permissions[i], grantResults[i]);
        }

        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_READ_STORAGE:
                // Only the CAMERA entry is consulted; the storage result does not change the
                // outcome.
                if (permissionResult.get(Manifest.permission.CAMERA).intValue()
                        == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    Utils.Toast(getResources().getString(R.string.permission_Denied), this);
                }
                break;

            case PERMISSIONS_REQUEST_WRITE_READ_STORAGE_FOR_ALBUM:
                if (permissionResult.get(Manifest.permission.CAMERA).intValue()
                        == PackageManager.PERMISSION_GRANTED) {
                    openPhotoAlbum();
                } else {
                    Utils.Toast(getResources().getString(R.string.permission_Denied), this);
                }
                break;


            // Request codes not started by this screen go to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void takePhoto(){
        // SDCardUtil.getFile supplies the file the camera writes to; null ends the action with a
        // no-SD-card message and leaves photoPath unchanged.
        File file = SDCardUtil.getFile();
        if (file == null) {
            Utils.Toast(getString(R.string.no_sdCard), this);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoPath = file.getPath();    // 記錄圖片的本地路徑
        // The camera app gets a content Uri with write access: a file Uri may not leave the app
        // on Android 7 and later.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent,TAKE_PHOTO);
    }

    public void openPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case TAKE_PHOTO:
                // Only a confirmed shot goes on. The photo is read from photoPath because, with
                // EXTRA_OUTPUT set, the camera writes to that file instead of returning the image
                // in data.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, CropImgActivity.class);
                    intent.putExtra(CropImgActivity.KEY_PIC_PATH, photoPath);
                    // CropImgActivity is started without asking for a result, so this screen stays
                    // on the back stack beneath it.
                    startActivity(intent);
                }
                break;
            case PHOTO_ALBUM:
                // resultCode is not checked for the album; a cancelled picker normally delivers
                // null data and ends here.
                if (data == null) return;
                // PathUtil.getPath turns the picked content Uri into the path string that
                // CropImgActivity reads under KEY_PIC_PATH.
                photoPath =  PathUtil.getPath(this, data.getData());
                Intent intent = new Intent(this, CropImgActivity.class);
                intent.putExtra(CropImgActivity.KEY_PIC_PATH, photoPath);
                startActivity(intent);
                break;
        }
    }

    private Uri createImageUri(String title) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        return uri;
    }
}
