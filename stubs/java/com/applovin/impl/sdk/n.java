// Stand-in for an AppLovin SDK-internal type (com.applovin.impl.sdk.n, the SDK object): named by the stray b_2 file only.
package com.applovin.impl.sdk;

public class n {
}
