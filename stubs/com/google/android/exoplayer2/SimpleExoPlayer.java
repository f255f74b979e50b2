// Stand-in for ExoPlayer r2.0's SimpleExoPlayer: plays the media source's Uri through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {
    private final Context mContext;
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenReady;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mPlayWhenReady) {
                    mp.start();
                }
                notifyState(STATE_READY);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyState(STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(new RuntimeException("MediaPlayer error " + what + "/" + extra));
                return true;
            }
        });
        try {
            // Only an ExtractorMediaSource plays here; any other source fails this cast and
            // reaches listeners as a player error, whereas ExoPlayer accepts any MediaSource.
            mediaPlayer.setDataSource(mContext, ((ExtractorMediaSource) mediaSource).getUri());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            notifyError(e);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // Unlike ExoPlayer, this change tells no listener; listeners hear only ready, ended and
        // errors, never idle or buffering.
        mPlayWhenReady = playWhenReady;
        if (mPrepared) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    public void release() {
        stop();
        mListeners.clear();
    }

    private void notifyState(int state) {
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }

    private void notifyError(Throwable cause) {
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (EventListener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }
}
