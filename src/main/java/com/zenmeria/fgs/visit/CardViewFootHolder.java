/*
 * Holds the help text view of the footer card, which CardViewAdapter hides, enables or disables
 * depending on the bean.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

/**
 * 底部显示部分
 */
public class CardViewFootHolder  extends RecyclerView.ViewHolder {

    public TextView tv_game_help;

    public CardViewFootHolder(View view) {
        super(view);
        tv_game_help = view.findViewById(R.id.tv_game_help);
    }
}
