/*
 * Builds a modal dialog from view_dialog with a title, message, image, checkbox and up to three
 * buttons, all looked up once at construction. Each constructor sets the layout and context, sizes
 * the window to 80% of screen width and centres it, then routes every button click to this class's
 * onClick. Callers then use the setters to fill in content and attach per-button callbacks before
 * showing it. A button with a callback runs it and then cancels the dialog. The sizing overloads
 * can be called later to replace the default size.
 */
package com.zenmeria.fgs.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.util.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DialogView extends Dialog implements View.OnClickListener {

    private Button btnLeft, btnRight, btnCenter;
    private Context ctx;
    /**
     * Null until the matching setter runs; a null listener makes its button do nothing, so the
     * dialog stays open.
     */
    private onBtnClickListener leftListener, rightListener, centerListener;
    private TextView mTitle;
    private TextView mContent;
    private SimpleDraweeView mImg;
    private CheckBox mCheckBox;

    public DialogView(Context context) {
        super(context, R.style.dialog);
        // The layout must be set before initView, since findViewById searches this content view.
        setContentView(R.layout.view_dialog);
        // ctx must be assigned before setDialogSize, which skips sizing entirely when ctx is null.
        ctx = context;
        setDialogSize();
        // Not cancelable, so the back key and outside touches do not close it; closing relies on a
        // button with a listener or an explicit dismiss or cancel call.
        this.setCancelable(false);

        initView();
    }

    public DialogView(Context context, boolean cancelable) {
        super(context, R.style.dialog);
        setContentView(R.layout.view_dialog);
        ctx = context;
        setDialogSize();
        // Same as the one-argument constructor, except the caller decides whether back and outside
        // touches may dismiss.
        this.setCancelable(cancelable);

        initView();
    }


    private void initView() {

        btnLeft = findViewById(R.id.dialogBtnLeft);
        btnRight = findViewById(R.id.dialogBtnRight);
        btnCenter = findViewById(R.id.dialogBtnCenter);
        mTitle = findViewById(R.id.dialogTitle);
        mContent = findViewById(R.id.dialogContent);
        mImg = findViewById(R.id.dialogImg);
        mCheckBox = findViewById(R.id.checkbox);


        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnCenter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dialogBtnCenter:
                // The callback runs before cancel, so it can still read the checkbox and other
                // views; cancel also fires any OnCancelListener set on the dialog.
                if (centerListener != null) {
                    centerListener.onclick();
                    cancel();
                }
                break;
            case R.id.dialogBtnLeft:
                if (leftListener != null) {
                    leftListener.onclick();
                    cancel();
                }
                break;
            case R.id.dialogBtnRight:
                if (rightListener != null) {
                    rightListener.onclick();
                    cancel();
                }
                break;
        }

    }

    /**
     * Only the text and callback are set; visibility is untouched, so after setBtnCenter this
     * button stays hidden.
     */
    public void setBtnLeft(String str, onBtnClickListener listener) {
        leftListener = listener;
        btnLeft.setText(str);

    }

    public void setBtnRight(String str, onBtnClickListener listener) {
        rightListener = listener;
        btnRight.setText(str);
    }

    /**
     * id is a drawable or colour resource passed straight to setBackgroundResource.
     */
    public void setBtnLeftBG(int id) {
        btnLeft.setBackgroundResource(id);
    }

    public void setBtnRightBG(int id) {
        btnRight.setBackgroundResource(id);
    }


    /**
     * 调用这个函数，就会把另外两个按钮隐藏掉，并设置中间按钮的listener
     */
    public void setBtnCenter(String s, onBtnClickListener listener) {
        centerListener = listener;
        btnCenter.setText(s);
        btnCenter.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);

    }

    /**
     * 自定义一个能够点击的方法，并针对按钮执行相应的方法
     */
    public interface onBtnClickListener {
        public void onclick();
    }

    /**
     * 默认宽度为屏幕宽度的80%，高度自适应，居中
     */
    public void setDialogSize() {
        if (ctx != null) {
            WindowManager windowManager = (WindowManager) ctx
                    .getSystemService(ctx.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Width is truncated to whole pixels: a 1080-pixel-wide screen gives 864, and a
            // 1079-pixel one gives 863.2, kept as 863.
            int width = (int) (dm.widthPixels * 0.8);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * 设置Dialog大小，默认居中，重力靠中心
     *
     * @param widthRatio  屏幕宽度的比例
     * @param heightRatio 屏幕高度的比例
     */
    public void setDialogSize(double widthRatio, double heightRatio) {
        if (ctx != null) {
            WindowManager windowManager = (WindowManager) ctx
                    .getSystemService(ctx.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Ratios 0.9 and 0.5 on a 1080 x 1920 screen give a 972 x 960 window, both truncated
            // to whole pixels.
            int width = (int) (dm.widthPixels * widthRatio);
            int height = (int) (dm.heightPixels * heightRatio);
            getWindow().setLayout(width, height);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * 根据屏幕宽度百分比设置宽度，高度直接使用给定值，居中
     *
     * @param widthRatio 屏幕宽度的比例
     * @param height     高度
     */
    public void setDialogSize(double widthRatio, int height) {
        // height is raw pixels with no dp conversion; setDialogSize(0.8, 400) picks this overload,
        // while 400.0 would pick the ratio version.
        if (ctx != null) {
            WindowManager windowManager = (WindowManager) ctx.getSystemService(ctx.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int width = (int) (dm.widthPixels * widthRatio);
            getWindow().setLayout(width, height);
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public void setMessage(String message) {
        mContent.setText(message);
    }

    public void setMessage(String message, int gravity) {
        mContent.setText(message);
        // gravity takes Gravity constants and positions the text within the message view.
        mContent.setGravity(gravity);
    }

    /**
     * message is a string resource id, resolved by TextView.setText(int).
     */
    public void setMessage(int message) {
        mContent.setText(message);
    }

    public void setMessage(int message, int gravity) {
        mContent.setText(message);
        mContent.setGravity(gravity);
    }

    public void setDialogTitle(String title) {
        mTitle.setText(title);
    }

    public void setDialogTitle(int ressId) {
        mTitle.setText(ressId);
    }

    public void setDialogImg(int ressId) {
        mImg.setImageResource(ressId);
    }

    public void setDialogImg(Uri uri) {
        mImg.setImageURI(uri);
    }

    @SuppressLint("NewApi")
    public void setDialogImg(Drawable drawable) {
        mImg.setImageDrawable(drawable);
    }

    public void setDialogImgSize(int w, int h) {
        // w and h are dp, converted to pixels through Utils.dp2px; the image's existing layout
        // params object is changed in place.
        ViewGroup.LayoutParams params = mImg.getLayoutParams();
        params.width = Utils.dp2px(getContext(), w);
        params.height =Utils.dp2px(getContext(), h);
    }

    /**
     * true 则表示隐藏
     *
     * @param b 是否隐藏图标
     */
    public void setNoIconDialog(boolean b) {
        if (b) {
            mImg.setVisibility(View.GONE);
        } else {
            mImg.setVisibility(View.VISIBLE);
        }
    }

    public void setCheckBoxText(int id) {
        mCheckBox.setText(id);
    }

    public void setCheckboxVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden checkbox takes no space in the layout.
        mCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isChecked() {
        // A hidden checkbox reports false even if it was ticked before being hidden.
        return mCheckBox.getVisibility() == View.VISIBLE && mCheckBox.isChecked();
    }
}
