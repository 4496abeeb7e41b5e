// Stand-in for an AppLovin SDK-internal type (com.applovin.impl.sdk.ad.g_2, a full-screen ad): the members the
// stray b_2 file calls, with default returns (nothing creates it).
package com.applovin.impl.sdk.ad;

public class g_2 {

    public long z() {
        return 0L;
    }

    public int N() {
        return 0;
    }

    public boolean O() {
        return false;
    }

    public long L0() {
        return 0L;
    }

    public long o() {
        return 0L;
    }
}
