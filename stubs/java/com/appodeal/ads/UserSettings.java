// Stand-in for Appodeal's UserSettings: the Gender values the app passes to Appodeal.setUserGender.
package com.appodeal.ads;

public interface UserSettings {

    enum Gender {
        OTHER,
        FEMALE,
        MALE
    }
}
