/*
 * Plays one stream full screen and tries to earn ad revenue around it. createIntent puts the
 * stream parameters into static fields, and onCreate reads them to bind the layout's player
 * controls to the shared StreamManager and start playback. That manager calls back into
 * onPlaybackStopped, which retries a few times and then asks the user what to do. On start, the
 * user is offered a rewarded Google video. If it fails to load, Constantes.getPUBTIPO picks
 * Appodeal, AdColony or Unity Ads instead. Each lifecycle callback also runs the blocked-app
 * check, and the system bars are hidden again after dialogs close or focus returns.
 */
package com.app.kickoff.actividades;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.EventListener;
import com.app.kickoff.utilidades.StreamManager;
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.appodeal.ads.Appodeal;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import app.channels.ChannelFragment;

import java.util.ArrayList;
import java.util.List;

public class ActividadReproductor extends AppCompatActivity implements
        EventListener,
        RewardedVideoAdListener
{

    PlayerView playerView;
    /**
     * These statics carry the stream parameters from createIntent to onCreate. The intent has no
     * extras, so createIntent must run before each launch, and a later call overwrites the values
     * for any instance.
     */
    private static String streamUrl;
    private static String castUrl;
    private static String drmType;
    private static String channelTitle;
    private static String userAgent;
    private RecyclerView channelList;
    private Dialog channelDialog;
    private RewardedVideoAd rewardedVideoAd;
    private AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener interstitialListener;
    private AdColonyAdOptions adOptions;
    /**
     * Set to false once an Appodeal or AdColony ad has been shown.
     */
    private boolean canShowAd = true;
    private static int videoType;
    private final Handler handler = new Handler();
    /**
     * Copied from channelDialog while that is still null, so this starts as null. It only takes a
     * value once showChannelDialog runs.
     */
    Dialog currentDialog = channelDialog;
    /**
     * Set only by onRewarded and never reset, so after one reward this instance no longer shows
     * the closing plea.
     */
    private boolean gratis = false;
    private TextView statusText;
    private static String contentType = "";
    /**
     * Public and static, so the count is shared by every instance. onCreate resets it to 0, and
     * onPlaybackStopped advances it once per stop.
     */
    public static int retryCount = 0;
    private static DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    public static boolean isRetrying = false;
    public Context activeContext;

    /**
     * The next resize mode to apply. The resize button click trace below shows the order the modes
     * follow.
     */
    private int resize = 1;
    private boolean resizeToggled = true;

    /**
     * Puts the player into sticky immersive full screen, hiding the status bar and navigation bar.
     * Each caller posts it with a 300 ms delay so the flags apply after the window or dialog
     * change has settled.
     */
    private final Runnable hideUiRunnable = new Runnable() {
        @Override
        public void run() {
                playerView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    }
    };

    /**
     * Builds a plain intent for this activity and stores every parameter in the shared statics.
     */
    public static Intent createIntent(
            Context activity, String streamUrl,
                 String castUrl, String drmType, String titulo,
                 String userAgent, String type, int videoType) {

        Intent intent = new Intent(activity, ActividadReproductor.class);
        ActividadReproductor.streamUrl = streamUrl;
        ActividadReproductor.castUrl = castUrl;
        ActividadReproductor.drmType = drmType;
        ActividadReproductor.userAgent = userAgent;
        ActividadReproductor.channelTitle = titulo;
        ActividadReproductor.contentType = type;
        ActividadReproductor.videoType = videoType;
        return intent;
    }

    /**
     * Builds a new dialog on each call and fills it with the channel list in the "cambiarCanal"
     * mode of ChannelFragment.ChannelAdapter. Closing it re-hides the system bars, because the
     * dialog brings them back.
     */
    private void showChannelDialog() {
        channelDialog = new Dialog(ActividadReproductor.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.cambiacanal, null);
        channelList = dialogLayout.findViewById(R.id.recycler_cambia_canal);
        channelList.setLayoutManager(new LinearLayoutManager(ActividadReproductor.this));
        channelList.setAdapter(new ChannelFragment.ChannelAdapter(
                this, loadChannels(),
                "cambiarCanal", 0));
        if (channelDialog != null) {
            channelDialog.setContentView(dialogLayout);
        }
        currentDialog = channelDialog;
        Window window = (currentDialog != null) ? currentDialog.getWindow() : null;
        // Clears the dialog window's background so only the inflated layout shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        currentDialog = channelDialog;
        if (currentDialog != null) {
            currentDialog.show();
        }
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.postDelayed(hideUiRunnable, 300);
            }
        });
    }

    /**
     * Copies the array returned by ActividadCanales.getChannels into a list for the adapter,
     * keeping its order.
     */
    private List<Canal> loadChannels(){
        List<Canal> channelList = new ArrayList<>();
        Canal[] canales = ActividadCanales.getChannels();
        for (Canal canal : canales) {
            channelList.add(canal);
        }
        return channelList;
    }

    private final void hideSystemUiDelayed(){
        handler.postDelayed(hideUiRunnable, 300);
    }

    /**
     * Unlike the privacy screen, this keeps no dialog reference, so each blocked check that fires
     * builds and shows a new dialog.
     */
    private void showBlockedDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder message = new StringBuilder();
                message.append("Nuestra aplicación se mantiene gracias a la publicidad y ")
                        .append(Constantes.getAPPBLOCK())
                        .append(" la esta bloqueando, por favor desinstala ")
                        .append(Constantes.getAPPBLOCK())
                        .append(" y vuelve a iniciar la app, Gracias!");
                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadReproductor.this);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder
                    .setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                AppUtils.uninstallPackage(
                                        getApplicationContext(),
                                        Constantes.getPCKBLOCK());
                                finish();
                        }
                    })
                    .setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                        }
                    });
                builder.show();
            }
        });
    }

    /**
     * Configures AdColony with the app and zone IDs from Constantes and fixed user metadata. It
     * then builds the listener used by onRewardedVideoAdFailedToLoad. It requests nothing by
     * itself.
     */
    private void setupVideoAdColony(){
        Log.d("AdColonyDemo", "interAdColony");
        AdColony.configure(
                this,
                new AdColonyAppOptions()
                        .setUserID(Constantes.getUid())
                        .setKeepScreenOn(true),
                Constantes.getPUBCI(),
                Constantes.getPUBC3()
        );
        AdColonyUserMetadata metadata = new AdColonyUserMetadata()
                .setUserAge(26)
                .setUserEducation(AdColonyUserMetadata.USER_EDUCATION_BACHELORS_DEGREE)
                .setUserGender(AdColonyUserMetadata.USER_MALE);
        adOptions = new AdColonyAdOptions()
                .setUserMetadata(metadata);
        // Shows an interstitial as soon as a request is filled. When a loaded ad is about to
        // expire, it asks again for the same zone using this same listener.
        interstitialListener = new AdColonyInterstitialListener(){
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Ad passed back in request filled callback, ad can now be shown
                Log.d("AdColonyDemo", ""+canShowAd);
                adColonyInterstitial = ad;
                adColonyInterstitial.show();
                canShowAd = false;
                Log.d("AdColonyDemo", "onRequestFilled");
            }
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Ad request was not filled
                Log.d("AdColonyDemo", "onRequestNotFilled");
            }
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Request a new ad if ad is expiring
                AdColony.requestInterstitial(Constantes.getPUBC3(), this, adOptions);
                Log.d("AdColonyDemo", "onExpiring");
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", "onOpened");
            }
        };

    }


    /**
     * Does nothing unless Constantes.getPub() returns exactly "true". Choosing "Si" only starts
     * loading, and the video is shown later from onRewardedVideoAdLoaded.
     */
    public void showAdPrompt() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_ads, null);
        if(Constantes.getPub().equals("true")) {
               AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(dialogView);
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            loadRewardedVideo();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    public void loadRewardedVideo() {
        // Success leads to onRewardedVideoAdLoaded. Failure leads to
        // onRewardedVideoAdFailedToLoad, which tries another network.
        rewardedVideoAd.loadAd(Constantes.getPUB01(), new AdRequest.Builder().build());
    }

    public void releasePlayer() {
        StreamManager.getInstance(this).release();
    }

    @Override
    public void onPlaybackStopped() {
        // The count is tested before it is increased, so stops seen with counts 0, 1, 2 and 3
        // replay automatically and the fifth stop opens the dialog. "Reintentar" does not reset
        // the count, so after that every stop opens the dialog again.
        if (retryCount <= 3) {
            StreamManager.getInstance(this).play(streamUrl, castUrl, userAgent);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Reintentando...");
            isRetrying = true;
        } else {
            try {
                   AlertDialog.Builder builder = new AlertDialog.Builder(playerView.getContext());
                builder.setTitle("¡FALLA DE CONEXIÓN!");
                builder.setMessage("Por favor inténtalo nuevamente o salga he ingrese de nuevo al canal, si no se soluciona el problema informanos por nuestras redes sociales Facebook ó Telegram.");
                builder.setPositiveButton("Reintentar", (dialog, which) -> {
                    StreamManager.getInstance(this).play(streamUrl, castUrl, userAgent);
                });
                builder.setNegativeButton("Salir", (dialog, which) -> {
                    if (!this.isFinishing()) {
                        this.finish();
                    }
                });
                builder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
        retryCount++;
    }

    @Override
    public void onBackPressed() {
        // Releases the shared player as the screen closes, so playback does not continue after
        // leaving.
        super.onBackPressed();
        releasePlayer();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
        } else {

        // Google rewarded video is always set up. Unity Ads is set up only when PUBTIPO is 3, yet
        // onRewardedVideoAdFailedToLoad falls back to Unity for any value other than 1 or 2.
        MobileAds.initialize(this, Constantes.getPUBID());


        if (Constantes.getPUBTIPO() == 3) {
            UnityAds.addListener (new UnityAdsListener());
            UnityAds.initialize(this, Constantes.getPUBUI(), false);
        }
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        this.rewardedVideoAd.setRewardedVideoAdListener(this);

        // Resets the shared retry state that a previous playback may have left behind.
        retryCount = 0;
        isRetrying = false;
        activeContext = this;
        setContentView(R.layout.actividad_reproductor);
        this.playerView = findViewById(R.id.mPlayerView);
        handler.postDelayed(hideUiRunnable, 300);

        ProgressBar progressBar = findViewById(R.id.exo_buffering);
        TextView live = findViewById(R.id.exo_live);
        TextView titulo = findViewById(R.id.txt_title);
        DefaultTimeBar timeBar = findViewById(R.id.exo_progress);
        TextView pos = findViewById(R.id.exo_position);
        TextView dur = findViewById(R.id.exo_duration);
        ImageView listaCanales = findViewById(R.id.lista_canales);
        ImageView fullScreenButton = findViewById(R.id.exo_fullscreen_icon);
        ImageView resizeButton = findViewById(R.id.exo_resize_icon);
        ImageView lockButton = findViewById(R.id.c_lock);
        ImageView optButton = findViewById(R.id.c_opt);

        fullScreenButton.setVisibility(View.GONE);
        optButton.setVisibility(View.GONE);

        titulo.setText(channelTitle);
        statusText = findViewById(R.id.textoProgressBar);
        statusText.setVisibility(View.GONE);

        // Both branches show the time bar, position and duration. Only the "canal" type also shows
        // the button that opens the channel list.
        if (contentType.equals("canal")) {
            timeBar.setVisibility(View.VISIBLE);
            pos.setVisibility(View.VISIBLE);
            dur.setVisibility(View.VISIBLE);
            listaCanales.setVisibility(View.VISIBLE);
        } else{
            timeBar.setVisibility(View.VISIBLE);
            pos.setVisibility(View.VISIBLE);
            dur.setVisibility(View.VISIBLE);
            listaCanales.setVisibility(View.GONE);
        }

        showAdPrompt();
        int shutterColor = Color.BLACK;
        // The shutter view is found by its resource name in the player layout, and painted black.
        View shutter = this.findViewById(this.getResources().getIdentifier("exo_shutter", "id", this.getPackageName()));
        shutter.setBackgroundColor(shutterColor);

        // Sets the DRM type on Constantes before playback starts below.
        Constantes.setDRM(drmType);

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // bindViews hands the layout's progress, live, time and status views to the shared
        // StreamManager, along with the content and video type. The player it returns is then
        // attached to the view.
        this.playerView.setPlayer(

                StreamManager.getInstance(this)
                        .bindViews(
                                progressBar,
                                live,
                                timeBar,
                                pos,
                                dur,
                                contentType,
                                statusText,
                                videoType
                               ).getPlayer()

                );
        this.playerView.setKeepScreenOn(true);
        try {
            StreamManager.getInstance(this).play(streamUrl, castUrl, userAgent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers this activity for onPlaybackStopped and onPlaylistIndexChanged. This happens
        // only after play has been called above.
        StreamManager.getInstance(this).setCallback(this);
        this.delay(1000);
        this.findViewById(R.id.cast).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StreamManager.getInstance(ActividadReproductor.this).openExternal();
            }
        });
        this.findViewById(R.id.lista_canales).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showChannelDialog();
            }
        });
        this.findViewById(R.id.btn_atras).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActividadReproductor.this.onBackPressed();
            }
        });
        // Starting from 1, successive clicks apply modes 1, 2, 3, then 0 (when the counter reaches
        // 4 it resets to 0), and then repeat 1, 2, 3, 0.
        resizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resizeToggled = !resizeToggled;
                if (resize == 4)
                    resize=0;
                playerView.setResizeMode(ActividadReproductor.this.resize);
                resize++;
            }
        });

        // A one-element array, because the click listener below can only capture a final local and
        // must still flip the flag. Locking hides the bottom bar, back button and title and clears
        // the top bar's background. Unlocking restores them.
        final boolean[] toggleLock = {false};
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggleLock[0]) {
                    lockButton.setImageResource(R.drawable.ic_c_lock);
                    findViewById(R.id.barra_inf).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_atras).setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.barra_sup).setBackgroundResource(R.color.barras);
                } else {
                    lockButton.setImageResource(R.drawable.ic_o_lock);
                    findViewById(R.id.barra_inf).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_atras).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txt_title).setVisibility(View.INVISIBLE);
                    findViewById(R.id.barra_sup).setBackgroundResource(R.color.transparent);
                }
                toggleLock[0] = !toggleLock[0];
            }
        });
        }

    }

    private void delay(int secs) {
    }

    public void onDestroy() {
        super.onDestroy();
        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
        } else {
            // Pauses the shared player and dismisses any open channel dialog as the activity goes
            // away.
            StreamManager.getInstance(this).pause();
            if (this.currentDialog != null) {
                this.currentDialog.dismiss();
            }
        }
    }

    protected void onPause() {
        super.onPause();
        // When the check is true, the dialog is shown and the activity is finished at once.
        // Otherwise the shared player pauses along with the screen.
        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
            finish();
        } else {
            StreamManager.getInstance(this).pause();
        }
    }

    protected void onRestart() {
        super.onRestart();
        if(AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showBlockedDialog();
        }
    }

    protected void onResume() {
        super.onResume();
        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
            finish();
        } else {
            // Resumes the shared player that onPause paused.
            StreamManager.getInstance(this).resume();
        }
    }

    /**
     * Ensures the starting points exist, then adds 3 points for a completed rewarded video. It
     * also sets gratis so the closing plea is skipped.
     */
    public void onRewarded(RewardItem reward) {
        this.gratis = true;

        KickoffDatabaseHelper dbHelper = new KickoffDatabaseHelper(this);
        dbHelper.insertInitialPoints();
        dbHelper.addPoints(3);
        Toast.makeText(this, "Muchas gracias por apóyarnos \uD83D\uDE00 ♥", Toast.LENGTH_LONG).show();
    }

    public void onRewardedVideoAdClosed() {
        handler.postDelayed(hideUiRunnable, 300);
        if (!this.gratis) {
            Toast.makeText(this, "Por favor apóyanos siempre \uD83D\uDE2D", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fallback by PUBTIPO: 1 shows an Appodeal rewarded video. 2 configures AdColony and requests
     * an interstitial only when none is held or the held one has expired. Any other value tries
     * the Unity placement.
     */
    public void onRewardedVideoAdFailedToLoad(int errorno) {
        if (Constantes.getPUBTIPO() == 1) {
            if (Appodeal.show(this, Appodeal.REWARDED_VIDEO)) this.canShowAd = false;
        } else if(Constantes.getPUBTIPO() == 2){
            ActividadReproductor.this.setupVideoAdColony();
            if(adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
                AdColony.requestInterstitial(Constantes.getPUBC3(), interstitialListener, adOptions);
            }
        } else {
            ActividadReproductor.this.showUnityAd();
        }
    }

    public void onRewardedVideoAdLeftApplication() {
    }

    public void onRewardedVideoAdLoaded() {
        System.out.println("Video cargado correctamente");
        // Shows the rewarded video as soon as it finishes loading, with no further prompt.
        if (this.rewardedVideoAd.isLoaded()) {
            this.rewardedVideoAd.show();
        }
    }

    public void onRewardedVideoAdOpened() {
    }

    public void onRewardedVideoCompleted() {
    }

    public void onRewardedVideoStarted() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Regaining focus, for example after a dialog or a trip to another app, brings the
            // system bars back, so they are hidden again.
            hideSystemUiDelayed();
        }
    }

    /**
     * Added as the Unity Ads listener in onCreate. None of its callbacks change any state.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        private UnityAdsListener() {
        }

        public void onUnityAdsReady(String placementId) {
        }

        public void onUnityAdsStart(String placementId) {
        }

        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            if (result.equals(UnityAds.FinishState.COMPLETED)) {
            }

        }

        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }

    public void showUnityAd(){
        // Shows the "rewardedVideo" placement only if it is ready. Otherwise nothing is shown and
        // nothing is retried.
        if(UnityAds.isReady("rewardedVideo")){
            UnityAds.show(this, "rewardedVideo");
        }
    }

    @Override
    public void onPlaylistIndexChanged(Integer index) {
    }

}
