// Stand-in for an AppLovin SDK-internal type (com.applovin.impl.sdk.ad.a_2, the ad type b_2 casts g_2 to): the
// member the stray b_2 file calls, with a default return (nothing creates it).
package com.applovin.impl.sdk.ad;

public class a_2 extends g_2 {

    public long Z0() {
        return 0L;
    }
}
