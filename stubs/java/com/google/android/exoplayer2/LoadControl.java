// Stand-in for ExoPlayer 2's LoadControl: the type ExoPlayerFactory takes.
package com.google.android.exoplayer2;

public interface LoadControl {
}
