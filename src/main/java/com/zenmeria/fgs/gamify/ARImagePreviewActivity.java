/*
 * Preview screen for a captured AR photo, handed over through the static bitmap before launch.
 * Saving it also requests game points and opens the score page when points are positive. Sharing
 * first checks storage permission, writes a JPEG copy to a fixed file and passes it to
 * Utils.shareNative with a points callback; on return, onResume shows the score page or a failure
 * dialog. Redo and back both return to ARGameActivity. onDestroy deletes the shared copy and
 * recycles the bitmap unless the screen is only being recreated.
 */
package com.zenmeria.fgs.gamify;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.scorepage.AddScoreType;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.AddUserPointsCallInterface;
import com.zenmeria.fgs.server.model.UserPoints;
import com.zenmeria.fgs.util.Utils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ARImagePreviewActivity extends CommonActivity implements View.OnClickListener {
    public static final int     REQ_SHARE               = 1003;
    public static final String  TAG                     = "ImagePreviewActivity";
    public static final String  ARGameType              = "ARGameType";
    /**
     * Extra set to true on the intent back to ARGameActivity whenever this screen is left.
     */
    public static final String  REDO                    = "redo";

    private ImageView   imageView;


    /**
     * Static so a bitmap set through setBitmap before the activity exists is there in onCreate;
     * every instance shares it.
     */
    private static Bitmap  bitmap;

    private final String ORIENTATION = "orientation";
    private int orientationValue=0;


    /**
     * Replaced in each onCreate from the scenic_id extra, 0 when absent, and passed to the score
     * page.
     */
    private static Integer  scenicId;

    /**
     * Points from the share callback, 0 after a failure; onResume shows this value on the score
     * page.
     */
    private  int     addPoint ;
    private final   int PERMISSIONS_REQUEST_WRITE_READ_STORAGE =1001;

    private     String  fromType    ;
    private     boolean isSave=false;
    /**
     * True while storage permission is being requested; the next onResume clears it and skips the
     * score page, so only a later resume after sharing opens it.
     */
    private boolean   isCheckPermission =false;
    private int     gameType          =-1;

    private     File    bitmapFile;
    /**
     * Set when a share starts; onResume uses it to tell a return from sharing.
     */
    private     boolean  isShare=false;

    @Override
    public void setupToolBar(Toolbar toolbar, final TextView toolbarTitle) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        toolbarTitle.setText(getString(R.string.preview));
    }

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ar_image_preview);
        orientationValue= getIntent().getIntExtra(ORIENTATION,0 );
        scenicId = getIntent().getIntExtra("scenic_id", 0);
        fromType = getIntent().getStringExtra("fromType");
        gameType=getIntent().getIntExtra(ARGameType,-1);

        findViewById(R.id.share_view).setOnClickListener(this);
        findViewById(R.id.save_view).setOnClickListener(this);
        findViewById(R.id.redo_view).setOnClickListener(this);


        // With no bitmap the image view is never looked up and stays null; saveImage returns
        // before it would be used.
        if (bitmap != null) {
            imageView = findViewById(R.id.imageView);
            imageView.setImageBitmap(bitmap);
            setBitmap(bitmap);
        }

        String path=Environment.getExternalStorageDirectory()+"/FGS";
        File file = new File(path);
        if(!file.exists()){
            file.mkdir();
        }
        // The leading slash in the child name still places the file inside the FGS folder; the
        // content written to it is JPEG despite the png name.
        bitmapFile =new File(file,("/fgs_capture" + ".png"));
    }

    @Override
    public void findView() {

    }

    /**
     * Must be called before the activity starts, as onCreate reads the field; from then on release
     * recycles the bitmap.
     */
    public static void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }
    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_view:
                    Log.d("isShareed:","1");
                    isCheckPermission =true;
                    // With storage permission the share starts at once; otherwise read and write
                    // access are requested and sharing waits for onRequestPermissionsResult.
                    if(Utils.checkReadWriteStoragePermission(getApplicationContext())){
                        Log.d("isShareed:","2");
                        isCheckPermission =false;
                        shareImage();
                    }else{
                        Log.d("isShareed:","3");
                        isCheckPermission =true;
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},PERMISSIONS_REQUEST_WRITE_READ_STORAGE);
                    }

                    break;

                case R.id.save_view:
                    isShare=false;
                    // Saving and the points request happen in one click; a positive award opens
                    // the score page and finishes this screen.
                    saveImage();
                    addUserFinishGamePoint();
                    break;

                case R.id.redo_view:
                   onBackPressed();
                    break;
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode){
            case PERMISSIONS_REQUEST_WRITE_READ_STORAGE:
                // Only the first result, for read access, is checked; a denial leaves the screen
                // as it was.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
                break;
        }
    }


    private void   saveImage(){
        // Without a bitmap nothing is saved and no message shows, but onClick still sends the
        // points request.
        if (bitmap==null)   return ;
        Utils.savePicture(bitmap,this);
        isSave=true;
        Snackbar.make(imageView, R.string.save_img_msg, Snackbar.LENGTH_SHORT).show();
    }

    private     void    shareImage(){
        OutputStream outputStream=null;
        try {
            isShare=true;
            if(bitmapFile.exists()){
                bitmapFile.delete();
            }
            // The folder may be missing if onCreate could not make it before storage was granted.
            bitmapFile.getParentFile().mkdir();
            outputStream=new FileOutputStream(bitmapFile);
            // JPEG at quality 80; a null bitmap throws here and is caught below, so nothing is
            // shared.
            bitmap.compress(Bitmap.CompressFormat.JPEG,80,outputStream);
            outputStream.flush();
            // shareNative sends the points request for "15" at once, before the share completes.
            Utils.shareNative(this,null, null, bitmapFile.getAbsolutePath(), true, AddScoreType.AR_PHOTO_SHARE,getAddPointsCallBack());
        } catch (Exception e) {
            Log.e(TAG,"share failed",e);
        }finally {
            if(outputStream!=null) {
                try {
                    outputStream.close();
                } catch (Exception e1) {
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent=new Intent(getApplicationContext(),ARGameActivity.class);
        // CLEAR_TOP brings back an ARGameActivity already below this one and closes what sits
        // above it; the original extras travel with the reload and redo flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());
        intent.putExtra("is_need_reload_data",true);
        intent.putExtra(REDO,true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
       release();
        super.onDestroy();
    }

    private void    release(){
        isSave=false;
        // The static bitmap is recycled only when the screen goes for good, as a screen recreated
        // after a configuration change shows it again; it may be null if setBitmap was never called.
        if (bitmap != null && !isChangingConfigurations()) {
            bitmap.recycle();
            bitmap = null;
        }
        // The shared copy is removed with the screen, so its path no longer exists afterward.
        if(bitmapFile.exists()){
            bitmapFile.delete();
        }
        bitmapFile=null;

    }


    @Override
    public void setOnDestroy() {

    }
    /**
     * 获取分享返点回调
     */
    private AddUserPointsCallBack getAddPointsCallBack() {
        AddUserPointsCallBack addUserPointsCallBack = new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                Log.d("testsUserPoints:",""+userPoints.getPoint());
                addPoint= userPoints.getPoint();
                // Zero points sets the app-wide flag that makes onResume show the failure dialog
                // instead of the score page.
                if(addPoint==0){
                    Log.d("testsUserPoints:","point is 0");
                    MyApplication.isShowAddScoreFailedDialog=true;
                }
            }

            @Override
            public void addFailed() {
            Log.d("point_err:","addFailed");
                addPoint=0;
            }
        });
        return addUserPointsCallBack;
    }
    @Override
    protected void onResume() {
        Log.d("isShareed:","4");
        // After a share the failure dialog takes priority; otherwise the score page opens once, as
        // isShare is cleared.
        if (isShare) {
            if (MyApplication.isShowAddScoreFailedDialog) {
                Utils.showAddScoreFailedDialog(this);
            } else {
                if(!isCheckPermission) {
                    isShare = false;
                    Utils.startActivityToScorePage(this, String.valueOf(addPoint), getString(R.string.finish_share), 3,scenicId);
                }
            }
        }
        isCheckPermission =false;
        super.onResume();
    }

    //add user points
    public void addUserFinishGamePoint(){
        AddUserPointsCallBack addUserPointsCallBack=new AddUserPointsCallBack();
        addUserPointsCallBack.setCallBack(new AddUserPointsCallInterface() {
            @Override
            public void addSuccess(UserPoints userPoints) {
                int point = userPoints.getPoint();
                if (point > 0) {
                    // Score page type 4 when fromType is "4", else 2; this screen then finishes.
                    Utils.startActivityToScorePage(ARImagePreviewActivity.this, point + "", getString(R.string.finish_game), fromType.equals("4") ? 4 : 2, scenicId);
                    finish();
                }else{
                    Utils.showAddScoreFailedDialog(ARImagePreviewActivity.this);
                }
            }

            @Override
            public void addFailed() {
            }
        });
        Utils.addUserPoints(this,AddScoreType.AR_PHOTO,1,0,addUserPointsCallBack);
    }
}
