// Stand-in for ExoPlayer r2.0's DefaultLoadControl: accepted and unused by the stand-in player.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
