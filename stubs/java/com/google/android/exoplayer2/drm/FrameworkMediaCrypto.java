// Stand-in for ExoPlayer 2's FrameworkMediaCrypto: the type argument of FrameworkMediaDrm.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {
    }
}
