// Stand-in for ExoPlayer r2.0's DefaultDataSourceFactory: accepted and unused by the stand-in player.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<? super DataSource> listener) {
    }
}
