/*
 * Starts, when run on the main thread, one FadeTimer of 1000 ms with 100 ms ticks. It holds the
 * activity, whose alpha field the timer changes, the logo view and the SplashTask.
 */
package com.app.kickoff.actividades;

import android.widget.ImageView;

class FadeStarter implements Runnable {
    final ActividadBienvenida activity;
    final ImageView imageView;
    final ActividadBienvenida.SplashTask task;

    FadeStarter(final ActividadBienvenida bienvenida, final ImageView imageView, final ActividadBienvenida.SplashTask task) {
        activity = bienvenida;
        this.imageView = imageView;
        this.task = task;
    }

    @Override
    public void run() {
        new FadeTimer(this, 1000L, 100L).start();
    }
}
