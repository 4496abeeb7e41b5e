// Stand-in for the Google Cast framework's CastState: the state constant the app compares with.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;

    private CastState() {
    }
}
