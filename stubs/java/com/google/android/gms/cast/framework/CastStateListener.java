// Stand-in for the Google Cast framework's CastStateListener: the callback the app implements (never called).
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
