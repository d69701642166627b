/*
 * Supplies a toolbar action view made of a notification icon and a count label, and passes icon
 * taps on to a listener set through setOnClickListener. The view is built only in
 * onCreateActionView, so setVisibleRemind and setQuantity expect it to have run first.
 */
package com.zenmeria.fgs.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.zenmeria.fgs.R;

public class MyActionProvider extends ActionProvider {
    private Context context;
    private ImageView notification_icon;
    private TextView num_text;
    private OnClickListener onClickListener;

    public MyActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // The view is a square whose width and height both equal the default action bar height in
        // pixels.
        int dimension = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dimension, dimension);
        View view = LayoutInflater.from(context).inflate(R.layout.toolbar_alarm, null, false);
        view.setLayoutParams(params);
        notification_icon = view.findViewById(R.id.notification_icon);
        num_text = view.findViewById(R.id.num_text);
        // The icon gets a fixed relay that reads onClickListener at tap time, so the listener may
        // be set before or after the view is created.
        notification_icon.setOnClickListener(onViewClickListener);
        return view;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private View.OnClickListener onViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    };

    public void setVisibleRemind(boolean isVisible) {
        if (!isVisible) {
            num_text.setVisibility(View.GONE);
        } else {
            num_text.setVisibility(View.VISIBLE);
        }
    }

    public void setQuantity(Long val) {
        // A Long of 5 shows "5"; string concatenation turns a null Long into the text "null".
        num_text.setText("" + val);
    }

    public interface OnClickListener {
        void onClick(View view);
    }
}
