// Stand-in for AdColony's AdColonyUserMetadata: the chained setters and constants the app uses; nothing is sent anywhere.
package com.adcolony.sdk;

public class AdColonyUserMetadata {

    public static final String USER_MALE = "male";
    public static final String USER_EDUCATION_BACHELORS_DEGREE = "bachelors_degree";

    public AdColonyUserMetadata setUserAge(int age) {
        return this;
    }

    public AdColonyUserMetadata setUserEducation(String education) {
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        return this;
    }
}
