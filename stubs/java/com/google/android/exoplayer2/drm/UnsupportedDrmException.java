// Stand-in for ExoPlayer 2's UnsupportedDrmException: the checked exception of FrameworkMediaDrm.newInstance.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
}
