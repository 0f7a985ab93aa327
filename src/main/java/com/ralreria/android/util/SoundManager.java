/*
 * Keeps one shared instance that plays streamed audio through a lazily created MediaPlayer and a
 * short notification sound through a lazily created SoundPool. playUrl creates the player on first
 * use, resets it for each new source and lets onPrepared start it. pause, play, getDuration and
 * getCurrentPosition act on that same player, and stop or release drop it so the next playUrl
 * builds a fresh one. The SoundPool is loaded on the first playDownloadCompleteSound call and kept
 * until releaseSoundPool.
 */
package com.ralreria.android.util;

import android.content.Context;
import android.liqucn.util.LQLog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import com.ralreria.android.R;

@SuppressWarnings("deprecation")
public class SoundManager implements MediaPlayer.OnPreparedListener {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private volatile static SoundManager sInstance;
    private MediaPlayer mMediaPlayer;
    private SoundPool mSoundPool;
    private int mDownloadCompleteId;

    private SoundManager() {
    }

    /**
     * Checks once without locking and again under the class lock, so concurrent first callers
     * create only one instance.
     */
    public static SoundManager getInstance() {
        if (sInstance == null) {
            synchronized (SoundManager.class) {
                if (sInstance == null) {
                    sInstance = new SoundManager();
                }
            }
        }
        return sInstance;
    }

    private void init() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            LQLog.logE(e.toString(), e);
        }
    }

    public void playUrl(String url, MediaPlayer.OnCompletionListener mOnCompletionListener,
                        MediaPlayer.OnErrorListener mOnErrorListener) {
        // The player is created here on first use and again after stop or release has cleared it.
        if (mMediaPlayer == null) init();
        try {
            // reset returns the player to its idle state, so a new data source can be set even
            // while an earlier URL is playing or after one failed.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            // Synchronous prepare blocks the caller until the source is ready, then onPrepared
            // starts playback; errors are printed and reported to the error listener.
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnErrorListener != null) {
                // Failures in setDataSource or prepare reach the caller's error listener with
                // MEDIA_ERROR_UNKNOWN and an extra of 0.
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Returns -1 when no player exists, that is, before the first playUrl or after stop or
     * release.
     */
    public int getDuration() {
        if (mMediaPlayer != null) return mMediaPlayer.getDuration();
        return -1;
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null) return mMediaPlayer.getCurrentPosition();
        return -1;
    }

    public void playDownloadCompleteSound(final Context context) {
        // The pool is built and loaded once and then reused; releaseSoundPool clears it, so the
        // next call builds and loads it again.
        if (mSoundPool == null) {
            synchronized (this) {
                // At most two streams play at once, on the ring stream; the last argument is the
                // sample-rate conversion quality, 0 being the default.
                mSoundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
                try {
                    // load returns the sound ID at once while the sample is decoded in the
                    // background.
                    mDownloadCompleteId = mSoundPool.load(context, R.raw.task_finish, 1);
                } catch (Exception e) {
                    LQLog.logE(e.getMessage(), e);
                }
            }
        }

        try {
            playDownloadSound(context);
        } catch (Exception e) {
            LQLog.logE(e.getMessage(), e);
            // On failure the sound is tried once more after 300 ms, on a Handler bound to the
            // calling thread's Looper; a second failure is only logged.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        playDownloadSound(context);
                    } catch (Exception e) {
                        LQLog.logW("play download complete sound failure.");
                        LQLog.logE(e.getMessage(), e);
                    }
                }
            }, 300);
        }
    }

    private void playDownloadSound(final Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream's current volume index is passed as both left and right volume, with
        // priority 1, loop 0 for a single play, and rate 1f for normal speed.
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        mSoundPool.play(mDownloadCompleteId, currentVolume, currentVolume, 1, 0, 1f);
    }

    public void releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Runs once prepare in playUrl has succeeded, so playback begins as soon as the source is
     * ready.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    /**
     * Expects a player created by playUrl and not yet cleared by stop or release.
     */
    public void pause() {
        mMediaPlayer.pause();
    }

    public void play() {
        mMediaPlayer.start();
    }

    /**
     * Releases and clears the reference, so a later playUrl creates a new player.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                LQLog.logE(e.toString(), e);
            }
        }
    }

    /**
     * Unlike stop, this calls stop only while the player is playing, then releases the player and
     * clears the reference so that playUrl builds a new one.
     */
    public void release() {
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                LQLog.logE(e.toString(), e);
            }
        }
    }
}
