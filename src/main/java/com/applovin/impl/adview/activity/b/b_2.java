/*
 * Presents a fullscreen ad. o() renders it, runs a show script, reveals k at once or after a delay
 * taken from the ad, and then schedules the impression through D(). y() passes fixed values to the
 * parent, and s() calls it before the parent's own s(). a() and b() are empty overrides.
 */
package com.applovin.impl.adview.activity.b;

import android.os.SystemClock;
import android.view.View;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.adview.activity.a$e;
import com.applovin.impl.sdk.ad.g_2;
import com.applovin.impl.sdk.n;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.concurrent.TimeUnit;

public class b_2 extends a_2 {

    private final a$e x = new a$e(a, d_4, b_4);

    public b_2(g_2 ad, AppLovinFullscreenActivity activity, n sdk, AppLovinAdClickListener adClickListener, AppLovinAdDisplayListener adDisplayListener, AppLovinAdVideoPlaybackListener videoPlaybackListener) {
        super(ad, activity, sdk, adClickListener, adDisplayListener, videoPlaybackListener);
    }

    // Uses the explicit delay if set, otherwise a percentage of the ad duration
    protected void D() {
        long durationMillis = 0L;
        // Nothing is scheduled when both values are negative.
        if (a.z() >= 0L || a.N() >= 0) {
            long showViewImpressionAfterMillis;
            if (a.z() >= 0L) {
                showViewImpressionAfterMillis = a.z();
            } else {
                // When O() is false, durationMillis stays 0, so the percentage path schedules at 0
                // ms.
                if (a.O()) {
                    int durationSeconds = (int) ((com.applovin.impl.sdk.ad.a_2) a).Z0();
                    if (durationSeconds > 0) {
                        durationMillis += TimeUnit.SECONDS.toMillis(durationSeconds);
                    } else {
                        // Z0() seconds take priority; L0() seconds are used only when Z0() is not
                        // positive.
                        int fallbackSeconds = (int) a.L0();
                        if (fallbackSeconds > 0) {
                            durationMillis += TimeUnit.SECONDS.toMillis(fallbackSeconds);
                        }
                    }
                }
                // Example: Z0() of 30 and N() of 50 give 30000 * 0.5 = 15000 ms; the cast drops
                // any fractional part.
                showViewImpressionAfterMillis = (long) (durationMillis * (a.N() / 100.0));
            }
            d(showViewImpressionAfterMillis);
        }
    }

    @Override
    public void a() {
    }

    @Override
    public void b() {
    }

    @Override
    public void o() {
        x.b(k, j);
        j(false);

        j.renderAd(a);

        i("javascript:al_onPoststitialShow();", a.o());

        if (k != null) {
            // A non-negative L0() delays showing k by that value and then records the
            // elapsed-realtime time in p; a negative value shows k at once.
            if (a.L0() >= 0L) {
                f(k, a.L0(), new Runnable() {
                    @Override
                    public void run() {
                        b_2.this.p = SystemClock.elapsedRealtime();
                    }
                });
            } else {
                k.setVisibility(View.VISIBLE);
            }
        }

        D();

        super.n(C());
    }

    @Override
    public void s() {
        y();
        super.s();
    }

    @Override
    protected void y() {
        super.c(100, false, true, -2L);
    }
}
