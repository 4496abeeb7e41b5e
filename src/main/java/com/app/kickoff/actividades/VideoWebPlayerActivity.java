/*
 * Full-screen activity that opens a channel page in a WebView and waits for PlayerWebClient to
 * find the stream URL in the page's requests. onCreate reads the URL, name, user agent and image
 * from the intent extras and stores the URL under OPTION_URLS_TO_FIND. It then calls loadStream,
 * which parses that value, sets up the WebView and arms a 20-second check that reloads up to three
 * times before showing a retry dialog. Ad SDK setup, a blocked-app check on each lifecycle step,
 * and tap gestures surround this flow.
 */
package com.app.kickoff.actividades;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

public class VideoWebPlayerActivity extends AppCompatActivity implements View.OnTouchListener  {

    /**
     * Root view whose keep-screen-on flag keepScreenOn and clearScreenFlags toggle.
     */
    public View playerRoot;
    private View bufferingView;
    private boolean controlsVisible;
    private int orientation = 99;

    // Auto-hide related
    public Handler hideHandler;
    public Runnable hideRunnable;

    /**
     * Read through getOption; onCreate stores only OPTION_URLS_TO_FIND, so other keys read as
     * empty.
     */
    private HashMap<String, String> options;
    private String titleKey;
    private String subtitleKey;

    /**
     * Logs the Play services status and returns true only when it is SUCCESS; initCastContext
     * depends on it.
     */
    private boolean isPlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.e("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(resultCode));
            return false;
        } else {
            Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(resultCode));
            return true;
        }
    }

    /**
     * Stores and returns the shared CastContext, or null when Play services are unavailable or
     * getSharedInstance throws, so callers must check for null.
     */
    public CastContext initCastContext(Context context) {
        if (isPlayServicesAvailable()) {
            try {
                this.castContext = CastContext.getSharedInstance(context);
            } catch (Exception e) {
                this.castContext = null;
            }
        }else{
            this.castContext = null;
        }
        return this.castContext;
    }
    public ActionBar actionBar;
    InterstitialAd interstitialAd;
    /**
     * Headers for the page load; onCreate creates the map before loadStream adds a Referer to it.
     */
    private HashMap<String, String> headers;

    /**
     * Page to open, taken from the first field of OPTION_URLS_TO_FIND.
     */
    String currentUrl = "";
    String channelUrl = "";
    String channelName = "";
    String userAgent = "";
    /**
     * Extension that an intercepted URL must end with, taken from the fourth field.
     */
    String fileExtension = "";
    WebView webView;
    // Default value; while unchanged, any host is accepted
    String allowedHost = "tv.example";
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    /**
     * One-element array so lambdas and PlayerWebClient can change it; it becomes true once a
     * stream has been handled, which ends the retry loop.
     */
    final boolean[] streamFound = {false};

    String backgroundImage = "";

    /**
     * Set false by each path that shows or requests an ad.
     */
    boolean canShowAd = true;

    CastContext castContext=null;
    /**
     * Refreshed by PlayerWebClient.handleStream; null when casting is unavailable.
     */
    CastSession castSession;


    AdColonyAdOptions adColonyOptions;
    AdColonyInterstitial adColonyInterstitial;
    AdColonyInterstitialListener adColonyListener;

    /**
     * Configures AdColony with the user id and the two zone constants, then builds the options and
     * listener that InterstitialListener passes to AdColony.requestInterstitial. Both fields are
     * assigned only here, so this must run before that request.
     */
    final void setUpAdColony(){
        Log.d("AdColonyDemo", "interAdColony");
        AdColonyAppOptions appOptions= new AdColonyAppOptions().setUserID(Constantes.getUid()).setKeepScreenOn(true);
        AdColony.configure( this, appOptions, Constantes.getPUBCI(), Constantes.getPUBC2() );

        // Fixed targeting values that go with every request.
        AdColonyUserMetadata userMetadata = new AdColonyUserMetadata()
                .setUserAge( 26 )
                .setUserEducation( "bachelors_degree" )
                .setUserGender( "male" );
        adColonyOptions = new AdColonyAdOptions()
                .setUserMetadata( userMetadata );

        adColonyListener = new AdColonyInterstitialListener() {

            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", String.valueOf(canShowAd));
                // Keeps the filled ad so that InterstitialListener sees a live ad and skips a new
                // request, then shows it at once.
                adColonyInterstitial = ad;
                adColonyInterstitial.show();
                canShowAd=false;
                Log.d("AdColonyDemo", "onRequestFilled");

            }

            @Override
            public void onRequestNotFilled( AdColonyZone zone ) {
                Log.d("AdColonyDemo", "onRequestNotFilled");
            }

            @Override
            public void onExpiring( AdColonyInterstitial ad ) {
                // Requests a replacement as the held ad expires, reusing this listener and the
                // same options.
                AdColony.requestInterstitial( Constantes.getPUBC2(), this, adColonyOptions );
                Log.d("AdColonyDemo", "onExpiring");

            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", "onOpened");

            }

        };



    }
    /**
     * Sets up and loads the channel page, and also serves as the retry entry point for the timer,
     * the console watcher and the dialog's Reintentar button. Each call first removes pending
     * callbacks, so only one 20-second check waits at a time.
     */
    private void loadStream(){
        Log.d("loadStream: ", "loadStream");
        webView = findViewById(R.id.webView);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("isVideo: ", streamFound[0] +"");
                // With no stream after 20 s, retryCount values 0, 1 and 2 each trigger a reload,
                // so at most three reloads happen before the dialog. Incrementing after the call
                // is fine because loadStream only posts the next check.
                if(!streamFound[0]) {
                    Log.d("reejecutando: ", retryCount+"");
                    if(retryCount <= 2) {
                       loadStream();
                       retryCount++;
                    }else{
                        try {
                            // Only one error dialog is shown at a time; a dialog already showing
                            // is left in place.
                            if (errorDialog == null || !errorDialog.isShowing()) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(VideoWebPlayerActivity.this);
                                alertDialog.setTitle("¡FALLA DE CONEXIÓN!");
                                alertDialog.setMessage("El canal esta demorando demasiado, inténtalo nuevamente o salga he ingrese de nuevo al evento, si no se soluciona el problema informanos por nuestras redes sociales Facebook ó Telegram.");
                                alertDialog.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                       loadStream();

                                    }
                                });
                                alertDialog.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!isFinishing()) {
                                            finish();
                                        }
                                    }
                                });
                                errorDialog = alertDialog.show();
                                webView = null;
                            }
                        }catch (WindowManager.BadTokenException error){
                            Log.d("Error: ", "AlertDialog Error");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            }
        }, 20000);
        setTitleKey(this.titleKey);
        setSubtitleKey(this.subtitleKey);



        String[] blockedKeys = new String[0];
        if (!TextUtils.isEmpty(getOption("keys_to_block"))) {
            blockedKeys = getOption("keys_to_block").split("___");
        }

        String[] allowedUrls = new String[0];
        if (!TextUtils.isEmpty(getOption("OPTION_URLS_TO_FIND"))) {
            allowedUrls = getOption("OPTION_URLS_TO_FIND").split("___");
            currentUrl = allowedUrls[0];
            if(!allowedUrls[1].equals("null")){
                headers.put("Referer", allowedUrls[1]);
            }
            if(!allowedUrls[2].equals("null")){
                allowedHost = allowedUrls[2];
            }
            if(!allowedUrls[3].equals("null")){
                fileExtension = allowedUrls[3];
            }
        }
        String[] replacedUrls = new String[0];
        if (!TextUtils.isEmpty(getOption("OPTION_URLS_TO_REPLACE"))) {
            replacedUrls = getOption("OPTION_URLS_TO_REPLACE").split("___");
        }
        // Remote WebView debugging is turned on only in debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // From Lollipop on, third-party cookies are allowed for this WebView; older versions only
        // get the global cookie switch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }else{
            CookieManager.getInstance().setAcceptCookie(true);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // PlayerWebClient replaces this client further down and is the one that stays.
        webView.setWebViewClient(new WebViewClient());
                webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Desktop browser agent for the page; the userAgent extra goes to the local-player intent
        // instead.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/76.0.3809.132 Safari/537.36");
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.clearCache(true);

        // Gesture objects are built on the first call only, so retries reuse them.
        if (gestureListener == null) {
            hideHandler = new Handler(Looper.getMainLooper());
            hideRunnable = () -> setControlsVisible(false);
            gestureListener = new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!TextUtils.isEmpty(getOption("onDoubleTap"))) {
                        String script = "javascript:(function() { " + getOption("onDoubleTap");
                        script += "})()";
                        webView.loadUrl(script);
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    hideHandler.removeCallbacks(hideRunnable);
                    // Cancels any pending hide first. If the action bar is showing, the controls
                    // are set visible; otherwise they are hidden and hideRunnable is scheduled 2.5
                    // s later.
                    if (actionBar.isShowing()) {
                        setControlsVisible(true);
                    } else {
                        setControlsVisible(false);
                        new Handler().postDelayed(hideRunnable, 2500L);
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }
            };
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, gestureListener);
            gestureDetector.setOnDoubleTapListener(gestureListener);
            gestureDetector.setIsLongpressEnabled(true);
        }

        webView.setOnTouchListener(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // A console "Uncaught TypeError:" counts as a stuck page and triggers a reload,
                // using the same budget of three as the timer.
                boolean stuck = consoleMessage.message().indexOf("Uncaught TypeError:") > -1;
                if (stuck && retryCount <= 2) {
                   loadStream();
                   retryCount++;
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new PlayerWebClient(this));

        // The stream is found later by PlayerWebClient.shouldInterceptRequest, not by this load
        // itself.
        webView.loadUrl(currentUrl, headers);
        setControlsVisible(true);
        showControls();

    }
    AlertDialog errorDialog;
    private final Handler handler = new Handler();
    private TextView  loadingText;
    /**
     * Static, so all instances share it; onCreate resets it to 0 for each new activity.
     */
    public static int retryCount = 0;

    /**
     * Drops the keep-screen-on flag and the system UI listener; keepScreenOn calls this first and
     * then sets the flag again.
     */
    private void clearScreenFlags() {
        if (playerRoot != null) {
            playerRoot.setKeepScreenOn(false);
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    private AlertDialog blockedDialog;

    /**
     * Posts to the UI thread so any lifecycle callback can call it, and returns early while the
     * dialog is up, so the checks in onPause, onRestart and onResume never stack dialogs. The
     * dialog cannot be dismissed: the user either uninstalls the package from
     * Constantes.getPCKBLOCK() or the process is ended.
     */
    private void showBlockedAppDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (blockedDialog != null && blockedDialog.isShowing()) {
                    return;
                }

                StringBuilder message = new StringBuilder();
                message.append("Nuestra aplicación se mantiene gracias a la publicidad y ");
                message.append(Constantes.getAPPBLOCK()).append(" la esta bloqueando, por favor desinstala ");
                message.append(Constantes.getAPPBLOCK()).append(" y vuelve a iniciar la app, Gracias!");

                AlertDialog.Builder dialog = new AlertDialog.Builder(VideoWebPlayerActivity.this);
                        dialog.setMessage(message);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                                finish();
                            }
                        });
                        dialog.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        });
                blockedDialog = dialog.show();
            }
        });
    }


    /**
     * Only changes the flag; no view is touched.
     */
    public void hideControls() {
        if (!controlsVisible) return;
        controlsVisible = false;

    }

    /**
     * Returns the stored value, or an empty string for a missing key or while options is null, so
     * callers test with TextUtils.isEmpty.
     */
    public String getOption(String optionKey) {
        if (options != null && options.containsKey(optionKey)) {
            return options.get(optionKey);
        }
        return "";
    }

    public void keepScreenOn() {

        clearScreenFlags();

        if (playerRoot != null) {
            playerRoot.setKeepScreenOn(true);

        }

    }

    public void setSubtitleKey(String subtitleKey) {
    }


    public void setTitleKey(String titleKey) {
    }

    public void setControlsVisible(boolean visible) {


    }



    public void showControls() {
        if (controlsVisible) return;
        controlsVisible = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Ignores its argument and returns 0, which onCreate passes to setRequestedOrientation as
     * landscape.
     */
    public int resolveOrientation(int value) {
        return 0;
    }


    /**
     * Shows the "video" placement only when Unity reports it ready; otherwise nothing happens.
     */
    public void showUnityAd(){
        if(UnityAds.isReady("video")){
            Log.d("UnityAdsss", "ejecutando...");
            UnityAds.show(this, "video");
            canShowAd = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a blocked app is found, onCreate stops here, so no layout is set and loadStream
        // never runs.
        if (AppUtils.checkBlockedApps(true, this)) {
            this.showBlockedAppDialog();
            return;
        }
        MobileAds.initialize(this, Constantes.getPUBID());
        // Unity Ads is initialised only for type 3; InterstitialListener's last fallback runs for
        // any type other than 1 or 2.
        if(Constantes.getPUBTIPO()==3) {
            UnityAds.addListener(new UnityAdsListener());
            UnityAds.initialize(this, Constantes.getPUBUI(), false);
        }

       this.actionBar=this.getSupportActionBar();

        // Extras are read without null checks, so the starting intent must carry them.
        Bundle extras = getIntent().getExtras();
        this.channelUrl = extras.getString("VIDEO_URL");
        this.channelName = extras.getString("VIDEO_NOMBRE");
        this.userAgent = extras.getString("VIDEO_UA");
        this.backgroundImage = extras.getString("IMAGEN_FONDO");
        this.setContentView(R.layout.ht_activity_webview);

        this.playerRoot = this.findViewById(R.id.player_root);
        this.bufferingView = this.findViewById(R.id.exo_buffering);
        this.loadingText = this.findViewById(R.id.textoProgressBar);
        loadingText.setText("Cargando contenido...");

        this.playerRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.setRequestedOrientation(this.resolveOrientation(this.orientation));

        titleKey = "munix_player_title";
        subtitleKey = "munix_player_subtitle";

        options = new HashMap<>();

        // The channel URL becomes the OPTION_URLS_TO_FIND value that loadStream splits into four
        // fields.
        options.put("OPTION_URLS_TO_FIND", channelUrl);
        headers = new HashMap<>();
        // Resets the shared counter before the first load so each channel gets its own three
        // reloads.
        retryCount = 0;
        loadStream();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            setControlsVisible(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending stream check so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppUtils.checkBlockedApps(true, this)) {
            showBlockedAppDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showBlockedAppDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.checkBlockedApps(true, this)) {
            showBlockedAppDialog();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the WebView goes to the gesture detector, and its result decides whether
        // the WebView still receives the event.
        return gestureDetector.onTouchEvent(event);
    }


    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String zoneId) {
            Log.d("UnityAdsss", "onUnityAdsReady");
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            Log.d("UnityAdsss", "onUnityAdsStart");
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            Log.d("UnityAdsss", "onUnityAdsFinish");
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.d("UnityAdsss", "onUnityAdsError");
        }
    }

}
