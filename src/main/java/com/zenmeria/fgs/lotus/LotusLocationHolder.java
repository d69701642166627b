/*
 * ViewHolder that looks up the name and number text views of one location row once, for binding.
 */
package com.zenmeria.fgs.lotus;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

public class LotusLocationHolder extends RecyclerView.ViewHolder {

    public TextView name,number;

    public LotusLocationHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.lotusLocationName);
        number = itemView.findViewById(R.id.lotusLocationNumber);
    }
}
