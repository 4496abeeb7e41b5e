/*
 * Shows the channels of one stored list in a single tab and runs ad, Cast and blocked-app handling
 * around it. onCreate reads the list id and name from the intent and starts ContentLoadTask, which
 * shows a progress dialog, queries the database off the UI thread and builds the tab adapter on
 * the UI thread. While ads are on and the static canShowAd flag is still true, the adapter is
 * attached only after a Google interstitial loads or fails; on failure Constantes.getPUBTIPO()
 * picks an Appodeal, AdColony or Unity Ads fallback. A Google banner falls back the same way. Cast
 * listeners are added in onResume and removed in onPause, and onCreate, onPause, onRestart and
 * onResume all check for blocked apps.
 */
package com.app.kickoff.actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;


import app.adapters.ReloadableTabsAdapter;
import app.channels.ChannelFragment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.app.kickoff.utilidades.AppUtils;
import com.appodeal.ads.Appodeal;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.List;

public class ActividadListaItemM3u extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built by populateTabs; the view pager gets it only once the ad step has settled, either
     * directly or from an interstitial callback.
     */
    ReloadableTabsAdapter pagerAdapter;
    /**
     * Assigned by showUnityBanner, which adds the Unity banner into it.
     */
    RelativeLayout topBannerContainer;

    private WelcomePrefs userSession;
    /**
     * Both come from the launching intent's extras; the id is passed as a string to the database
     * query, and the name prefixes the tab title.
     */
    int listId;
    String listName;

    /**
     * Created and given its listener in InterstitialLoadTask.doInBackground, then loaded in
     * onPostExecute.
     */
    InterstitialAd interstitialAd;
    /**
     * Shown non-cancelable by ContentLoadTask.onPreExecute; whichever ad callback or no-ad path
     * finishes first dismisses it, and most dismissals check isShowing first, so repeated calls do
     * nothing extra.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so showBlockedAppDialog can tell whether its dialog is already on screen.
     */
    private AlertDialog blockedAppDialog;

    private ViewPager viewPager;


    /**
     * Static, so the values outlive this activity instance; CastSessionListener keeps mCastSession
     * current, and onResume fills it from the session manager when it is null.
     */
    public static CastSession mCastSession;
    public static CastContext mCastContext;
    /**
     * Set by onCreateOptionsMenu; setupCastButton anchors its introductory overlay to it.
     */
    private MenuItem mediaRouteMenuItem;
    private MenuItem castMenuItem;
    /**
     * Holds the overlay currently shown, cleared by its dismiss listener so setupCastButton only
     * removes one that is still present.
     */
    private IntroductoryOverlay introOverlay;

    /**
     * One final instance, so the object removed in onPause is the same one added in onResume.
     */
    private final SessionManagerListener<CastSession>
            sessionListener = new CastSessionListener();

    private CastStateListener castStateListener;


    /**
     * Starts true and is set false once a full-screen ad is shown. Being static it stays false for
     * later instances of this activity in the same process, so those skip the interstitial and
     * attach the adapter at once. It also gates the AdColony banner, which is set up only after
     * this flag is false.
     */
    private static boolean canShowAd = true;

    private AdView adView;
    /**
     * Updated by the tab listener in onCreate with the position of the tab last selected.
     */
    int selectedTabPosition;
    FloatingActionButton eventosFab;

    private AdColonyAdView adColonyBanner;
    private RelativeLayout adContainer;
    private AdColonyAdViewListener adColonyBannerListener;
    private AdColonyAdOptions adColonyBannerOptions;


    /**
     * The options and listener are built by setupAdColonyInterstitial and must exist before
     * AdColony.requestInterstitial is called; onAdFailedToLoad calls that setup first for this
     * reason.
     */
    private AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener adColonyInterstitialListener;
    private AdColonyAdOptions adColonyInterstitialOptions;
    UnityBannerListener unityListener = new UnityBannerListener();
    BannerView unityBanner;

    /**
     * Makes the ad container visible, configures AdColony with the banner zone, builds a listener
     * that adds a filled banner to the container and remembers it, then requests a banner. The
     * listener is assigned before requestAdColonyBanner because that request passes the field.
     */
    private void setupAdColonyBanner() {
        Log.d("mibanner", "adco");
        adContainer = findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);
        AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions();
        AdColony.configure(this, adColonyAppOptions, Constantes.getPUBCI(), Constantes.getPUBC1());
        adColonyBannerListener = new AdColonyAdViewListener() {

            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                adContainer.addView(ad);
                adColonyBanner = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);

            }

            @Override
            public void onOpened(AdColonyAdView ad) {
                super.onOpened(ad);
            }

            @Override
            public void onClosed(AdColonyAdView ad) {
                super.onClosed(ad);
            }

            @Override
            public void onLeftApplication(AdColonyAdView ad) {
                super.onLeftApplication(ad);
            }

            @Override
            public void onClicked(AdColonyAdView ad) {
                super.onClicked(ad);
            }
        };
        // A banner from an earlier call is removed first, so calling this again does not stack two
        // banners in the container.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeView(adColonyBanner);
        }
        requestAdColonyBanner();
    }
    /**
     * Points Appodeal at the appodealBannerView layout view and shows its banner there; used as
     * the banner fallback when getPUBTIPO() is 1.
     */
    private void showAppodealBanner() {
        Log.d("mibanner", "appo");

        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.show(ActividadListaItemM3u.this,  Appodeal.BANNER_VIEW);
        Appodeal.isLoaded(Appodeal.BANNER);
    }

    /**
     * Creates a 320 by 50 Unity banner for the "Banner" placement, starts loading it, then adds it
     * to the top banner container and makes that visible; its listener only logs.
     */
    private void showUnityBanner() {
        unityBanner = new BannerView(this, "Banner", new UnityBannerSize(320, 50));
        unityBanner.setListener(unityListener);
        unityBanner.load();
        topBannerContainer = findViewById(R.id.topBanner);
        topBannerContainer.addView(unityBanner);
        topBannerContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Returns true only when Play Services report SUCCESS; otherwise it logs the error string and
     * shows the library's resolution dialog when one exists. initCastContext depends on it before
     * touching the Cast framework.
     */
    private boolean checkGooglePlayServices()
    {
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS)
        {
            Log.e("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(status));
            // Request code 1 identifies this error dialog's result. No dialog exists for an error
            // the user cannot resolve.
            android.app.Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1);
            if (errorDialog != null) errorDialog.show();
            return false;
        }
        else
        {
            Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(status));
            return true;
        }
    }

    /**
     * Configures AdColony with the user id and the interstitial zone, and builds fixed user
     * metadata, the request options and the listener. It sends no request itself; the caller
     * requests the interstitial afterwards with these fields.
     */
    private void setupAdColonyInterstitial() {
        Log.d("AdColonyDemo", "interAdColony");


        AdColonyAppOptions appOptions = new AdColonyAppOptions()
                .setUserID(Constantes.getUid())
                .setKeepScreenOn(true);
        AdColony.configure(ActividadListaItemM3u.this, appOptions, Constantes.getPUBCI(), Constantes.getPUBC2());
        AdColonyUserMetadata adColonyUserMetadata = new AdColonyUserMetadata()
                .setUserAge(26)
                .setUserEducation(AdColonyUserMetadata.USER_EDUCATION_BACHELORS_DEGREE)
                .setUserGender(AdColonyUserMetadata.USER_MALE);


        adColonyInterstitialOptions = new AdColonyAdOptions()

                .setUserMetadata(adColonyUserMetadata);

        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", canShowAd + "");
                adColonyInterstitial = ad;
                // Same gate as populateTabs. When an ad was already shown or ads are off, the
                // filled interstitial is only stored and the AdColony banner is set up instead.
                if(canShowAd && Constantes.getPub().equals("true")) {
                    adColonyInterstitial.show();
                    canShowAd = false;
                }else{
                    setupAdColonyBanner();
                }

                Log.d("AdColonyDemo", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Every outcome of the request dismisses the progress dialog, since in this
                // fallback path nothing else does.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.d("AdColonyDemo", "onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                Log.d("AdColonyDemo", "onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // On expiry a new interstitial is requested with this same listener, so a fresh
                // fill runs onRequestFilled again and is shown only if canShowAd is still true.
                AdColony.requestInterstitial(Constantes.getPUBC2(), this, adColonyInterstitialOptions);
                Log.d("AdColonyDemo", "onExpiring");

            }
        };
    }

    /**
     * Builds fresh options for each request and relies on adColonyBannerListener having been set
     * by setupAdColonyBanner, its only caller here.
     */
    private void requestAdColonyBanner() {
        adColonyBannerOptions = new AdColonyAdOptions();
        AdColony.requestAdView(Constantes.getPUBC1(), adColonyBannerListener, AdColonyAdSize.BANNER, adColonyBannerOptions);

    }

    /**
     * Removes any overlay still shown and, when the route button is visible, shows a one-off
     * introductory overlay pointing at it. Called from onCreateOptionsMenu and from the Cast state
     * listener.
     */
    private void setupCastButton() {

        if (introOverlay != null) {
            introOverlay.remove();
        }

        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            // Posting defers the build until the current message finishes, so the menu item exists
            // on screen when the overlay anchors to it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    IntroductoryOverlay.Builder builder = new IntroductoryOverlay.Builder(ActividadListaItemM3u.this, mediaRouteMenuItem);
                    builder.setTitleText("Toca para transmitir contenido multimedia a tu Chromecast");
                    builder.setOverlayColor(R.color.colorPrimary);
                    // Asks the Cast library to show this overlay only once rather than on every
                    // menu rebuild.
                    builder.setSingleTime();
                    builder.setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                        @Override
                        public void onOverlayDismissed() {
                            introOverlay = null;
                        }
                    });
                    introOverlay = builder.build();
                    introOverlay.show();
                }
            });
        }
    }


    /**
     * Shows a non-cancelable dialog naming the blocking app from Constantes.getAPPBLOCK(), leaving
     * two choices: request uninstall of the package from Constantes.getPCKBLOCK() and finish, or
     * send the task back and end the process. Wrapped in runOnUiThread so it can be called from
     * any thread.
     */
    private void showBlockedAppDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the dialog is showing, later calls add no second one.
                if (blockedAppDialog != null && blockedAppDialog.isShowing()) return;
                String appName = Constantes.getAPPBLOCK();
                String msg = "Nuestra aplicaci\u00f3n se mantiene gracias a la publicidad y " + appName + " la esta bloqueando, por favor desinstala " + appName + " y vuelve a iniciar la app, Gracias!";

                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadListaItemM3u.this);
                builder.setMessage(msg);
                builder.setCancelable(false);
                builder.setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                        finish();
                    }
                });
                builder.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                // builder.show both displays the dialog and returns it, which is what the guard
                // above checks on later calls.
                blockedAppDialog = builder.show();
            }
        });
    }

    /**
     * Keeps the static mCastSession in step with the session manager; invalidateOptionsMenu
     * rebuilds the menu so onCreateOptionsMenu and setupCastButton run again for the new state.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {


        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Only clears the stored session when the ended one is that session, so an end event
            // for an older session leaves a newer one in place.
            if (session == mCastSession) {
                mCastSession = null;
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            mCastSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mCastSession = session;

            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }

    }

    /**
     * Creates a Google interstitial in doInBackground and loads it in onPostExecute on the UI
     * thread. Its listener drives the ad chain: a load shows the ad and attaches the adapter, a
     * failure tries the fallback network chosen by getPUBTIPO() and then attaches the adapter.
     */
    private class InterstitialLoadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {


            try {
                // Uses the application context and ad unit Constantes.getPUB04(); the catch below
                // only covers the sleep.
                interstitialAd = new InterstitialAd(getApplicationContext());
                interstitialAd.setAdUnitId(Constantes.getPUB04());
                Thread.sleep(50);

                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The adapter is attached before showing, so the channel list is already
                        // there when the ad closes.
                        viewPager.setAdapter(pagerAdapter);
                        showInterstitialAd();
                        canShowAd = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // getPUBTIPO() 1 shows an Appodeal interstitial and clears canShowAd only
                        // if Appodeal reports it shown. 2 sets up AdColony and requests only when
                        // no unexpired interstitial is held. Any other value tries the Unity
                        // video. For 2 the progress dialog is left to the AdColony listener
                        // callbacks.
                        if (Constantes.getPUBTIPO() == 1) {
                            if (Appodeal.show(ActividadListaItemM3u.this, Appodeal.INTERSTITIAL)) {
                                canShowAd = false;
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } else if (Constantes.getPUBTIPO() == 2) {
                            setupAdColonyInterstitial();
                            if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
                                AdColony.requestInterstitial(Constantes.getPUBC2(), adColonyInterstitialListener, adColonyInterstitialOptions);
                            }
                        } else {
                            showUnityAd();
                        }
                    // Runs after whichever fallback branch was taken, so the channel tab appears
                    // whether or not a fallback ad shows.
                    viewPager.setAdapter(pagerAdapter);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            return "All Done!";
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Log.d("onPostExecute", " onPostExecute...");
            // Runs on the UI thread after doInBackground has created interstitialAd and attached
            // its listener, so the load results reach that listener.
            AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Shows the interstitial when a progress value of 100 arrives.
            if (values[0] == 100) {
                interstitialAd.show();
            }
        }

    }

    /**
     * Shows the Google interstitial only if it reports loaded; posted to the UI thread because the
     * ad must be shown there.
     */
    public void showInterstitialAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    private class ContentLoadTask extends AsyncTask<Void, Void, Void> {


        /**
         * The activity passed by onCreate, needed to build the ProgressDialog window.
         */
        private Context context;


        public ContentLoadTask(Context context, Activity activity) {
            this.context = context;
        }

        /**
         * Builds a new adapter with a single tab titled with the list name and channel count, then
         * either starts the interstitial path or attaches the adapter at once. For example,
         * listName "Deportes" and 12 channels give the title "Deportes (12)".
         */
        public void populateTabs(List<Canal> channels) {
            pagerAdapter = new ReloadableTabsAdapter(getSupportFragmentManager());


            String nombre = listName + " (";
            int cantidad = channels.size();
            pagerAdapter.addFragment(ChannelFragment.newInstance(channels, pagerAdapter, false), nombre + cantidad + ")", 1);


            // Ads are on only for the exact lowercase string "true", and only while no full-screen
            // ad has been shown in this process. Any other value, including "TRUE", takes the
            // no-ad path.
            if (canShowAd && Constantes.getPub().equals("true")) {
                // In this branch the adapter is attached and the dialog dismissed by the
                // interstitial or fallback callbacks, not here.
                new InterstitialLoadTask().execute();
            } else {
                viewPager.setAdapter(pagerAdapter);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the loading dialog stays up until one of the dismissal paths
            // runs.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Cargando contenido...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            // The database read runs on the background thread; the result is handed to the UI
            // thread because populateTabs touches the fragment manager and the view pager.
            KickoffDatabaseHelper databaseHelper = new KickoffDatabaseHelper(ActividadListaItemM3u.this);
            final List<Canal> channels = databaseHelper.getChannelsForList(String.valueOf(listId));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateTabs(channels);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


    }

    /**
     * Returns the shared CastContext, or null when Play Services are unavailable or
     * getSharedInstance throws, and stores the result in the static field. onCreate, onPause and
     * onResume all null-check it before use.
     */
    public CastContext initCastContext(Context context) {
        // Comprobamos que Google Play Services está instalado
        if (checkGooglePlayServices()) {
            try {
                mCastContext = CastContext.getSharedInstance(context);
            } catch (Exception ex) {
                mCastContext = null;
            }

        } else {
            mCastContext = null;
        }
        return mCastContext;
    }


    /**
     * Section entries open their screen, or ActividadInicio while the first-time welcome is still
     * pending, and finish this activity. The three link entries open a browser through
     * ACTION_VIEW, and the info entries stack a screen on top without finishing. The drawer is
     * closed and the item reported handled in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent sectionIntent;
        int id = item.getItemId();
        Intent intent;

        switch (id) {
            case R.id.nav_listas_m3u:
                sectionIntent = new Intent(getApplicationContext(), ActividadListaM3u.class);

                startActivity(userSession.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : sectionIntent);
                finish();
                break;


            case R.id.nav_ig:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.sportsapp-media.example/ig/"));
                startActivity(intent);
                break;
            case R.id.nav_fb:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.sportsapp.example/fb/"));
                startActivity(intent);
                break;
            case R.id.nav_tg:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.sportsapp.example/tg/"));
                startActivity(intent);
                break;


            case R.id.nav_eventos:
                sectionIntent = new Intent(getApplicationContext(), ActividadListaEvento.class);

                startActivity(userSession.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : sectionIntent);
                finish();

                break;
            case R.id.nav_canales:
                sectionIntent = new Intent(getApplicationContext(), ActividadCanales.class);
                startActivity(userSession.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : sectionIntent);
                finish();

                break;

            case R.id.nav_contacto:
                startActivity(new Intent(this, ActividadContacto.class));
                break;


            case R.id.nav_preguntas:
                startActivity(new Intent(this, ActividadPreguntas.class));
                break;


            case R.id.nav_privacidad:
                startActivity(new Intent(this, ActividadPrivacidad.class));

                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawers();
        return true;
    }

    /**
     * super is not called, so this activity is not finished; ActividadPrincipal is started on top
     * of it.
     */
    @Override
    public void onBackPressed() {


        startActivity(new Intent(getApplicationContext(), ActividadPrincipal.class));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here skips all setup, including setContentView, so only the blocked-app dialog
        // is shown.
        if (AppUtils.checkBlockedApps(true, ActividadListaItemM3u.this)) {
            showBlockedAppDialog();
            return;
        }
        userSession = new WelcomePrefs(ActividadListaItemM3u.this);
        MobileAds.initialize(this, Constantes.getPUBID());

        // Unity Ads is initialised, with a listener that can show a video as soon as one is ready,
        // only when getPUBTIPO() is 3.
        if (Constantes.getPUBTIPO() == 3) {


            UnityAds.addListener(new UnityAdsListener());
            UnityAds.initialize(this, Constantes.getPUBUI(), false);

        }


        setContentView(R.layout.actividad_canales);
        eventosFab = findViewById(R.id.fab_eventos);
        eventosFab.hide();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Bundle extras = getIntent().getExtras();


        // The launching intent must carry the "ID_LISTA" and "NOMBRE_LISTA" extras; with no extras
        // at all, getExtras returns null and this line throws.
        listId = extras.getInt("ID_LISTA");
        listName = extras.getString("NOMBRE_LISTA");


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.hide();
        viewPager = findViewById(R.id.viewpager);
        // Loading starts before the tabs are bound; setupWithViewPager below follows the adapter
        // once one of the paths in ContentLoadTask attaches it.
        new ContentLoadTask(this, ActividadListaItemM3u.this).execute();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabPosition = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Refreshes the Cast button overlay on every state change except the one with no devices;
        // registered in onResume and removed in onPause.
        castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                if (state != CastState.NO_DEVICES_AVAILABLE) {
                    setupCastButton();
                }
            }
        };

        mCastContext = initCastContext(this);


        // The banner is built only when getPub() is exactly "true". On a load failure getPUBTIPO()
        // picks the fallback: 1 Appodeal, 2 AdColony (only once canShowAd is false), anything else
        // Unity.
        if (Constantes.getPub().equals("true")) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Constantes.getPUB02());
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                adView.loadAd(adRequest);
            }

            LinearLayout layout = findViewById(R.id.adView);
            layout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Código a ejecutar cuando un anuncio es cargado.
                    // (Para BannerAd o NativeExpressAdView).
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (Constantes.getPUBTIPO() == 1) {
                        showAppodealBanner();
                    } else if (Constantes.getPUBTIPO() == 2) {
                        if (canShowAd == false) {
                            setupAdColonyBanner();
                        }
                    } else {
                        showUnityBanner();
                    }
                }

                @Override
                public void onAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });

        }


        if (mCastContext != null) {
            new CastPlayer(mCastContext);
        }


    }


    /**
     * Inflates the menu, binds the settings view to open ActividadConfiguracion, then sets up the
     * Cast route button and its overlay. Each invalidateOptionsMenu from the session listener runs
     * this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.principal, menu);

        findViewById(R.id.configuracion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActividadConfiguracion.class);

                startActivity(intent);
            }
        });
        /** CHROMECAST */
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        setupCastButton();

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // The search action is consumed, returning true without opening anything.
        if (id == R.id.accion_buscar) {

            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the same two Cast listeners that onResume adds, then checks again for blocked apps.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mCastContext != null) {
            mCastContext.removeCastStateListener(castStateListener);
            mCastContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        }

        if (AppUtils.checkBlockedApps(true, ActividadListaItemM3u.this)) {
            showBlockedAppDialog();
        }

    }

    /**
     * Checks for blocked apps on return from the stopped state, here passing the application
     * context.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showBlockedAppDialog();
        }

    }

    /**
     * Adds the Cast listeners, takes the session manager's current session when none is stored,
     * and shows the cast item only for a connected session. The blocked-app check runs again, and
     * showBlockedAppDialog's guard keeps a second dialog from appearing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCastContext != null) {
            mCastContext.addCastStateListener(castStateListener);
            mCastContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
            if (mCastSession == null) {
                mCastSession = CastContext.getSharedInstance(this)
                        .getSessionManager().getCurrentCastSession();
            }
            if (castMenuItem != null) {
                castMenuItem.setVisible(mCastSession != null && mCastSession.isConnected());
            }
        }

        if (AppUtils.checkBlockedApps(true, ActividadListaItemM3u.this)) {
            showBlockedAppDialog();
        }

    }


    /**
     * Only logs the Unity banner events; none of them affects layout or ad state.
     */
    private class UnityBannerListener implements BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            Log.d("UnityAdsss", "onBannerLoaded");

        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            Log.d("UnityAdsss", "onBannerClick");

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("UnityAdsss", "onBannerFailedToLoad");
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            Log.d("UnityAdsss", "onBannerLeftApplication");

        }
    }
    /**
     * When a Unity video becomes ready and the ad gate is still open, it is shown at once. Start,
     * finish and error all dismiss the progress dialog, so loading ends however the video goes.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.d("UnityAdsss", "onUnityAdsReady");

            if (canShowAd && Constantes.getPub().equals("true")) {
                showUnityAd();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.d("UnityAdsss", "onUnityAdsStart");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            Log.d("UnityAdsss", "onUnityAdsFinish");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.d("UnityAdsss", "onUnityAdsError");

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows the "video" placement only if Unity reports it ready, and then clears canShowAd; the
     * progress dialog is dismissed whether or not the video shows. Called from the Google
     * interstitial failure path and from UnityAdsListener.onUnityAdsReady.
     */
    public void showUnityAd(){
        if(UnityAds.isReady("video")) {
            Log.d("UnityAdsss", "ejecutando...");
UnityAds.show(ActividadListaItemM3u.this, "video");
            canShowAd = false;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
}
