// Stand-in for AppLovin's AppLovinAdVideoPlaybackListener: a type named by the stray b_2 file only.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
