// Stand-in for an AppLovin SDK-internal type (com.applovin.impl.adview.activity.b.a_2, the superclass of the
// stray b_2 file): the fields and members b_2 uses, with empty bodies (nothing creates it).
package com.applovin.impl.adview.activity.b;

import android.view.View;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.adview.activity.a$e;
import com.applovin.impl.sdk.ad.g_2;
import com.applovin.impl.sdk.n;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public abstract class a_2 {

    protected final g_2 a;
    protected final AppLovinFullscreenActivity d_4;
    protected final n b_4;
    protected View k;
    protected a$e j;
    protected long p;

    public a_2(g_2 ad, AppLovinFullscreenActivity activity, n sdk, AppLovinAdClickListener adClickListener,
            AppLovinAdDisplayListener adDisplayListener, AppLovinAdVideoPlaybackListener videoPlaybackListener) {
        this.a = ad;
        this.d_4 = activity;
        this.b_4 = sdk;
    }

    public abstract void a();

    public abstract void b();

    public abstract void o();

    public void s() {
    }

    protected abstract void y();

    protected boolean C() {
        return false;
    }

    protected void n(boolean flag) {
    }

    protected void d(long delayMillis) {
    }

    protected void i(String javascript, long delayMillis) {
    }

    protected void j(boolean flag) {
    }

    protected void f(View view, long delayMillis, Runnable onShown) {
    }

    protected void c(int percent, boolean flag1, boolean flag2, long value) {
    }
}
