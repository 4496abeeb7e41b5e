// Stand-in for an AppLovin SDK-internal type (com.applovin.impl.adview.activity.a$e, named by the stray b_2 file
// both for its field x and, as b_2 names no other type for it, for its field j): the members b_2 calls, with
// empty bodies (nothing creates it).
package com.applovin.impl.adview.activity;

import android.view.View;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.sdk.ad.g_2;
import com.applovin.impl.sdk.n;

public class a$e {

    public a$e(g_2 ad, AppLovinFullscreenActivity activity, n sdk) {
    }

    public void b(View view, a$e adView) {
    }

    public void renderAd(g_2 ad) {
    }
}
