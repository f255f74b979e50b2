// Stand-in for ExoPlayer r2.0's DefaultBandwidthMeter: accepted and unused by the stand-in player.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    public DefaultBandwidthMeter(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
    }
}
