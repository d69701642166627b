/*
 * Looks up and keeps the views of a voice card, so an adapter can bind the title, the content
 * text, the play button image and the seek bar that shows playback progress.
 */
package com.zenmeria.fgs.visit;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

/**
 * A holder class used for Voice Card type in RecyclerView
 */

public class CardViewVoiceHolder extends RecyclerView.ViewHolder {

	public TextView cardViewTitle;
	public TextView cardViewContent;
	public ImageView voiceBtnImg;
	public SeekBar voiceProgressBar;

	public CardViewVoiceHolder(View v) {
		super(v);
		cardViewTitle = v.findViewById(R.id.cardViewTitle);
		cardViewContent = v.findViewById(R.id.cardViewContent);
		voiceBtnImg = v.findViewById(R.id.voiceBtnImg);
		voiceProgressBar = v.findViewById(R.id.voiceProgressBar);
	}
}
