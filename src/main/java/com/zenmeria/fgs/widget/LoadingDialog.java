/*
 * Shows the loading_dialog layout as a centred dialog that the back key and outside touches cannot
 * dismiss. The inner key listener, once attached to the dialog, cancels it on the back key anyway.
 */
package com.zenmeria.fgs.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.zenmeria.fgs.R;

public class LoadingDialog extends Dialog {
    Context context;
    private ProgressBar bar;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.loading_dialog);
        this.context = context;
        bar = findViewById(R.id.loading_dialog);
        setCancelable(false);
        setDialogSize();
    }

    /**
     * 设置窗口居中
     */
    public void setDialogSize() {
        // Only the gravity is applied here; no layout size is set on the window.
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            getWindow().setGravity(Gravity.CENTER);
        }
    }

    public class DialogOnKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // cancel() ignores the cancelable flag, so this still closes the dialog; returning
                // false leaves the key event unconsumed.
                cancel();
            }
            return false;
        }

    }

}
