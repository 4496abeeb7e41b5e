// Stand-in for AdColony's AdColonyAdOptions: the chained setter the app calls; nothing is sent anywhere.
package com.adcolony.sdk;

public class AdColonyAdOptions {

    public AdColonyAdOptions setUserMetadata(AdColonyUserMetadata metadata) {
        return this;
    }
}
