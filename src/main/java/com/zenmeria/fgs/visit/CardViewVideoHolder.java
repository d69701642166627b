/*
 * Looks up and keeps the views of a video card, so an adapter can fill in the title, text, play
 * button, preview image, progress bar and playback surface without searching the layout again.
 */
package com.zenmeria.fgs.visit;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenmeria.fgs.R;

/**
 * A holder class used for Video Card type in RecyclerView
 */

public class CardViewVideoHolder extends RecyclerView.ViewHolder {

	public TextView cardViewTitle;
	public TextView cardViewContent;
	public ImageView videoBtnImg;
	public ImageView cardViewVideo;
	public SurfaceView videoView;
	public SeekBar videoProgressBar;
	public SurfaceHolder surfaceHolder;

	public CardViewVideoHolder(View v) {
		super(v);
		cardViewTitle = v.findViewById(R.id.cardViewTitle);
		cardViewContent = v.findViewById(R.id.cardViewContent);
		videoBtnImg = v.findViewById(R.id.videoBtnImg);
		cardViewVideo = v.findViewById(R.id.cardViewVideo);
		videoView = v.findViewById(R.id.videoView);
		videoProgressBar = v.findViewById(R.id.videoProgressBar);
		// The SurfaceHolder is taken once, here. If the layout has no videoView, findViewById
		// returns null and this line throws NullPointerException.
		surfaceHolder = videoView.getHolder();
	}
}
