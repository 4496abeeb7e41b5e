/*
 * Reacts to the outcome of the Google interstitial request started by InterstitialLoader, and in
 * both outcomes passes the stream on. If a connected cast session exists, it casts the MediaInfo
 * held by the loader; otherwise it starts the loader's intent for local playback. After a failed
 * load it also falls back to another ad network chosen by Constantes.getPUBTIPO(): 1 uses
 * Appodeal, 2 sets up and requests an AdColony interstitial, and any other value shows a Unity ad.
 */
package com.app.kickoff.actividades;

import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.app.kickoff.modelos.Constantes;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {

    /**
     * Source of the client, MediaInfo and intent that both callbacks use; the activity is reached
     * only through loader.client.activity.
     */
    final InterstitialLoader loader;

    InterstitialListener(InterstitialLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }


    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
            if (loader.client.activity.castSession != null) {
                if (loader.client.activity.castSession.isConnected()) {
                    loader.client.castMedia(loader.info);
                } else {
                    Toast.makeText(loader.client.activity.getBaseContext(), "No disponible para cast", Toast.LENGTH_SHORT).show();
                    loader.client.activity.startActivity(loader.intent);
                }

            } else {
                loader.client.activity.startActivity(loader.intent);
            }
        loader.client.showInterstitial();
        if(Constantes.getPUBTIPO()==1){
            if (Appodeal.show(loader.client.activity, Appodeal.INTERSTITIAL)) {
                loader.client.activity.canShowAd = false;
            }
        }else if(Constantes.getPUBTIPO()==2) {
            loader.client.activity.setUpAdColony();
            // A new AdColony request is made only when no ad is held or the held one has expired.
            if( loader.client.activity.adColonyInterstitial == null || loader.client.activity.adColonyInterstitial.isExpired() ) {
                AdColony.requestInterstitial( Constantes.getPUBC2(), loader.client.activity.adColonyListener, loader.client.activity.adColonyOptions );
            }
        }else{
            loader.client.activity.showUnityAd();
        }

    }

    @Override
    public void onAdLoaded() {
        if (loader.client.activity.castSession != null) {
            if (loader.client.activity.castSession.isConnected()) {
                loader.client.castMedia(loader.info);
            } else {
                Toast.makeText(loader.client.activity.getBaseContext(), "No disponible para cast", Toast.LENGTH_SHORT).show();
                loader.client.activity.startActivity(loader.intent);
            }

        } else {
            loader.client.activity.startActivity(loader.intent);
        }

        loader.client.showInterstitial();


    }

}
