// Stand-in for ExoPlayer r2.0's DataSource: android.media.MediaPlayer reads the media itself.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
