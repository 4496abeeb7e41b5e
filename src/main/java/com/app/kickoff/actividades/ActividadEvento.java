/*
 * Plays the stream of one event in an ExoPlayer view that StreamManager drives. When the stream
 * type is 4, it loads a configured web page in streamWebView, watches the page's requests for a
 * URL with the configured host and extension, plays the first match and then destroys that
 * WebView. Any other type plays the given URL at once. createIntent stores the stream parameters
 * in static fields, and onCreate reads them together with two intent extras, so the caller must
 * use both. Two counters drive recovery: loadAttempts limits page reloads (from a 20-second timer
 * or from page console errors), and retryCount limits replays after StreamManager reports that
 * playback stopped. Around this it handles fullscreen by moving the player view into a dialog, a
 * quality dialog that fetches another channel over Volley, banner ads with network fallbacks, and
 * a blocked-app check at several lifecycle steps.
 */
package com.app.kickoff.actividades;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyZone;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.CryptoHelper;
import com.app.kickoff.utilidades.EventListener;
import com.app.kickoff.utilidades.StreamManager;
import com.app.kickoff.utilidades.AppUtils;
import com.appodeal.ads.Appodeal;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EventListener so StreamManager can report stopped playback through onPlaybackStopped.
 * Implements View.OnTouchListener so that touches on streamWebView reach gestureDetector.
 */
@SuppressWarnings("ALL")
public class ActividadEvento extends AppCompatActivity implements EventListener, View.OnTouchListener {

    /**
     * These fields are static, so each one holds the values from the latest createIntent call,
     * whatever instance reads them. In the web path streamUrl is later overwritten with the
     * intercepted media URL, and onPlaybackStopped replays that value.
     */
    private static String streamUrl, eventTitle, castUrl, drmType, userAgent;
    /**
     * 4 selects the page-interception path in onCreate; any other value plays streamUrl directly.
     * The value is also passed to StreamManager.bindViews.
     */
    private static int streamType;

    /**
     * Set in onCreate. It is the context for the Volley request queue and for the toasts in
     * fetchChannel and showNetworkError.
     */
    public Context activityContext;
    private TextView progressText;

    private Dialog pendingDialog;

    /**
     * Passed unchanged to StreamManager.bindViews in onCreate, together with the views it updates.
     */
    private static String contentType = "";

    //MENSAJE RETRY STREAM
    public static int retryCount = 0;
    /**
     * retryCount counts calls to onPlaybackStopped and decides between an automatic replay and the
     * failure dialog. retrying is set when a replay starts. onCreate resets both for each opened
     * event.
     */
    public static boolean retrying = false;

    //DISPLAY FULL SCREEN
    private Dialog fullscreenDialog;
    /**
     * The fullscreen icon and button come from the player's control view. isFullscreen decides
     * whether a tap enters or leaves fullscreen.
     */
    private ImageView fullscreenIcon;
    private FrameLayout fullscreenButton;
    private boolean isFullscreen = false;

    private boolean resizeToggled = true;

    /**
     * The next resize mode handed to playerView. It starts at 1 and is advanced after each use, so
     * the cycle is 1, 2, 3, 0.
     */
    private int resizeMode = 1;

    /**
     * The Unity banner and the top container it is added to, used only when the banner fallback
     * chooses Unity.
     */
    BannerView unityBanner;
    RelativeLayout topBanner;

    /**
     * The file extension a request URL must end with to count as the stream, taken from the fourth
     * field of OPTION_URLS_TO_FIND. It stays empty when that field is "null".
     */
    String streamExtension = "";

    /**
     * Static, and reset in onCreate, so each opened event gets its own automatic restarts.
     */
    public static int loadAttempts = 0;

    /**
     * webUrl comes from the "URLWEB" extra and is loaded into eventWebView. qualityOptions comes
     * from "OPCIONES" and has the form "ids___names", each part a comma list.
     */
    private static String webUrl = null;
    private static String qualityOptions = null;

    /**
     * Decrypts the channel URL in parseStreamJson and encrypts the token and uid parameters in
     * fetchChannel.
     */
    CryptoHelper crypto = new CryptoHelper();

    private AdView adView;
    private AdColonyAdViewListener adColonyListener;
    private AdColonyAdView adColonyView;
    private RelativeLayout adContainer;
    private AdColonyAdOptions adColonyOptions;
    UnityBannerListener unityBannerListener = new UnityBannerListener();
    private boolean skipAdColony = true;

    // This delay is used when user clicks on the video
    private static final int SYSTEM_UI_HIDDEN_DELAY_MS = 2500;
    // This is a handler used to schedule the hiding of the system UI
    private final Handler uiHandler = new Handler();
    // Holds the pending 20-second stream check
    private final Handler timeoutHandler = new Handler();

    /**
     * controlsHandler and hideControlsRunnable are created on the first loadStream call. actionBar
     * is set by setupToolbar and must be non-null before a single tap reaches onSingleTapUp.
     */
    public Handler controlsHandler;
    public Runnable hideControlsRunnable;
    public ActionBar actionBar;
    /**
     * Field initializers run in declaration order, so this takes the value pendingDialog has at
     * construction, which is null since pendingDialog has no initializer. onDestroy dismisses it
     * only when it is non-null.
     */
    Dialog currentDialog = pendingDialog;
    public View screenView;
    /**
     * True while in fullscreen, so that regaining window focus hides the system bars again through
     * onWindowFocusChanged.
     */
    Boolean hideSystemUiOnFocus = false;

    //EXO PLAYER
    PlayerView playerView;

    //WEBVIEW
    WebView eventWebView;
    /**
     * The WebView used to find the stream. It is destroyed and set to null once a matching request
     * is captured, so later code that uses it must run before that point.
     */
    WebView streamWebView;

    // Setup to deal with direct JSON methods
    String urlToFind = "";
    /**
     * A one-element array so that the lambda and anonymous classes can set it. No shown code sets
     * it back to false, so only the first captured URL of each activity instance is played.
     */
    final boolean[] streamFound = {false};
    /**
     * The first field of OPTION_URLS_TO_FIND, loaded together with headers at the end of
     * loadStream.
     */
    String pageUrl = "";
    /**
     * Created in onCreate only on the type-4 path, before loadStream is called. loadStream may put
     * a Referer entry into it.
     */
    private HashMap<String, String> headers;
    private GestureDetector gestureDetector;
    /**
     * Changed only through markLoading and clearLoading. It is set after a page load starts and
     * cleared 600 ms after the page finishes.
     */
    private boolean loading;

    // Setup to deal with Custom WebView methods
    private HashMap<String, String> options;
    private GestureDetector.SimpleOnGestureListener gestureListener;

    //DIALOG KEYS
    private String titleKey;
    private String subtitleKey;

    // Needed for the webViewClient to override the URLs
    private class UrlOverrideClient extends WebViewClient {
        /**
         * Attached only to eventWebView in onCreate, so links clicked in that page stay inside it.
         * streamWebView gets its own clients in loadStream.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url); // loads the requested URL
            return true; // the URL is handled by this WebView
        }
    }

    /**
     * Every callback only logs under one tag. If the load fails, the BannerView that
     * showUnityBanner already added stays in topBanner.
     */
    private class UnityBannerListener implements BannerView.IListener {
        /**
         * Called when ad request completes successfully and ad placement content is loaded
         */
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            Log.d("UnityAdsss", "onBannerLoaded");
        }

        /**
         * Called when ad request completes unsuccessfully
         */
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.d("UnityAdsss", "onBannerFailedToLoad");
        }

        /**
         * Called when user presses an ad causing interaction with an external application
         */
        @Override
        public void onBannerClick(BannerView bannerAdView) {
            Log.d("UnityAdsss", "onBannerClick");
        }

        /**
         * Called when user presses an ad causing interaction with an external application or
         * the SDK closes itself due to too many presses by user in a short time,
         * asking user to take a break from ads for a while.
         */
        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {
            Log.d("UnityAdsss", "onBannerLeftApplication");
        }
    }




    @Override
    protected void onPause() {
        // When a blocked app is found, the blocking dialog is shown and the player is not released
        // here. Otherwise the player is released, and onResume resumes it.
        super.onPause();
        if (AppUtils.checkBlockedApps(true, this)){
            showAdBlockedDialog();
        } else{
            StreamManager.getInstance(this).release();
        }
    }

    @Override
    public void onDestroy() {
        // The player is released, and the pending 20-second check is removed so it cannot reload
        // or show a dialog after the activity is destroyed.
        super.onDestroy();
        StreamManager.getInstance(this).release();
        timeoutHandler.removeCallbacksAndMessages(null);
        if(currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }


    /**
     * Returns "" both when options is null and when the key is missing, so callers can test the
     * result with TextUtils.isEmpty. A key stored with a null value returns null, which isEmpty
     * also treats as empty.
     */
    public String getOption(String optId) {
        if (options != null && options.containsKey(optId)) {
            return options.get(optId);
        }
        return "";
    }



    /**
     * Holds the "___"-separated fields of OPTION_URLS_TO_FIND after loadStream runs, or an empty
     * array when that option is empty.
     */
    String[] urlOptions;
    /**
     * Sets up streamWebView and loads pageUrl, and arms the timeout check. It is called from
     * onCreate, from the timeout, from the retry button and on console errors, so each part that
     * must happen only once is guarded by a null check.
     */
    private void loadStream() {

        // Retry, or show an error dialog, when no stream was found after 20 seconds
        timeoutHandler.removeCallbacksAndMessages(null);
        // If no stream URL has been intercepted 20 seconds after this call, the load is retried or
        // the failure dialog is shown. Only the check of the latest call is kept.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the stream was already captured, the check does nothing, because
                // streamWebView is null by then.
                if (!streamFound[0]) {

                    // loadAttempts is reset in onCreate. With values 0 and 1 the page load is
                    // restarted, which means at most two automatic restarts before the dialog.
                    // Each call to loadStream replaces the pending 20-second check.
                    if (loadAttempts <= 1) {
                        loadStream();
                        loadAttempts ++;
                    }else{
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActividadEvento.this);
                            builder.setTitle("¡FALLA DE CONEXIÓN!");
                            builder.setMessage("El canal esta demorando demasiado, inténtalo nuevamente o salga he ingrese de nuevo al evento, si no se soluciona el problema informanos por nuestras redes sociales Facebook ó Telegram.");
                            // Retrying leaves loadAttempts as it is, so it stays above 1. If this
                            // load also finds nothing within 20 seconds, the dialog is shown again
                            // with no automatic restart in between.
                            builder.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    loadStream();
                                }
                            });
                            builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (!isFinishing()){
                                        finish();
                                    }
                                }
                            });
                            // If the activity's window is already gone when this runs, show throws
                            // BadTokenException, which is only logged.
                            builder.show();
                        }catch (WindowManager.BadTokenException e){
                            Log.d("Error: ", "AlertDialog Error");
                        }
                    }


                }
            }
        }, 20000);


        // TITLE AND SUBTITLE KEY
        setTitleKey(titleKey);
        setSubtitle(subtitleKey);

        //KEYS TO BLOCK
        if (!TextUtils.isEmpty(getOption("keys_to_block"))) {
            String keysToBlock = getOption("keys_to_block");
            String[] blockKey = keysToBlock.split("___");
        }

        //URL´s REPLACERS
        if (!TextUtils.isEmpty(getOption("OPTION_URLS_TO_FIND"))) {
            // The value holds at least four "___"-separated fields: page URL, Referer, host and
            // extension. A field equal to the text "null" is skipped. For example
            // "P___null___H___m3u8" loads P with no Referer, watches host H and expects the
            // extension m3u8. A value with fewer than four fields throws
            // ArrayIndexOutOfBoundsException.
            urlOptions = getOption("OPTION_URLS_TO_FIND").split("___");

            pageUrl = urlOptions[0];

            if (!urlOptions[1].equals("null")) {
                // headers must already exist, which onCreate ensures before it calls loadStream.
                headers.put("Referer", urlOptions[1]);
            }

            if (!urlOptions[2].equals("null")) {
                channelHost = urlOptions[2];
            }

            if (!urlOptions[3].equals("null")) {
                streamExtension = urlOptions[3];
            }
        } else {
            urlOptions = new String[]{};
        }

        if (!TextUtils.isEmpty(getOption("OPTION_URLS_TO_REPLACE"))) {
            String OPTION_URLS_TO_REPLACE = getOption("OPTION_URLS_TO_REPLACE");
            String[] urlsToReplace = OPTION_URLS_TO_REPLACE.split("___");
        }

        //SETTINGS WEB

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // On Lollipop and later, third-party cookies are allowed for this WebView only. Earlier
        // versions only have the process-wide setting, which enables all cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(streamWebView, true);
        } else CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = streamWebView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        streamWebView.setWebViewClient(new WebViewClient());
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Keeps the whole window awake while the page loads and the stream plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The stream page is requested with a desktop browser user agent, while eventWebView uses
        // a mobile one in loadFallbackWeb.
        webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/76.0.3809.132 Safari/537.36");


        streamWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Clearing the cache on each call makes every automatic restart fetch the page and its
        // scripts again.
        streamWebView.clearCache(true);

        // ONTOUCH
        if (gestureListener == null) {
            controlsHandler = new Handler();
            hideControlsRunnable = () -> setControlsVisible(false);
            gestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Any hide that is still pending on controlsHandler is cancelled before the
                    // new state is applied.
                    controlsHandler.removeCallbacks(hideControlsRunnable);
                    if (actionBar.isShowing()) {
                        setControlsVisible(true);
                    } else {
                        setControlsVisible(false);
                        // The delayed hide goes through a new Handler, so hideControlsRunnable
                        // runs 2500 ms after the tap.
                        final Handler handler = new Handler();
                        handler.postDelayed(hideControlsRunnable, SYSTEM_UI_HIDDEN_DELAY_MS);
                    }
                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    if (!TextUtils.isEmpty(getOption("onDoubleTap"))) {
                        // The option's script is wrapped as "javascript:(function() { " + code +
                        // "})()" and run in the page through loadUrl.
                        String jsFun = "javascript:(function() { " + getOption("onDoubleTap");
                        streamWebView.loadUrl(jsFun + "})()");
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                }
            };
        }

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, gestureListener);
            gestureDetector.setOnDoubleTapListener(gestureListener);
            gestureDetector.setIsLongpressEnabled(true);
        }


        // Touches on the stream page go through onTouch to gestureDetector, and the detector's
        // result decides whether the WebView still gets the event.
        streamWebView.setOnTouchListener(this);
        streamWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {

                // An "Uncaught TypeError" logged by the page restarts the whole load, within the
                // same automatic restarts as the 20-second check, so a page that keeps throwing
                // is not reloaded forever.
                if (consoleMessage.message().indexOf("Uncaught TypeError:") > -1 && loadAttempts <= 1){
                    loadStream();
                    loadAttempts ++;
                }

                return super.onConsoleMessage(consoleMessage);
            }
        });

        // Replaces the plain WebViewClient set earlier in this method, so this is the client the
        // page load actually uses.
        streamWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs the same kind of wrapped page script as onDoubleTap, this time from the
                // onPageFinished option.
                if (!TextUtils.isEmpty(getOption("onPageFinished"))) {
                    String jsFun = "javascript:(function() { " + getOption("onPageFinished");
                    jsFun += "})()";
                    streamWebView.loadUrl(jsFun);
                }

                Handler handler = new Handler();
                // 600 ms after the page finishes, the loading flag is cleared and the screen is
                // kept on.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearLoading();
                        keepScreenOn();
                    }
                }, 600);

                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this for every request the page makes, on a background thread,
                // which is why playback is started through runOnUiThread.
                String str = request.getUrl().toString();
                Log.d("strrrrrrrrrrrrrrrrr: ", ""+str );
                Log.d("canal_host: ", ""+channelHost );
                // The identity comparison holds only while channelHost still refers to its initial
                // literal. In that case every request URL is tested. A host taken from
                // OPTION_URLS_TO_FIND is a different String object, so then only URLs that contain
                // that host are tested.
                if(str.contains(channelHost)||channelHost=="streams.example"){
                    Log.d("urlllllllllll: ", ""+streamUrl );

                    if (str.matches("\\bhttp.*\\."+streamExtension + "+(?:\\?.*)?")) {
                        streamUrl =str;
                        Log.d("urlllllllllll: ", ""+streamUrl );

                        runOnUiThread(() -> {
                            // Several matching requests can be queued before the first posted
                            // block runs. Checking the flag again on the UI thread lets only the
                            // first of them start playback and destroy the WebView.
                            if(!streamFound[0]){
                                // The callback is set right after play so that later stops reach
                                // onPlaybackStopped.
                                StreamManager.getInstance(ActividadEvento.this).play(streamUrl, castUrl, userAgent);
                                StreamManager.getInstance(ActividadEvento.this).setCallback(ActividadEvento.this);
                                streamFound[0] = true;
                                streamWebView.destroy();
                                streamWebView = null;
                            }
                        });

                    }
                }

                // Each request is passed on unchanged; the default returns null, so the WebView
                // loads the resource itself.
                return super.shouldInterceptRequest(view, str );
            }
        });

        // The request carries the Referer from OPTION_URLS_TO_FIND when one was given.
        streamWebView.loadUrl(pageUrl, headers);
        setControlsVisible(true);
        markLoading();

    }

    public void setControlsVisible(boolean isVisible) {

    }

    public void setTitleKey(String titleKey) {

    }

    public void setSubtitle(String subtitleKey) {

    }



    /**
     * Clears keep-screen-on on screenView, when it is set, and removes any system UI visibility
     * listener from the window's decor view.
     */
    private void releaseScreenOn() {
        if (screenView != null)
            screenView.setKeepScreenOn(false);
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    /**
     * Clears the previous state through releaseScreenOn before it sets keep-screen-on on
     * screenView again.
     */
    public void keepScreenOn() {
        releaseScreenOn();
        if (screenView != null)
            screenView.setKeepScreenOn(true);
    }


    private void showAdBlockedDialog() {
        // Posted to the UI thread, since it is called from lifecycle callbacks. The dialog cannot
        // be cancelled, so the user must either uninstall the package named by Constantes or exit.
        runOnUiThread(() -> {
            StringBuilder message = new StringBuilder().append("Nuestra aplicación se mantiene gracias a la publicidad y ")
                    .append(Constantes.getAPPBLOCK()).append(" la esta bloqueando, por favor desinstala ")
                    .append(Constantes.getAPPBLOCK())
                    .append(" y vuelve a iniciar la app, Gracias!");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("DESINSTALAR", (dialog, which) -> {
                AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                finish();
            });
            builder.setNegativeButton("SALIR", (dialog, which) -> {
                // The task is moved to the back, then the process is killed; System.exit only runs
                // if the kill has not already ended it.
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            });
            builder.show();
        });
    }

    private void showAdColonyBanner() {
        Log.d("mibanner", "appo");
        // The container is made visible before any ad arrives, and onRequestFilled adds the ad
        // view into it.
        adContainer = findViewById(R.id.ad_container);
        adContainer.setVisibility(View.VISIBLE);

        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        AdColony.configure(this  , appOptions, Constantes.getPUBCI(), Constantes.getPUBC1());

        adColonyListener = new AdColonyAdViewListener() {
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
                adContainer.addView(ad);
                adColonyView = ad;// retrieve ad response
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                super.onRequestNotFilled(zone);
            }
        };

        // Removes the ad view shown before, if there is one, before a new one is requested.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeView(adColonyView);
        }

        requestAdColonyBanner();
    }

    /* Makes an ad request. */
    private void requestAdColonyBanner() {
        adColonyOptions = new AdColonyAdOptions() ;
        AdColony.requestAdView(Constantes.getPUBC1(), adColonyListener, AdColonyAdSize.BANNER, adColonyOptions);
    }

    private void showAppodealBanner() {
        Log.d("mibanner", "appo");
        // The banner is placed into the view with id appodealBannerView in this layout.
        Appodeal.setBannerViewId(R.id.appodealBannerView);
        Appodeal.show(this, Appodeal.BANNER_VIEW);



        Appodeal.isLoaded(Appodeal.BANNER);
    }

    private void showUnityBanner() {
        // Requests a 320 by 50 banner for the placement "Banner". The view is added to topBanner
        // right away, before the load has finished.
        unityBanner = new BannerView (this, "Banner", new UnityBannerSize(320, 50));
        unityBanner.setListener(unityBannerListener);
        unityBanner.load();

        topBanner = findViewById(R.id.topBanner);
        topBanner.addView(unityBanner);
        topBanner.setVisibility(View.VISIBLE);


    }

    /**
     * Stores every argument in the static fields and returns an Intent with no extras. onCreate
     * also reads the "URLWEB" and "OPCIONES" extras, so the caller must add them before starting
     * the activity.
     */
    public static Intent createIntent(Context context, String streamUrl, String castUrl, String drmType, String title, String userAgent, String contentType, int streamType) {
        Intent intent = new Intent(context, ActividadEvento.class);

        ActividadEvento.streamUrl = streamUrl;
        ActividadEvento.castUrl = castUrl;
        ActividadEvento.drmType = drmType;
        ActividadEvento.userAgent = userAgent;
        eventTitle = title;
        ActividadEvento.contentType = contentType;
        ActividadEvento.streamType = streamType;
        return intent;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // actionBar is kept because onSingleTapUp checks whether it is showing.
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // show back button
        }
    }

    private void setupFullscreenButton() {
        // The fullscreen views are looked up inside the player's controller. onCreate also puts a
        // toggle listener on exo_fullscreen_icon.
        PlaybackControlView controlView = playerView.findViewById(R.id.exo_controller);
        fullscreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        fullscreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
    }

    private void createFullscreenDialog() {
        // Pressing back in fullscreen first moves the player back into the layout, then lets the
        // dialog handle back as usual.
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen){
            @Override
            public void onBackPressed(){
                if(isFullscreen)
                    exitFullscreen();
                super.onBackPressed();
            }
        };
    }

    private void enterFullscreen() {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(
                this, R.drawable.ic_fullscreen_skrink));
        isFullscreen = true;
        fullscreenDialog.show();
        // Fullscreen is locked to landscape, following the sensor. exitFullscreen sets the full
        // sensor orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        hideSystemUiOnFocus = true;
        scheduleHideSystemUi();
    }
    
    /**
     * Hides the status and navigation bars in sticky immersive mode, so they come back only
     * briefly after a swipe.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        public final void run() {
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    private final void scheduleHideSystemUi() {
        // The hide runs 300 ms later, giving the dialog or the restored layout time to show first.
        uiHandler.postDelayed(hideSystemUiRunnable, 300);
    }

    private void exitFullscreen() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        FrameLayout mediaFrame = findViewById(R.id.main_media_frame);
        mediaFrame.addView(playerView);

        isFullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(
                this, R.drawable.ic_fullscreen_expand));
        hideSystemUiOnFocus = false;
        uiHandler.postDelayed(showSystemUiRunnable, 300);
        scheduleHideSystemUi();
    }

    private final Runnable showSystemUiRunnable = new Runnable() {
        public final void run() {
            // Keeps the stable fullscreen layout flags but drops the hide flags, so the system
            // bars can show again.
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    };

    /**
     * The default host filter for intercepted requests. Only the third field of
     * OPTION_URLS_TO_FIND replaces it.
     */
    String channelHost = "streams.example";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When a blocked app is found, onCreate stops here, before the layout is set, so only the
        // blocking dialog is shown.
        if (AppUtils.checkBlockedApps(true, this)){
            showAdBlockedDialog();
            return;
        }

        MobileAds.initialize(this, Constantes.getPUBID());
        setContentView(R.layout.actividad_evento);

        // Setup the Toolbar
        setupToolbar();

        // Receive Intents
        Intent intent = getIntent();

        Bundle param = intent.getExtras();

        // getExtras is used without a null check, so the Intent must carry extras.
        webUrl = param.getString("URLWEB");
        qualityOptions = param.getString("OPCIONES");

        playerView = findViewById(R.id.video_view);

        // The static counters keep their values between openings, so they are reset here for each
        // event.
        retryCount = 0;
        retrying = false;
        loadAttempts = 0;
        activityContext = ActividadEvento.this;

        ProgressBar progressBar = findViewById(R.id.exo_buffering);
        TextView textoLive = findViewById(R.id.exo_live);
        TextView textoTitulo = findViewById(R.id.txt_title);
        DefaultTimeBar timeBar = findViewById(R.id.exo_progress);
        TextView positionText = findViewById(R.id.exo_position);
        TextView durationText = findViewById(R.id.exo_duration);
        ImageView listaCanales  = findViewById(R.id.lista_canales);
        ImageView expandir  = findViewById(R.id.exo_fullscreen_icon);
        ImageView tamano  = findViewById(R.id.exo_resize_icon);
        ImageView opcion  = findViewById(R.id.c_opt);
        ImageView lock  = findViewById(R.id.c_lock);

        findViewById(R.id.barra_inf).setVisibility(View.VISIBLE);
        findViewById(R.id.c_lock).setVisibility(View.INVISIBLE);
        textoTitulo.setText(eventTitle);
        progressText = findViewById(R.id.textoProgressBar);
        progressText.setVisibility(View.GONE);

        opcion.setVisibility(View.VISIBLE);
        timeBar.setVisibility(View.INVISIBLE);
        positionText.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        listaCanales.setVisibility(View.GONE);
        expandir.setVisibility(View.VISIBLE);
        lock.setVisibility(View.GONE);

        createFullscreenDialog();
        setupFullscreenButton();

        //Drm
        Constantes.setDRM(drmType);
        streamWebView = findViewById(R.id.webView);

        // The shutter view is looked up by its name at run time, and its background is made black.
        View shutter = findViewById(getResources().getIdentifier("exo_shutter", "id", getPackageName()));
        shutter.setBackgroundColor(Color.BLACK);


        // StreamManager receives the views it updates and returns the player that playerView
        // shows. This is done before any play call below.
        playerView.setPlayer(StreamManager.getInstance(this).bindViews(progressBar, textoLive, timeBar, positionText, durationText, contentType, progressText, streamType).getPlayer());
        playerView.setKeepScreenOn(true);


        //Validation WEB
        if (streamType == 4){
            urlToFind = streamUrl;

            titleKey = "munix_player_title";
            subtitleKey = "munix_player_subtitle";

            options = new HashMap < String, String > ();
            options.put("OPTION_URLS_TO_FIND", urlToFind);
            headers = new HashMap<>();

            loadStream();
        } else{
            StreamManager.getInstance(this).play(streamUrl, castUrl, userAgent);
            StreamManager.getInstance(this).setCallback(this);
        }

        expandir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isFullscreen)
                    enterFullscreen();
                else
                    exitFullscreen();
            }
        });
        // END FULLSCREEN

        // CASTEAR
        findViewById(R.id.cast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamManager.getInstance(ActividadEvento.this).openExternal();
            }
        });

        findViewById(R.id.btn_atras).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // TAMAÑO
        tamano.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is flipped on each tap; only resizeMode affects the view.
                resizeToggled = !resizeToggled;

                // Trace from the start value 1: taps apply modes 1, 2 and 3, and resizeMode
                // reaches 4. The next tap resets it to 0, applies 0 and leaves 1, so the cycle
                // repeats.
                if (resizeMode ==4){
                    resizeMode = 0;
                }
                playerView.setResizeMode(resizeMode);
                resizeMode++;
            }
        });

        // A one-element array so the click listener can change its own state; it starts unlocked.
        final boolean[] locked = {false};

        lock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Unlocking shows the bottom bar, the back button, the title and the option button
                // again, and gives the top bar its colour back. Locking hides them and makes the
                // top bar transparent.
                if (locked[0]){
                    lock.setImageResource(R.drawable.ic_c_lock);
                    findViewById(R.id.barra_inf).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_atras).setVisibility(View.VISIBLE);
                    findViewById(R.id.txt_title).setVisibility(View.VISIBLE);
                    findViewById(R.id.barra_sup).setBackgroundResource(R.color.barras);
                    opcion.setVisibility(View.VISIBLE);
                }
                else {
                    lock.setImageResource(R.drawable.ic_o_lock);
                    findViewById(R.id.barra_inf).setVisibility(View.INVISIBLE);
                    findViewById(R.id.btn_atras).setVisibility(View.INVISIBLE);
                    findViewById(R.id.txt_title).setVisibility(View.INVISIBLE);
                    findViewById(R.id.barra_sup).setBackgroundResource(R.color.transparent);
                    opcion.setVisibility(View.INVISIBLE);
                }

                locked[0] = !locked[0];
            }
        });

        opcion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Example: "12,34___HD,SD" lists HD and SD. Choosing SD fetches channel 34 and
                // sets the title to SD. A value without "___" gives no dialog.
                String[] parts = qualityOptions.split("___");
                if(parts.length>1){
                    String names = parts[1];
                    String ids = parts[0];

                    String[] resNames = names.split(",");
                    String[] links = ids.split(",");

                    List<String> listRes = Arrays.asList(resNames);
                    List<String> listLink = Arrays.asList(links);

                    CharSequence[] res = listRes.toArray(new CharSequence[listRes.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActividadEvento.this);
                    builder.setTitle("Elegir otra opción");
                    // The check mark starts on selectedOption, which is 0 at first, so the first
                    // entry is treated as the current one.
                    builder.setSingleChoiceItems(res,selectedOption, null);
                    builder.setPositiveButton("Reproducir", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            int checkPosition  = alertDialog.getListView().getCheckedItemPosition();

                            // Choosing the entry that is already current leaves playback alone;
                            // only a new choice fetches a channel.
                            if (selectedOption != checkPosition ) {
                                fetchChannel(Integer.parseInt(links[checkPosition]));
                                textoTitulo.setText(resNames[checkPosition]);
                            }

                            selectedOption = checkPosition ;
                        }
                    });

                    builder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });




        //WEB VIEW
        eventWebView = findViewById(R.id.wvEvento);
        eventWebView.setWebViewClient(new UrlOverrideClient());

        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(Constantes.getPUB02());
        AdRequest adRequest = new AdRequest.Builder().build();
        // The AdMob banner is shown only when Constantes.getPub() returns exactly "true". The
        // AdView built above is replaced here with a new one.
        if (Constantes.getPub().equals("true")){
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Constantes.getPUB02());

            if(adView.getAdSize() != null || adView.getAdUnitId() != null){
                adView.loadAd(adRequest);
            }


            LinearLayout adLayout = findViewById(R.id.adView);

            adLayout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Fall back to another ad network when the AdMob banner fails.
                    if(Constantes.getPUBTIPO()==1){
                        showAppodealBanner();
                    }else if(Constantes.getPUBTIPO()==2){
                        if (!skipAdColony ){

                            showAdColonyBanner();
                        }
                    } else{
                        showUnityBanner();
                    }


                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });

        }

        // Runs on both playback paths, once the player and the ads are set up.
        loadFallbackWeb();
    }

    private void loadFallbackWeb() {
        // Loads webUrl from the "URLWEB" extra with a mobile user agent and with JavaScript and
        // DOM storage enabled.
        eventWebView.loadUrl (webUrl);
        eventWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        eventWebView.getSettings().setJavaScriptEnabled(true);
        eventWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 8.1.0; Redmi 5 Build/OPM1.171019.026; wv) " +
                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Version/4.0 Chrome/73.0.3683.90 Mobile Safari/537.36");
        eventWebView.getSettings().setDomStorageEnabled(true);

        eventWebView.requestFocus ();
    }

    //Change Quality

    private int selectedOption = 0;



    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause: when a blocked app is found the dialog is shown and the player is not
        // resumed.
        if (AppUtils.checkBlockedApps(true,this)){
            showAdBlockedDialog();
        } else{
            StreamManager.getInstance(this).resume();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Checks again each time the activity comes back from being stopped.
        if (AppUtils.checkBlockedApps(true,getApplicationContext())){
            showAdBlockedDialog();
        }
    }

    public void markLoading() {
        // The loading flag changes only when its state differs, so repeated calls have no further
        // effect.
        if (!loading) {
            loading = true;
        }
    }

    public void clearLoading() {
        if (loading) {
            loading = false;
        }
    }

    @Override
    public void onPlaybackStopped() {

        if (retryCount <= 3){

            // Replays the static streamUrl, which on the web path is the captured media URL.
            StreamManager.getInstance(this).play(streamUrl, castUrl, userAgent);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("Reintentando...");

            retrying = true;


        } else{
            try {
                // The player view's context is used to build the dialog; BadTokenException is
                // caught as it is in loadStream.
                AlertDialog.Builder builder = new AlertDialog.Builder(playerView.getContext());
                builder.setTitle("¡FALLA DE CONEXIÓN!");
                builder.setMessage("Por favor inténtalo nuevamente o salga he ingrese de nuevo al canal, si no se soluciona el problema informanos por nuestras redes sociales Facebook ó Telegram.");
                builder.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StreamManager.getInstance(ActividadEvento.this).play(streamUrl, castUrl, userAgent);
                    }
                });

                builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!isFinishing()){
                            finish();
                        }
                    }
                });
                builder.show();
            }catch (WindowManager.BadTokenException e){
                Log.d("Error: ", "AlertDialog Error");
            }

        }

        retryCount++;





    }

    @Override
    public void onPlaylistIndexChanged(Integer index) {

    }


    /**
     * Expects {"canal":{"url":<encrypted>,"ua":<user agent>,"tipo":<int>}}. The decrypted URL is
     * played with that user agent and the original castUrl. Any failure, such as a missing key, is
     * printed and swallowed here, so nothing is played then.
     */
    public void parseStreamJson(String response) throws JSONException {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject canal = json.getJSONObject("canal");
            String url = new String(crypto.decrypt(canal.getString("url")));

            String userAgent = canal.getString("ua");
            canal.getInt("tipo");
            StreamManager.getInstance(this).play(url, castUrl, userAgent);
            StreamManager.getInstance(this).setCallback(this);
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_B){
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
            setControlsVisible(false);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && hideSystemUiOnFocus.booleanValue()) {
            scheduleHideSystemUi();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private void fetchChannel(int  canal) {
        String url = Constantes.getCanal();
        // The channel id is padded to three digits and followed by a slash: 7 becomes "007/",
        // while 1234 stays "1234/".
        String requestUrl = url+String.format("%03d", canal)+"/";

        // The request is a POST, whose form body comes from getParams. A successful response goes
        // to parseStreamJson; a failed one goes to showNetworkError.
        StringRequest req = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    parseStreamJson(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activityContext, "Error: Informenos de este error por favor", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNetworkError(error, activityContext);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The package name and the version from Constantes are each encrypted through
                // AppUtils and sent as headers.
                Map<String,String> params = new HashMap<String, String>();
                params.put("pkg-name", AppUtils.encrypt(getPackageName(), ActividadEvento.this));
                params.put("version", AppUtils.encrypt(Constantes.getV(), ActividadEvento.this));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                try{
                    Date date = Calendar.getInstance().getTime();
                    Map<String,String> params = new HashMap<String, String>();
                    String token = Constantes.getTk();
                    String timestamp = String.valueOf(date);

                    // The token is "application/woxi?<token>?<date>", with the date taken from
                    // Date.toString() in the default time zone. It is encrypted and then encoded
                    // with CryptoHelper.encode before it is sent as the "tk" parameter.
                    String messageToEncrypted = "application/woxi?"+token+"?"+timestamp;
                    String encrypted = CryptoHelper.encode(crypto.encrypt(messageToEncrypted));
                    params.put("tk", encrypted);
                    // The uid from Constantes is encrypted and encoded the same way as the token.
                    // Any exception while building the parameters makes this method return null.
                    params.put("uid", CryptoHelper.encode(crypto.encrypt(Constantes.getUid())));
                    return params;
                }catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }
        };
        // A new request queue is created for each fetch.
        Volley.newRequestQueue(activityContext).add(req);
    }

    private void showNetworkError(VolleyError error, Context context) {
        // The order of the checks matters. In Volley, NoConnectionError is a subclass of
        // NetworkError, so it is caught first and reported under the timeout label. The last
        // branch takes any other error type.
        if(error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(context,"TimeoutError: " + error.toString(), Toast.LENGTH_LONG).show();
        }else if( error instanceof AuthFailureError) {
            Toast.makeText(context,"AuthFailureError: " + error.toString(), Toast.LENGTH_LONG).show();
        } else if( error instanceof ServerError) {
            Toast.makeText(context,"ServerError: " + error.toString(), Toast.LENGTH_LONG).show();
        } else if( error instanceof NetworkError) {
            Toast.makeText(context,"NetworkError: " + error.toString(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context,"Error: " + error.toString(), Toast.LENGTH_LONG).show();
        }
    }

}
