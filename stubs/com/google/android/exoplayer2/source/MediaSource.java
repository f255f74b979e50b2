// Stand-in for ExoPlayer r2.0's MediaSource: what the stand-in player prepares.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
