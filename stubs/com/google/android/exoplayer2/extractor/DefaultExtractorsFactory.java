// Stand-in for ExoPlayer r2.0's DefaultExtractorsFactory: accepted and unused by the stand-in player.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
