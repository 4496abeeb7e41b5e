// Stand-in for Appodeal's Appodeal: no ad is ever loaded; show returns false, isLoaded is false, and
// initialize for interstitials reports onInterstitialFailedToLoad on the main looper.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;

    private static InterstitialCallbacks interstitialCallbacks;

    private Appodeal() {
    }

    public static void setUserAge(int age) {
    }

    public static void setUserGender(UserSettings.Gender gender) {
    }

    /**
     * Unlike Appodeal, this loads no ad; with the INTERSTITIAL bit set it posts one
     * onInterstitialFailedToLoad to whatever callbacks are set when the post runs.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean hasConsent) {
        if ((adTypes & INTERSTITIAL) != 0) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialFailedToLoad();
                }
            });
        }
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }
}
