// Stand-in for ExoPlayer 2's MediaDrmCallback: the type DefaultDrmSessionManager takes.
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
