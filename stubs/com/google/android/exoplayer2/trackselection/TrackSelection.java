// Stand-in for ExoPlayer r2.0's TrackSelection: only its Factory type is used.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
