/*
 * Receives Appodeal interstitial events and only writes each one to the debug log under the
 * Appodeal tag; the loaded and failed-to-load messages also name the activity passed in.
 */
package com.app.kickoff.utilidades;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.InterstitialCallbacks;

/**
 * Appodeal interstitial callbacks of the home screen; like the app's other ad listeners, it logs.
 */
public class ListenerIntersticial implements InterstitialCallbacks {

    /**
     * Used only to name the activity in the load and failure messages.
     */
    private final Activity activity;

    public ListenerIntersticial(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialLoaded(boolean isPrecache) {
        Log.d("Appodeal", "onInterstitialLoaded " + activity.getLocalClassName());
    }

    @Override
    public void onInterstitialFailedToLoad() {
        Log.d("Appodeal", "onInterstitialFailedToLoad " + activity.getLocalClassName());
    }

    @Override
    public void onInterstitialShown() {
        Log.d("Appodeal", "onInterstitialShown");
    }

    @Override
    public void onInterstitialClicked() {
        Log.d("Appodeal", "onInterstitialClicked");
    }

    @Override
    public void onInterstitialClosed() {
        Log.d("Appodeal", "onInterstitialClosed");
    }

    @Override
    public void onInterstitialExpired() {
        Log.d("Appodeal", "onInterstitialExpired");
    }
}
