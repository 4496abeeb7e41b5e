// Stand-in for ExoPlayer 2's ExoMediaDrm: the type DefaultDrmSessionManager takes.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T> {
}
