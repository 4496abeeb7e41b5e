/*
 * Runnable that PlayerWebClient.handleStream posts to the UI thread when ads are on. It builds a
 * fresh Google interstitial on the activity, starts loading it and attaches an
 * InterstitialListener, which later casts or starts local playback with the MediaInfo and intent
 * kept here.
 */
package com.app.kickoff.actividades;

import android.content.Context;
import android.content.Intent;

import com.app.kickoff.modelos.Constantes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.cast.MediaInfo;

class InterstitialLoader implements Runnable {

    final PlayerWebClient client;
    final Context context;
    final MediaInfo info;
    final Intent intent;

    InterstitialLoader(PlayerWebClient client, Context context, MediaInfo info, Intent intent) {
        super();
        this.client = client;
        this.context = context;
        this.info=info;
        this.intent=intent;

    }

    @Override
    public void run() {


        client.activity.interstitialAd = new InterstitialAd(context);
        client.activity.interstitialAd.setAdUnitId(Constantes.getPUB05());
        try {
            Thread.sleep(50);
            // sleep time in milliseconds
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AdRequest adRequest = (new AdRequest.Builder()).build();
        client.activity.interstitialAd.loadAd(adRequest);
        client.activity.interstitialAd.setAdListener(new InterstitialListener(this));
        // Marks the ad chance as used once a request has gone out.
        client.activity.canShowAd=false;

    }

}
