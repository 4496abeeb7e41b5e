/*
 * Posted 600 ms after a page finishes loading; it marks the controls hidden and keeps the player
 * screen awake.
 */
package com.app.kickoff.actividades;

class KeepScreenTask implements Runnable {
    final PlayerWebClient client;

    KeepScreenTask(PlayerWebClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        this.client.activity.hideControls();
        this.client.activity.keepScreenOn();
        this.client.activity.playerRoot.setKeepScreenOn(true);
    }
}
