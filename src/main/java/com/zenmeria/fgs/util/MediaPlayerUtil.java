/*
 * Drives one shared MediaPlayer for audio and video and keeps a SeekBar in step with it. A Timer
 * copies the playback position into the bar every 100 ms, and a SeekBar listener seeks the player
 * when the user lets go; the isChanging flag, shared by both, stops the timer from overwriting a
 * drag. The start methods set the bar's maximum to the duration in milliseconds, so bar progress
 * and player position use the same unit. onStop, onPause and onResume report to the IsPlaying
 * listener, which is expected to be registered before they run.
 */
package com.zenmeria.fgs.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerUtil {
    private MediaPlayer mp = null;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private CompletePlay listener;
    private IsPlaying mIsPlaying;
    private boolean isChanging = false;// 互斥变量，防止定时器与SeekBar拖动时进度冲突

    /**
     * Stops and releases any current player first, then builds one whose completion handler
     * notifies, stops the timer and releases it; after completion mp is null, and the start
     * methods then create a player without this handler.
     */
    public void initMP() {
        if (mp != null) {
            onStop();
        }
        mp = new MediaPlayer();

        // 监听播放是否完成
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (listener != null) {
                    listener.onComplete();
                }
                stopSeekBar();
                mp.release();
                mp = null;
            }
        });
    }


    /**
     * Cancels the task and the timer together; nulling mTimer lets a later initSeekBar start a
     * fresh one.
     */
    public void stopSeekBar() {
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void initSeekBar(final SeekBar seekBar) {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isChanging) {
                    return;
                }
                if (mp != null)
                    seekBar.setProgress(mp.getCurrentPosition());
            }
        };
        // Runs on the Timer's own thread, first at once and then every 100 ms; at 2.5 s into
        // playback, for example, progress becomes 2500 against the duration set as the maximum.
        mTimer.schedule(mTimerTask, 0, 100);
    }

    public void startMpFromFile(File file, SeekBar seekBar) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        // reset() returns a reused player to the idle state so it accepts a new data source; if
        // prepare fails, the method returns before setMax and start.
        mp.reset();
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only once prepared: a file that cannot be prepared is not started.
        seekBar.setMax(mp.getDuration());
        mp.start();
    }

    public void startMpFromFile(String path, SeekBar seekBar) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        mp.reset();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        seekBar.setMax(mp.getDuration());
        mp.start();
    }

    public void startVideoFromFile(File file, SeekBar seekBar, SurfaceHolder holder) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        mp.reset();
        try {
            mp.setDataSource(file.getAbsolutePath());
            // The stream type and display surface are set before prepare(), on the same reset
            // player the audio path uses.
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDisplay(holder);
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        seekBar.setMax(mp.getDuration());
        mp.start();
    }

    public void startVideoFromFile(String path, SeekBar seekBar, SurfaceHolder holder) {
        if (mp == null) {
            mp = new MediaPlayer();
        }
        mp.reset();
        try {
            mp.setDataSource(path);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDisplay(holder);
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        seekBar.setMax(mp.getDuration());
        mp.start();
    }

    public void startMpFromRes(Context context, int resource, SeekBar seekBar) {
        // The old player is released rather than reused, because create() builds a new one.
        if (mp != null) {
            mp.release();
        }
        // create() returns an already prepared new player, replacing the one just released.
        mp = MediaPlayer.create(context, resource);
        seekBar.setMax(mp.getDuration());
        try {
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mp.start();
    }

    /**
     * Returns the player to idle without releasing it and fires the completion callback as if
     * playback had ended; the timer keeps running.
     */
    public void onReset() {
        if (mp != null) {
            mp.reset();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Reports isPlaying(), which is false after stop(), only when the player was playing; mp is
     * then released and nulled, so later pause or resume calls do nothing until a start method
     * runs.
     */
    public void onStop() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
                mIsPlaying.onPlaying(isPlaying());
            }
            stopSeekBar();
            mp.release();
            mp = null;
        }
    }

    /**
     * The listener gets isPlaying() read right after the change: normally false here and true from
     * onResume.
     */
    public void onPause() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            mIsPlaying.onPlaying(isPlaying());
        }
    }

    public void onResume() {
        if (mp != null && !mp.isPlaying()) {
            mp.start();
            mIsPlaying.onPlaying(isPlaying());
        }
    }

    public boolean isPlaying() {
        if (mp != null) {
            return mp.isPlaying();
        }
        return false;
    }

    /**
     * Each add method keeps a single listener and replaces any earlier one.
     */
    public void addCompleteListener(CompletePlay listener) {
        this.listener = listener;
    }

    public void addIsPlayingListener(IsPlaying listener) {
        this.mIsPlaying = listener;
    }

    public void addSeekBarChangeListener(SeekBar seekBar) {
        OnSeekBarChangeEvent event = new OnSeekBarChangeEvent();
        seekBar.setOnSeekBarChangeListener(event);
    }

    public interface IsPlaying {
        void onPlaying(boolean isPlaying);
    }

    public interface CompletePlay {
        void onComplete();
    }


    /**
     * onProgressChanged is empty, so seeking happens only on release: a drag sets isChanging to
     * stop the timer from moving the thumb, and release seeks to the progress value in
     * milliseconds before clearing it.
     */
    private class OnSeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isChanging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mp != null) {
                mp.seekTo(seekBar.getProgress());
            }
            isChanging = false;
        }

    }
}
