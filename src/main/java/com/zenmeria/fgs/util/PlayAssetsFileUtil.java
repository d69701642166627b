/*
 * Plays a sound packaged in the app's assets through one reused MediaPlayer and releases the
 * player when playback completes, so the next call builds a new one; any failure is printed and
 * swallowed.
 */
package com.zenmeria.fgs.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class PlayAssetsFileUtil {
    private MediaPlayer mp = null;

    public void playSound(Context context, String path) {
        try {
            if (mp == null) {
                mp = new MediaPlayer();
            }
            mp.reset();
            AssetFileDescriptor fd = context.getAssets().openFd(path);
            // The asset lives inside the app package, so the descriptor's start offset and length
            // select just that asset's bytes.
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    PlayAssetsFileUtil.this.mp.release();
                    PlayAssetsFileUtil.this.mp = null;
                }
            });
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
