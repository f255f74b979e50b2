// Stand-in for ExoPlayer r2.0's Timeline: the stand-in player never reports one.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
