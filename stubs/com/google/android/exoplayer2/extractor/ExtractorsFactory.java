// Stand-in for ExoPlayer r2.0's ExtractorsFactory: android.media.MediaPlayer does its own extraction.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
