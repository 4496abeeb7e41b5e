/*
 * Callback for playback events: playback stopping and a change of playlist index.
 */
package com.app.kickoff.utilidades;

public interface EventListener {
    void onPlaybackStopped();

    void onPlaylistIndexChanged(Integer index);
}
