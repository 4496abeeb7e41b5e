// Stand-in for ExoPlayer 2's DrmSessionManager: the type ExoPlayerFactory takes.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
