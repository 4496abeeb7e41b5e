// Stand-in for ExoPlayer 2's SsChunkSource: the factory type SsMediaSource.Factory takes.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
