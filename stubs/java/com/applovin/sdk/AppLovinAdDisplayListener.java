// Stand-in for AppLovin's AppLovinAdDisplayListener: a type named by the stray b_2 file only.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
}
