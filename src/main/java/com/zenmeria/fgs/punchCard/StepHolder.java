/*
 * Holds the single step image view of a grid cell, which StepAdapter resizes and loads on each
 * bind.
 */
package com.zenmeria.fgs.punchCard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class StepHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView stepImg;

    public StepHolder(View view) {
        super(view);

        stepImg = view.findViewById(R.id.stepImg);
    }

}
