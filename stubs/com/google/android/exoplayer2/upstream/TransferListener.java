// Stand-in for ExoPlayer r2.0's TransferListener: no transfers are reported.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
