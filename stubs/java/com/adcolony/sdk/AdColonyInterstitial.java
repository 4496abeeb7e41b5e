// Stand-in for AdColony's AdColonyInterstitial: never created, as no ad is ever filled.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    AdColonyInterstitial() {
    }

    public boolean show() {
        return false;
    }

    public boolean isExpired() {
        return true;
    }
}
