// Stand-in for ExoPlayer 2's DefaultBandwidthMeter: measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
