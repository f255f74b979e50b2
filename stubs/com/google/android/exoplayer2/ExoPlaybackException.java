// Stand-in for ExoPlayer r2.0's ExoPlaybackException: wraps what android.media.MediaPlayer failed with.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
