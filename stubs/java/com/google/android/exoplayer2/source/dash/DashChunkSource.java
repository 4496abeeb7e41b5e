// Stand-in for ExoPlayer 2's DashChunkSource: the factory type DashMediaSource.Factory takes.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
