// Stand-in for ExoPlayer r2.0's BandwidthMeter: nothing is measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    interface EventListener {
    }
}
