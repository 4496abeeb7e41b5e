// Stand-in for ExoPlayer 2's TransferListener: the type DefaultHttpDataSourceFactory takes.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
