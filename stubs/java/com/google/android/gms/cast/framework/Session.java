// Stand-in for the Google Cast framework's Session: the base of CastSession.
package com.google.android.gms.cast.framework;

public abstract class Session {

    Session() {
    }

    public boolean isConnected() {
        return false;
    }
}
