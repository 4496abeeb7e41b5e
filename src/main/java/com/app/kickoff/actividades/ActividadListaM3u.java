/*
 * Shows a playlist screen: saved playlists are read from the local database into a single tab of a
 * ViewPager, with ads and casting around it. onCreate first checks for blocked apps; if one is
 * found, it shows only a dialog that offers to uninstall that app or exit, and sets up nothing
 * else. Otherwise LoadChannelsTask shows a progress dialog and builds the adapter. While an
 * interstitial is still pending and ads are on, attaching that adapter is handed to
 * PreloadInterstitialTask, whose Google ad listener falls back by Constantes.getPUBTIPO(): 1 to
 * Appodeal, 2 to AdColony, anything else to Unity Ads. The banner uses the same fallback scheme,
 * and Cast listeners are added in onResume and removed in onPause.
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

import app.adapters.PlaylistListener;
import app.channels.PlaylistFragment;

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
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;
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

import java.util.ArrayList;

public class ActividadListaM3u extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so every instance in the process shares them and they outlive the activity.
     * castContext is set by initCastContext, and castSession is kept up to date by
     * CastSessionListener and filled in onResume when empty.
     */
    public static CastContext castContext;
    public static CastSession castSession;
    /**
     * Static and starts true. Each interstitial path sets it to false once it shows an ad, and
     * nothing in this class sets it back to true. So after the first shown interstitial, later
     * loads in the same process go straight to the content and AdColony fills go to the banner.
     */
    private static boolean interstitialPending = true;
    /**
     * Built by LoadChannelsTask on a background thread and attached to viewPager only on the UI
     * thread, either directly or from an interstitial callback.
     */
    PlaylistListener pagerAdapter;
    /**
     * Kept so that showUninstallDialog can tell whether a dialog is already on screen.
     */
    private AlertDialog uninstallDialog;
    private CastStateListener castStateListener;
    private MenuItem castSessionMenuItem;
    private final SessionManagerListener<CastSession> castSessionListener = new CastSessionListener();
    private AdView adView;
    /**
     * Created in LoadChannelsTask.onPreExecute and closed by whichever path reaches the content or
     * an ad first. Most callers check for null and isShowing, so closing it more than once does
     * nothing.
     */
    private ProgressDialog progressDialog;
    private ViewPager viewPager;
    private AdColonyInterstitialListener adColonyInterstitialListener;
    /**
     * Holds the last filled AdColony interstitial. A new request is made only when this is null or
     * has expired.
     */
    private AdColonyInterstitial adColonyInterstitial;
    /**
     * adColonyOptions carries the user metadata built in initAdColonyInterstitial. Banner options
     * are created fresh for each banner request.
     */
    private AdColonyAdOptions adColonyOptions, adColonyBannerOptions;
    private AdColonyAdViewListener adColonyBannerListener;
    /**
     * Holds the last filled banner, so loadAdColonyBanner can take it out of adContainer before it
     * requests another.
     */
    private AdColonyAdView adColonyBannerView;
    private RelativeLayout adContainer;
    private MenuItem mediaRouteMenuItem;
    private IntroductoryOverlay introOverlay;
    private WelcomePrefs sesion;
    InterstitialAd interstitialAd;

    UnityBannerListener unityBannerListener = new UnityBannerListener();

    BannerView unityBannerView;
    RelativeLayout topBannerContainer;
    int selectedTabPosition;

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, and the channel list is then started. Back
        // therefore always leads to ActividadCanales, not to whatever screen came before.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), ActividadCanales.class));

    }

    /**
     * Can be called from any thread, because the show step is posted to the UI thread. If the ad
     * has not finished loading, nothing is shown and the call does nothing.
     */
    public void showLoadedInterstitial() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (interstitialAd.isLoaded()) {

                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * doInBackground builds the Google interstitial and its listener, and onPostExecute starts the
     * load on the UI thread. Both listener outcomes attach pagerAdapter to viewPager, so the
     * playlists appear whether the ad loads or fails. A load also shows the ad and clears
     * interstitialPending, while a failure hands over to the network picked by getPUBTIPO().
     */
    private class PreloadInterstitialTask extends AsyncTask<Void, Integer, String> {

        protected String doInBackground(Void... params) {
            try {
                interstitialAd = new InterstitialAd(getApplicationContext());
                interstitialAd.setAdUnitId(Constantes.getPUB04());
                Thread.sleep(50);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Type 1: the flag is cleared only when Appodeal reports that it showed an
                        // interstitial. The progress dialog is closed either way.
                        if (Constantes.getPUBTIPO() == 1) {
                            if (Appodeal.show(ActividadListaM3u.this, Appodeal.INTERSTITIAL)) {
                                interstitialPending = false;
                            }
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else if (Constantes.getPUBTIPO() == 2) {
                            // The AdColony listener and options must exist before the request,
                            // because requestInterstitial receives them. A request is sent only if
                            // no unexpired ad is already held.
                            initAdColonyInterstitial();
                            if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) {
                                AdColony.requestInterstitial(Constantes.getPUBC2(), adColonyInterstitialListener, adColonyOptions);
                            }
                        } else {
                            // Any other type value goes to Unity Ads. showUnityAd shows the
                            // "video" placement only if it is ready, and closes the progress
                            // dialog.
                            showUnityAd();
                        }
                        // Runs after the fallback has been started, so the content is in place
                        // behind whatever ad opens.
                        viewPager.setAdapter(pagerAdapter);

                    }

                    @Override
                    public void onAdLoaded() {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        viewPager.setAdapter(pagerAdapter);
                        showLoadedInterstitial();
                        interstitialPending = false;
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
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // The request is sent on the UI thread, and the result comes back through the listener
            // set in doInBackground.
            interstitialAd.loadAd(adRequest);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (values[0] == 100) {
                interstitialAd.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * onPreExecute shows a dialog that cannot be cancelled, on the UI thread. doInBackground then
     * reads the playlists and builds the adapter, and loadChannels posts the UI work back with
     * runOnUiThread.
     */
    private class LoadChannelsTask extends AsyncTask<Void, Void, Void> {

        /**
         * onCreate passes the activity itself, and onPreExecute uses this context to create the
         * ProgressDialog window.
         */
        private Context appContext;

        public LoadChannelsTask(Context appContext, Activity activity) {
            this.appContext = appContext;
        }

        public void loadChannels() {
            KickoffDatabaseHelper databaseHelper = new KickoffDatabaseHelper(ActividadListaM3u.this);

            ArrayList<Canal> channels = databaseHelper.getPlaylists();

            pagerAdapter = new PlaylistListener(getSupportFragmentManager());
            // The only page is one PlaylistFragment that holds every playlist row. Its title
            // "Listas" is what the TabLayout, linked in onCreate, shows as its single tab.
            pagerAdapter.addFragment(PlaylistFragment.newInstance(channels, pagerAdapter), "Listas", 0);


            // While an interstitial is still pending and ads are on, attaching the adapter and
            // closing the dialog is left to the callbacks of PreloadInterstitialTask. Otherwise
            // both happen here. Any Pub value other than "true" takes the direct path.
            // Both run on the UI thread, since this method runs inside doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interstitialPending && Constantes.getPub().equals("true")) {
                        new PreloadInterstitialTask().execute();
                    } else {
                        viewPager.setAdapter(pagerAdapter);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
        }

        @Override
        protected Void doInBackground(Void... unused) {
            loadChannels();
            return null;
        }

        @Override
        protected void onPostExecute(final Void unused) {
            super.onPostExecute(unused);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before doInBackground starts. Because it cannot be cancelled, it stays up
            // until an ad callback, showUnityAd or the direct path in loadChannels closes it.
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setMessage("Cargando contenido...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Makes adContainer visible, configures AdColony with the banner zone, builds a listener that
     * puts a filled banner into the container, removes any earlier banner, and then sends the
     * request. It is called from the Google banner fallback once no interstitial is pending, and
     * from the AdColony interstitial listener when an interstitial is not wanted.
     */
    private void loadAdColonyBanner() {
        Log.d("mibanner", "adco");
        adContainer = findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);
        AdColony.configure(ActividadListaM3u.this, new AdColonyAppOptions(), Constantes.getPUBCI(),
                Constantes.getPUBC1());
        adColonyBannerListener = new AdColonyAdViewListener() {

            @Override
            public void onClicked(AdColonyAdView ad) {
                super.onClicked(ad);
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
            public void onOpened(AdColonyAdView ad) {
                super.onOpened(ad);
            }

            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                // The filled view is stored as well as added, so a later call can remove this
                // exact view before it requests a new one.
                adContainer.addView(ad);
                adColonyBannerView = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
            }
        };

        // With an old banner present, the old view is removed first, so repeated calls replace the
        // banner instead of stacking banners in the container.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeView(adColonyBannerView);
        }

        requestAdColonyBanner();

    }

    private void showAppodealBanner() {
        Log.d("mibanner", "appo");
        // The banner view id must be set before show so that Appodeal puts the banner in that
        // layout view.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.show(this, Appodeal.BANNER_VIEW);
        Appodeal.isLoaded(Appodeal.BANNER);
    }

    private void loadUnityBanner() {
        // Requests a 320 by 50 banner for the "Banner" placement. The load starts before the view
        // is added to the topBanner container, which is then made visible.
        unityBannerView = new BannerView(this, "Banner", new UnityBannerSize(320, 50));
        unityBannerView.setListener(unityBannerListener);
        unityBannerView.load();
        topBannerContainer = findViewById(R.id.topBanner);
        topBannerContainer.addView(unityBannerView);
        topBannerContainer.setVisibility(View.VISIBLE);
    }

    private boolean checkGooglePlayServices() {
        // Returns true only for ConnectionResult.SUCCESS. Every other status is logged and makes
        // initCastContext leave castContext null.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (status != ConnectionResult.SUCCESS) {
            Log.e("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(status));
            // Request code 1 is used for the Play services error dialog. A false result leaves
            // cast off for this screen. No dialog exists for an error the user cannot resolve.
            android.app.Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 1);
            if (errorDialog != null) errorDialog.show();
            return false;
        }
        Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(status));
        return true;
    }

    /**
     * Configures AdColony with the user id and the interstitial zone, and sets fixed user metadata
     * that goes with every request through adColonyOptions. The listener shows a filled ad only
     * while one is pending and ads are on; otherwise it loads the banner. Every callback except
     * the expiring one closes the progress dialog.
     */
    private void initAdColonyInterstitial() {
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        Log.d("AdColonyDemo", "interAdColony");

        AdColony.configure(ActividadListaM3u.this, appOptions.setUserID(Constantes.getUid())
                .setKeepScreenOn(true), Constantes.getPUBCI(), Constantes.getPUBC2());
        AdColonyUserMetadata metadata = new AdColonyUserMetadata()
                .setUserAge(26)
                .setUserEducation("bachelors_degree")
                .setUserGender("male");

        //Ad specific options to be send with request
        adColonyOptions = new AdColonyAdOptions()
                .setUserMetadata(metadata);

        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // An expiring ad is requested again with this same listener, so the new fill comes
                // back through onRequestFilled and is checked against the flag there.
                AdColony.requestInterstitial(Constantes.getPUBC2(), this, adColonyOptions);
                Log.d("AdColonyDemo", "onExpiring");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Log.d("AdColonyDemo", "onOpened");
            }

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", String.valueOf(interstitialPending));
                adColonyInterstitial = ad;
                // The same test as in loadChannels. If some other path has already cleared the
                // flag, the fill is stored but not shown, and the banner is loaded in its place.
                if (interstitialPending && Constantes.getPub().equals("true")) {
                    adColonyInterstitial.show();
                    interstitialPending = false;
                } else {
                    loadAdColonyBanner();
                }


                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Log.d("AdColonyDemo", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                Log.d("AdColonyDemo", "onRequestNotFilled");
            }
        };
    }

    /**
     * Requests a standard banner for the zone from getPUBC1(). The result goes to
     * adColonyBannerListener, so loadAdColonyBanner must assign that listener before calling here.
     */
    private void requestAdColonyBanner() {
        adColonyBannerOptions = new AdColonyAdOptions();
        AdColony.requestAdView(Constantes.getPUBC1(), adColonyBannerListener, AdColonyAdSize.BANNER, adColonyBannerOptions);
    }

    /**
     * Removes any overlay already showing. Then, only if the cast menu item exists and is visible,
     * it builds a new introductory overlay for it. The build is posted to the current looper, so
     * it runs after the code now running has returned. setSingleTime limits the hint to a single
     * showing, as the Cast framework tracks it.
     */
    private void setupCastButton() {
        if (this.introOverlay != null) {
            this.introOverlay.remove();
        }
        if ((this.mediaRouteMenuItem != null) && (this.mediaRouteMenuItem.isVisible())) {
            new Handler().post(new Runnable() {
                public void run() {
                    IntroductoryOverlay.Builder introOverlayBuilder = new IntroductoryOverlay.Builder(ActividadListaM3u.this, ActividadListaM3u.this.mediaRouteMenuItem);
                    introOverlayBuilder.setTitleText("Toca para transmitir contenido multimedia a tu Chromecast");
                    introOverlayBuilder.setOverlayColor(R.color.colorPrimary);
                    introOverlayBuilder.setSingleTime();
                    introOverlayBuilder.setOnOverlayDismissedListener(new IntroductoryOverlay.OnOverlayDismissedListener() {
                        public void onOverlayDismissed() {
                            // Clearing the field on dismissal means a later call does not try to
                            // remove an overlay that is already gone.
                            ActividadListaM3u.this.introOverlay = null;
                        }
                    });
                    ActividadListaM3u.this.introOverlay = introOverlayBuilder.build();
                    ActividadListaM3u.this.introOverlay.show();
                }
            });
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and names the app from getAPPBLOCK(), so the user
     * must choose one of the two buttons. "DESINSTALAR" asks to uninstall the package from
     * getPCKBLOCK() and finishes the activity. "SALIR" ends the process. It runs on the UI thread,
     * so lifecycle methods can call it directly.
     */
    private void showUninstallDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the dialog is showing, later calls add no second one.
                if (uninstallDialog != null && uninstallDialog.isShowing()) return;
                StringBuilder alertMessage = new StringBuilder();
                alertMessage.append("Nuestra aplicación se mantiene gracias a la publicidad y ");
                alertMessage.append(Constantes.getAPPBLOCK());
                alertMessage.append(" la esta bloqueando, por favor desinstala ");
                alertMessage.append(Constantes.getAPPBLOCK());
                alertMessage.append(" y vuelve a iniciar la app, Gracias!");
                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadListaM3u.this);

                builder.setMessage(alertMessage);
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

                        // Moves the task to the back, then kills this process and exits with
                        // status 1. No code after these calls runs.
                        ActividadListaM3u.this.moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);

                    }
                });
                uninstallDialog = builder.show();
            }
        });

    }

    /**
     * Returns null when Play services are unavailable or when getting the shared instance throws.
     * The result is also stored in the static castContext, and every caller in this class checks
     * it for null before using Cast.
     */
    public CastContext initCastContext(Context applicationContext) {
        if (checkGooglePlayServices()) {
            try {
                castContext = CastContext.getSharedInstance(applicationContext);
            } catch (Exception e) {
                castContext = null;
            }
        } else castContext = null;
        return castContext;
    }

    /**
     * For channels, events and settings, ActividadInicio is opened instead while the welcome flow
     * has not been completed. The channels and events items also finish this activity, but
     * settings does not. The three link items open an outside viewer. The drawer closes after
     * every item, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.nav_canales:
                Intent canalesIntent = new Intent(getApplicationContext(), ActividadCanales.class);
                startActivity(sesion.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : canalesIntent);
                finish();
                break;
            case R.id.nav_eventos:
                Intent eventosIntent = new Intent(getApplicationContext(), ActividadListaEvento.class);
                startActivity(sesion.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : eventosIntent);
                finish();
                break;
            case R.id.nav_tg:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.channelapp.example/tg/"));
                startActivity(intent);

                break;
            case R.id.nav_ig:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.mediaapp.example/ig/"));
                startActivity(intent);

                break;
            case R.id.nav_fb:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.channelapp.example/fb/"));
                startActivity(intent);

                break;
            case R.id.nav_conf:
                Intent confIntent = new Intent(getApplicationContext(), ActividadConfiguracion.class);
                startActivity(sesion.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : confIntent);

                break;
            case R.id.nav_contacto:
                startActivity(new Intent(this, ActividadContacto.class));
                break;
            case R.id.nav_privacidad:
                startActivity(new Intent(this, ActividadPrivacidad.class));
                break;

            case R.id.nav_preguntas:
                startActivity(new Intent(this, ActividadPreguntas.class));
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }

    /**
     * Order matters here: viewPager is looked up before LoadChannelsTask starts, because the
     * task's UI step attaches the adapter to it. The tabs are linked to viewPager before any
     * adapter exists, and setupWithViewPager adds a listener for adapter changes, so the tab fills
     * in once the adapter is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The blocked-app check runs before any other setup. When it is true the layout is never
        // set, and fields such as viewPager, sesion and the cast listener stay null. onPause and
        // onResume check again, and they skip cast registration in the same case.
        if (AppUtils.checkBlockedApps(true, this)) {
            showUninstallDialog();
        } else {

            sesion = new WelcomePrefs(this);

            MobileAds.initialize(this, Constantes.getPUBID());
            // Unity Ads is initialised, and its listener added, only for type 3. That listener can
            // show the interstitial as soon as an ad is ready.
            if (Constantes.getPUBTIPO() == 3) {
                UnityAds.addListener(new UnityAdsListenerImpl());

                UnityAds.initialize(this, Constantes.getPUBUI(), false);
            }

            setContentView(R.layout.actividad_canales);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.setVisibility(View.GONE);

            FloatingActionButton fabEventos = findViewById(R.id.fab_eventos);
            fabEventos.setVisibility(View.GONE);
            viewPager = findViewById(R.id.viewpager);
            new LoadChannelsTask(this, ActividadListaM3u.this).execute();


            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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


            // Any state other than "no devices available" calls setupCastButton, so the hint
            // overlay can appear once a device is found. The listener is added in onResume and
            // removed in onPause.
            this.castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int state) {
                    if (state != CastState.NO_DEVICES_AVAILABLE)
                        ActividadListaM3u.this.setupCastButton();
                }
            };
            castContext = initCastContext(this);


            // A smart banner with unit getPUB02() is loaded only when getPub() returns "true". If
            // it fails to load, the fallback follows getPUBTIPO(). For type 2, nothing is loaded
            // here while an interstitial is still pending.
            if (Constantes.getPub().equals("true")) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);

                adView.setAdUnitId(Constantes.getPUB02());
                AdRequest adRequestBanner = new AdRequest.Builder()
                        .build();

                if ((adView.getAdSize() != null) || (adView.getAdUnitId() != null)) {
                    adView.loadAd(adRequestBanner);

                }

                LinearLayout adContainer = findViewById(R.id.adView);
                adContainer.addView(adView);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (Constantes.getPUBTIPO() == 1) {
                            showAppodealBanner();

                        } else if (Constantes.getPUBTIPO() == 2) {
                            if (!interstitialPending) {
                                loadAdColonyBanner();
                            }
                        } else {
                            loadUnityBanner();

                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            }
            if (castContext != null) {
                new CastPlayer(castContext);
            }

        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);
        // Looks up a view in the activity layout, not a menu item. A tap on it opens settings
        // directly, with no welcome check. invalidateOptionsMenu in CastSessionListener runs this
        // method again, which sets up the cast button and overlay again.
        View configView = findViewById(R.id.configuracion);
        configView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActividadConfiguracion.class);
                ActividadListaM3u.this.startActivity(intent);
            }
        });

        // Links the menu item to the Cast route chooser and keeps the item, which setupCastButton
        // uses as the anchor for the overlay.
        this.mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(this.getApplicationContext(), menu, R.id.media_route_menu_item);

        setupCastButton();

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.accion_buscar) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();

        // The same check as in onResume, so in the blocked case neither method touches the Cast
        // listeners, and each add in onResume is paired with a removal here.
        if (AppUtils.checkBlockedApps(true, this)) {
            showUninstallDialog();
        } else {
            if (castContext != null) {
                // Undoes the two registrations made in onResume.
                castContext.removeCastStateListener(castStateListener);
                castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
            }

        }
    }

    protected void onRestart() {
        super.onRestart();


        // Checks again when the activity returns from being stopped, and shows the dialog if a
        // blocked app is now installed.
        if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showUninstallDialog();
        }


    }

    protected void onResume() {
        super.onResume();
        if (AppUtils.checkBlockedApps(true, this)) {
            showUninstallDialog();
        } else {
            if (castContext != null) {
                castContext.addCastStateListener(this.castStateListener);
                castContext.getSessionManager().addSessionManagerListener(this.castSessionListener, CastSession.class);
                // Keeps a session that is already held in the static field. Otherwise it asks the
                // session manager for the current session, which is null when nothing is
                // connected.
                if (castSession == null)
                    castSession = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
                if (this.castSessionMenuItem != null)
                    this.castSessionMenuItem.setVisible((castSession != null) && (castSession.isConnected()));
            }
        }
    }


    /**
     * Keeps the static castSession in step with the session manager and rebuilds the options menu
     * after each change. When a session ends, the field is cleared only if that session is the one
     * stored, so the end of a different session leaves the stored one alone. The other callbacks
     * do nothing.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        public void onSessionEnded(CastSession session, int error) {
            if (session == castSession) {
                castSession = null;
            }
            ActividadListaM3u.this.invalidateOptionsMenu();
        }

        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            ActividadListaM3u.this.invalidateOptionsMenu();
        }

        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            ActividadListaM3u.this.invalidateOptionsMenu();
        }

        public void onSessionEnding(CastSession session) {
        }

        public void onSessionResumeFailed(CastSession session, int error) {
        }

        public void onSessionResuming(CastSession session, String sessionId) {
        }

        public void onSessionStartFailed(CastSession session, int error) {
        }

        public void onSessionStarting(CastSession session) {
        }

        public void onSessionSuspended(CastSession session, int reason) {
        }
    }

    /**
     * onUnityAdsReady shows the interstitial while one is pending and ads are on. The start,
     * finish and error callbacks each close the progress dialog, if one is showing.
     */
    private class UnityAdsListenerImpl implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(final String zoneID) {

            Log.d("UnityAdsss", "onUnityAdsReady");
            if (interstitialPending && Constantes.getPub().equals("true")) {
                showUnityAd();
            }
        }

        @Override
        public void onUnityAdsStart(final String zoneID) {
            Log.d("UnityAdsss", "onUnityAdsStart");
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onUnityAdsFinish(final String zoneID, final UnityAds.FinishState finishState) {
            Log.d("UnityAdsss", "onUnityAdsFinish");

            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        public void onUnityAdsError(final UnityAds.UnityAdsError unityAdsError, final String message) {
            Log.d("UnityAdsss", "onUnityAdsError");
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }


    }

    /**
     * Shows the "video" placement only when Unity reports it ready, and clears interstitialPending
     * only in that case. Either way the progress dialog is then closed. It is called from the
     * Google interstitial fallback and from onUnityAdsReady.
     */
    public void showUnityAd() {

        if (UnityAds.isReady("video")) {
            Log.d("UnityAdsss", "ejecutando...");
            UnityAds.show(this, "video");
            interstitialPending = false;

        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only logs banner events, and neither retries nor hides the container on failure.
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
}
