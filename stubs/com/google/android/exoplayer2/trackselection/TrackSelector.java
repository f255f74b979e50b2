// Stand-in for ExoPlayer r2.0's TrackSelector: android.media.MediaPlayer picks its own tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
