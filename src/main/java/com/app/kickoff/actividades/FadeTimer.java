/*
 * Lowers the logo opacity by 0.1 on each tick, wrapping back to fully opaque, and restarts itself
 * after every run until the SplashTask reports finished.
 */
package com.app.kickoff.actividades;

import android.os.CountDownTimer;

class FadeTimer extends CountDownTimer {
    final FadeStarter starter;

    FadeTimer(final FadeStarter starter, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.starter = starter;
    }

    public void onFinish() {
        // Each run ends with the logo fully opaque, which is how it is left once the task has
        // finished.
        starter.activity.alpha = 1.0f;
        starter.imageView.setAlpha(starter.activity.alpha);
        if (!starter.task.isFinished()) {
            this.start();
        }
    }

    public void onTick(final long millisUntilFinished) {
        // Fade the image step by step and wrap back to fully opaque
        starter.imageView.setAlpha(starter.activity.alpha);
        starter.activity.alpha -= 0.10;
        if (starter.activity.alpha <= 0.0f) {
            starter.activity.alpha = 1.0f;
        }
    }
}
