// Stand-in for ExoPlayer r2.0's LoadControl: android.media.MediaPlayer does its own buffering.
package com.google.android.exoplayer2;

public interface LoadControl {
}
