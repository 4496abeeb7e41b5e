// Stand-in for ExoPlayer 2's cast extension CastPlayer: there is no cast device; it only holds its CastContext.
package com.google.android.exoplayer2.ext.cast;

import com.google.android.gms.cast.framework.CastContext;

public final class CastPlayer {

    private final CastContext castContext;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }
}
