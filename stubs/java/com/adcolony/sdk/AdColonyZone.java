// Stand-in for AdColony's AdColonyZone: a type in the listeners' signatures.
package com.adcolony.sdk;

public class AdColonyZone {

    AdColonyZone() {
    }
}
