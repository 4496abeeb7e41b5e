// Stand-in for AdColony's AdColony: no ad is ever filled; requests answer onRequestNotFilled on the main
// looper, configure does nothing else.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class AdColony {

    private AdColony() {
    }

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        // Unlike AdColony, which fetches an ad and may call onRequestFilled, this stub always
        // posts onRequestNotFilled to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }

    public static boolean requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize adSize,
            AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRequestNotFilled(new AdColonyZone());
            }
        });
        return true;
    }
}
