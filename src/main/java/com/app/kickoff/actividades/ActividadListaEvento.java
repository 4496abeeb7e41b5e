/*
 * Lists events fetched from a server and, when a started event is tapped, fetches its first
 * channel, decrypts the stream addresses and either casts the stream to a connected Cast device or
 * opens the player activity, with ads placed around both steps. onCreate checks for blocked apps,
 * starts the ad SDKs, offers a rewarded video and posts the events request. Tapping a row copies
 * that event's channels, web URL and options into static fields. loadChannel and parseChannelJson
 * then fill the static stream fields, and startPlayback reads them. When ads are on, playback
 * starts from the AdMob interstitial callbacks. If that interstitial fails to load, Appodeal,
 * AdColony or Unity is picked by Constantes.getPUBTIPO(). Both server requests send the same
 * encrypted headers and the same encrypted token and uid parameters.
 */
package com.app.kickoff.actividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.EventoAdapter;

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
import com.google.gson.Gson;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.modelos.Evento;
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.CryptoHelper;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.WebImage;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own AdMob rewarded-video listener; onCreate registers it, and the on...
 * callbacks below react to the ad loaded by loadRewardedAd.
 */
public class ActividadListaEvento extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * One instance serves both requests' getParams for encryption and parseChannelJson for
     * decrypting the channel URLs.
     */
    CryptoHelper crypto = new CryptoHelper();
    /**
     * Static, so the value is shared by every instance of this activity in the process;
     * EventClickListener turns a tapped view into a list index through it.
     */
    private static RecyclerView eventsRecycler;
    /**
     * Assigned in onCreate to a listener bound to the current activity; being public and static,
     * code outside this class can reach it.
     */
    public static View.OnClickListener itemClickListener;
    /**
     * Null until the first events response that has an "eventos" key; rows are indexed in the same
     * order because the adapter is built from this list.
     */
    private static List<Evento> eventsList;
    private static Evento[] eventsArray;
    private TextView noEventsText;
    InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    private AlertDialog blockedAppDialog;
    /**
     * channelName, streamUrl, castUrl, drmUrl and imageUrl are written by parseChannelJson and
     * read by startPlayback for the cast metadata and the player intent.
     */
    private static String channelName = "";
    private static String streamUrl;
    private static String castUrl = "";
    private static String drmUrl = "";
    private static String imageUrl = "";
    private Gson gson = new Gson();
    /**
     * Filled from the channel's "tipo" value and passed unchanged to ActividadEvento.createIntent.
     */
    private int channelType = 0;
    /**
     * Starts true and is set false at the end of onCreate and after each ad is shown;
     * UnityAdsHandler.onUnityAdsReady shows an interstitial only while it is true, and being
     * static it carries over to later instances in the same process.
     */
    private static boolean adsAllowed = true;
    /**
     * The tapped event's channel string; loadChannel reads the part before the first '?' as the
     * numeric channel id.
     */
    private static String channelsInfo = "";
    private static String webUrl;
    private static String options;
    /**
     * Set by onRewarded and never cleared, so once a reward is earned the closing toast asking for
     * support is no longer shown in this instance.
     */
    private boolean rewardGranted = false;
    private RewardedVideoAd rewardedVideoAd;
    private CastSession castSession;
    private AdColonyInterstitial adColonyInterstitial;
    private AdColonyInterstitialListener adColonyListener;
    private AdColonyAdOptions adColonyOptions;
    /**
     * Default browser-style user agent sent to the player; parseChannelJson replaces it when the
     * server's "ua" value is non-empty.
     */
    String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";
    /**
     * Reassigned by getCastContext on each startPlayback; null when Play Services is unavailable
     * or the shared instance cannot be obtained.
     */
    private CastContext castContext = null;

    /**
     * Enables the up arrow; taps on it arrive as android.R.id.home in onOptionsItemSelected, which
     * routes them to onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS and logs the status text either way;
     * getCastContext calls it before touching CastContext.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            String errorString = GooglePlayServicesUtil.getErrorString(status);
            Log.e("checkGooglePlayServices", errorString);
            return false;
        }
        Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(status));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a blocked app is found, setup stops here: no layout is set and no request is sent,
        // so the blocking dialog is all the user sees.
        if (AppUtils.checkBlockedApps(true, this)) {
            showBlockedAppDialog();
            return;
        }
        MobileAds.initialize(this, Constantes.getPUBID());
        // Unity is initialised only for ad type 3, and its listener is added before initialize is
        // called.
        if(Constantes.getPUBTIPO() == 3){
            UnityAds.addListener(new UnityAdsHandler());
            UnityAds.initialize(ActividadListaEvento.this, Constantes.getPUBUI(), false);
        }
        // The rewarded instance must exist and have this activity as listener before showAdsDialog
        // lets the user load an ad.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        setContentView(R.layout.actividad_lista_evento);
        setupToolbar();
        eventsRecycler = findViewById(R.id.rvEventos);
        noEventsText = findViewById(R.id.noeventos);
        eventsRecycler.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        itemClickListener = new EventClickListener(this);
        // This dialog is dismissed at the end of showAdsDialog, called just below, before the
        // events response comes back.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando contenido...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set up with the PUB03 unit but not loaded here; showInterstitialAd only shows it once
        // loaded, and startPlayback replaces it with a PUB05 ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(Constantes.getPUB03());
        showAdsDialog();
        loadEvents();
        // Cleared after the request is queued, so a later Unity ready callback does not show an
        // interstitial on its own.
        adsAllowed = false;
    }

    private void loadEvents() {
        // When the token or uid is empty, the welcome screen is started and no request is sent.
        if (TextUtils.isEmpty(Constantes.getTk()) || TextUtils.isEmpty(Constantes.getUid())) {
            startActivity(new Intent(getApplicationContext(), ActividadBienvenida.class));
            return;
        }
        // Volley calls both listeners on the main thread, so they can change views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constantes.getEventos(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "eventos" key shows the empty-state text, while an empty
                            // array, as in {"eventos":[]}, builds an empty adapter and hides that
                            // text.
                            if (jsonObject.has("eventos")) {
                                JSONArray array = jsonObject.getJSONArray("eventos");
                                // Gson maps each array element to an Evento; the loop then copies
                                // all thirteen fields into new Evento objects, in the same order.
                                eventsArray = gson.fromJson(array.toString(), Evento[].class);
                                eventsList = new ArrayList<>();
                                for (Evento objeto : eventsArray) {
                                    eventsList.add(
                                            new Evento(
                                                    objeto.getId(),
                                                    objeto.getTorneo(),
                                                    objeto.getJornada(),
                                                    objeto.getLocal(),
                                                    objeto.getLogoLocal(),
                                                    objeto.getVisitante(),
                                                    objeto.getLogoVisitante(),
                                                    objeto.getFondoEvento(),
                                                    objeto.getFecha(),
                                                    objeto.getCanales(),
                                                    objeto.getUrlWeb(),
                                                    objeto.getEstado(),
                                                    objeto.getOpciones()
                                            )
                                    );
                                }
                                EventoAdapter eventsAdapter = new EventoAdapter(eventsList, getBaseContext());
                                eventsRecycler.setAdapter(eventsAdapter);
                                noEventsText.setVisibility(View.GONE);
                            } else {
                                noEventsText.setVisibility(View.VISIBLE);
                                noEventsText.setText("No hay eventos disponibles en este momento.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorDialog();
                        showVolleyError(error, ActividadListaEvento.this);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("pkg-name", AppUtils.encrypt(getPackageName(), ActividadListaEvento.this));
                headers.put("version", AppUtils.encrypt(Constantes.getV(), ActividadListaEvento.this));
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                try {
                    Date date = Calendar.getInstance().getTime();
                    Map<String, String> params = new HashMap<>();
                    String mensaje = Constantes.getTk();
                    String final_message = "application/woxi?" + mensaje + "?" + String.valueOf(date);
                    params.put("tk", CryptoHelper.encode(crypto.encrypt(final_message)));
                    params.put("uid", CryptoHelper.encode(crypto.encrypt(Constantes.getUid())));
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        // A new request queue is created for each call.
        Volley.newRequestQueue(ActividadListaEvento.this).add(stringRequest);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Salir finishes the activity,
     * Reintentar finishes it and starts the same intent again, which reruns onCreate's checks and
     * the request.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("¡ERROR INESPERADO!");
        builder.setMessage("Por favor intente nuevamente o contacte al administrador");
        builder.setCancelable(false);
        builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActividadListaEvento.this.finish();
            }
        });
        builder.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActividadListaEvento.this.finish();
                startActivity(getIntent());
            }
        });
        builder.show();
    }

    /**
     * In Volley, NoConnectionError extends NetworkError, so it has to be tested before
     * NetworkError; here it is reported with timeouts. Other errors fall through to the generic
     * prefix.
     */
    private void showVolleyError(VolleyError error, ActividadListaEvento context) {
        String errorMessage;
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            errorMessage = "TimeoutError: " + error.toString();
        } else if (error instanceof AuthFailureError) {
            errorMessage = "AuthFailureError: " + error.toString();
        } else if (error instanceof ServerError) {
            errorMessage = "ServerError: " + error.toString();
        } else if (error instanceof NetworkError) {
            errorMessage = "NetworkError: " + error.toString();
        } else {
            errorMessage = "Error: " + error.toString();
        }
        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * A row whose estado is 0 only shows a "not started yet" toast; any other value stores the
     * event's channels, web URL and options in the static fields and calls loadChannel.
     */
    private class EventClickListener implements View.OnClickListener {
        private final Context context;

        @Override
        public void onClick(View view) {
            if (eventsList.get(eventsRecycler.getChildPosition(view)).getEstado() == 0) {
                Toast.makeText(context, "Esta transmisión aun no comienza", Toast.LENGTH_LONG).show();
            } else {
                channelsInfo=eventsList.get(eventsRecycler.getChildPosition(view)).getCanales();
                webUrl=eventsList.get(eventsRecycler.getChildPosition(view)).getUrlWeb();
                options=eventsList.get(eventsRecycler.getChildPosition(view)).getOpciones();
                loadChannel();
            }
        }

        private EventClickListener(Context context) {
            this.context = context;
        }
    }

    /**
     * Uses the same token and uid check as loadEvents before building the request.
     */
    private void loadChannel() {
        if (TextUtils.isEmpty(Constantes.getTk()) || TextUtils.isEmpty(Constantes.getUid())) {
            startActivity(new Intent(getApplicationContext(), ActividadBienvenida.class));
            return;
        }
        // The id is the integer before the first '?', zero-padded to three digits and followed by
        // '/': "7?x" gives Constantes.getCanal() + "007/", and 1234 keeps all four digits. A
        // non-numeric prefix makes parseInt throw.
        int idCanal = Integer.parseInt(channelsInfo.split("\\?")[0]);
        String urlWs = Constantes.getCanal();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlWs + String.format("%03d", idCanal) + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // parseChannelJson turns every failure into JSONException, so this
                            // single catch covers parse, decryption and playback setup errors.
                            parseChannelJson(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "Error: Informenos de este error por favor", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVolleyError(error, ActividadListaEvento.this);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("pkg-name", AppUtils.encrypt(getPackageName(), ActividadListaEvento.this));
                headers.put("version", AppUtils.encrypt(Constantes.getV(), ActividadListaEvento.this));
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                try {
                    Date date = Calendar.getInstance().getTime();
                    Map<String, String> params = new HashMap<>();
                    String mensaje = Constantes.getTk();
                    String final_message = "application/woxi?" + mensaje + "?" + String.valueOf(date);
                    params.put("tk", CryptoHelper.encode(crypto.encrypt(final_message)));
                    params.put("uid", CryptoHelper.encode(crypto.encrypt(Constantes.getUid())));
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };
        // Unlike loadEvents, this queue is created with the base context.
        Volley.newRequestQueue(getBaseContext()).add(stringRequest);
    }

    /**
     * Reads the "canal" object. url, url_cast and drm are decrypted and turned into Strings with
     * the platform default charset, while nombre and imagen are used as sent. Any exception that
     * is not a JSONException is wrapped in one for the caller.
     */
    public void parseChannelJson(String response) throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("canal");
            streamUrl= new String(crypto.decrypt(jsonObject.getString("url")));
            channelName = jsonObject.getString("nombre");
            castUrl = new String(crypto.decrypt(jsonObject.getString("url_cast")));
            drmUrl = new String(crypto.decrypt(jsonObject.getString("drm")));
            imageUrl = jsonObject.getString("imagen");
            String responseUserAgent = jsonObject.getString("ua");
            channelType = jsonObject.getInt("tipo");
            if (!responseUserAgent.equals("")) userAgent = responseUserAgent;
            // Playback starts only after every field above has been read, so a missing key throws
            // and is passed on below to the caller, which shows its error toast; nothing is played.
            startPlayback();
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        } catch(Exception e){
            e.printStackTrace();
            throw new JSONException(e.toString());
        }
    }

    /**
     * Builds a buffered HLS MediaInfo and then either waits for the ad callbacks or, with ads off,
     * casts or opens the player at once.
     */
    private void startPlayback() throws InterruptedException {

        // The session is refreshed only when a CastContext exists; otherwise castSession keeps its
        // earlier value, which starts as null.
        castContext = getCastContext(this);
        if (castContext != null) {
            this.castSession = castContext.getSessionManager().getCurrentCastSession();
        }
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, channelName);
        movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "");
        movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

        // The cast item always uses streamUrl; castUrl and drmUrl reach only the player intent.
        MediaInfo.Builder builder = new MediaInfo.Builder(streamUrl);
        builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setContentType("application/x-mpegURL");
        builder.setMetadata(movieMetadata);

        final MediaInfo mediaInfo = builder.build();
        Intent intent;
        final Intent finalIntent;
        // When a connected cast session exists no player intent is built, so finalIntent is null
        // on that path, where the media is cast instead of played here.
        if (castSession != null && castSession.isConnected()) {
            intent = null;
            finalIntent = null;
        } else {
            intent = ActividadEvento.createIntent(this, streamUrl, castUrl, drmUrl, channelName, userAgent, "canal", channelType);
            Bundle bundle = new Bundle();
            // URLWEB and OPCIONES carry the tapped event's web URL and options to the player
            // alongside the createIntent extras.
            bundle.putString("URLWEB", webUrl);
            bundle.putString("OPCIONES", options);
            intent.putExtras(bundle);
            finalIntent = intent;
        }
        // Shown while the interstitial loads; onAdLoaded or onAdFailedToLoad dismisses it, and
        // with ads off it is dismissed right away.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando contenido...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // With ads on, nothing is played here: playback starts in onAdClosed after a shown ad, or
        // in onAdFailedToLoad.
        if (Constantes.getPub().equals("true")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(Constantes.getPUB05());
            Thread.sleep(50);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // The listener is attached after loadAd; the callbacks run later on the main thread,
            // so it is in place when they fire.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (castSession != null) {
                        if (castSession.isConnected()) castMedia(mediaInfo);
                        else {
                            Toast.makeText(ActividadListaEvento.this, "No disponible para cast", Toast.LENGTH_SHORT).show();
                            startActivity(finalIntent);
                        }
                    } else startActivity(finalIntent);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    showInterstitialAd();
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (castSession != null) {
                        if (castSession.isConnected()) castMedia(mediaInfo);
                        else {
                            Toast.makeText(ActividadListaEvento.this, "No disponible para cast", Toast.LENGTH_SHORT).show();
                            startActivity(finalIntent);
                        }
                    } else startActivity(finalIntent);
                    //Appodeal
                    if (Constantes.getPUBTIPO() == 1) {
                        // The flag is cleared only when Appodeal reports that it showed an ad.
                        if (Appodeal.show(ActividadListaEvento.this, Appodeal.INTERSTITIAL)) adsAllowed = false;
                        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    }
                    //AdColony
                    else if (Constantes.getPUBTIPO() == 2) {
                        // AdColony is configured again on each failure, and a new request is made
                        // only when no ad is cached or the cached one has expired; the listener
                        // shows the ad when the request is filled.
                        setupAdColony();
                        Log.d("asadas", "aaaa");
                        if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) AdColony.requestInterstitial(Constantes.getPUBC2(), adColonyListener, adColonyOptions);
                    }
                    // Unity
                    else {
                        showUnityInterstitial();
                    }
                }

                @Override
                public void onAdLoaded() {
                    showInterstitialAd();
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
            });
            // Cleared once the listener is attached, whatever the ad's outcome.
            adsAllowed = false;
        } else {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            if (castSession != null) {
                if (castSession.isConnected()) castMedia(mediaInfo);
                else {
                    Toast.makeText(this, "No disponible para cast", Toast.LENGTH_SHORT).show();
                    startActivity(finalIntent);
                }
            } else startActivity(finalIntent);
        }
    }

    /**
     * Loads the item on the receiver with autoplay on, from position 0; it returns without action
     * when there is no session or no remote client.
     */
    private void castMedia(final MediaInfo mediaInfo) {
        if (this.castSession == null) return;
        RemoteMediaClient remoteMediaClient = this.castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) return;
        remoteMediaClient.load(mediaInfo, true, 0L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPause, onResume and onRestart all repeat the blocked-app check; the guard in
     * showBlockedAppDialog keeps this from stacking dialogs.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (AppUtils.checkBlockedApps(true, this)) showBlockedAppDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.checkBlockedApps(true, this)) showBlockedAppDialog();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppUtils.checkBlockedApps(true, getApplicationContext())) showBlockedAppDialog();
    }

    /**
     * Posted with runOnUiThread so it can be called from any thread. DESINSTALAR asks to uninstall
     * Constantes.getPCKBLOCK() and finishes; SALIR sends the task to the back and ends the
     * process.
     */
    private void showBlockedAppDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the dialog is showing, later calls add no second one.
                if (blockedAppDialog != null && blockedAppDialog.isShowing()) return;
                String mensaje = "Nuestra aplicación se mantiene gracias a la publicidad y " + Constantes.getAPPBLOCK() +
                        " la esta bloqueando, por favor desinstala " + Constantes.getAPPBLOCK() + " y vuelve a iniciar la app, Gracias!";

                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadListaEvento.this);
                builder.setMessage(mensaje);
                builder.setCancelable(false);
                builder.setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                        finish();
                    }
                });

                builder.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                blockedAppDialog = builder.show();

            }
        });
    }

    /**
     * The view is always inflated, but the dialog appears only when ads are on; Si loads the
     * rewarded ad, No just closes. The loading dialog is dismissed in both cases.
     */
    public void showAdsDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ads, null);
        if (Constantes.getPub().equals("true")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setCancelable(false);
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    loadRewardedAd();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Does nothing when the ad has not finished loading.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) interstitialAd.show();
    }

    /**
     * Stores and returns the shared CastContext, or null when Play Services is unavailable or
     * getSharedInstance throws.
     */
    public CastContext getCastContext(Context context) {
        if (checkPlayServices()) {
            try {
                castContext = CastContext.getSharedInstance(context);
            } catch (Exception e) {
                castContext = null;
            }
        } else {
            castContext = null;
        }
        return castContext;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        System.out.println("Video cargado correctamente");
        if (rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (!rewardGranted) Toast.makeText(ActividadListaEvento.this, "Por favor apóyanos siempre 😭", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewardGranted = true;
        KickoffDatabaseHelper dbHelper = new KickoffDatabaseHelper(ActividadListaEvento.this);
        dbHelper.insertInitialPoints();
        dbHelper.addPoints(3);
        Toast.makeText(ActividadListaEvento.this, "Muchas gracias por apóyarnos 😀 ♥", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (Constantes.getPUBTIPO()==1){
            if (Appodeal.show(ActividadListaEvento.this, Appodeal.REWARDED_VIDEO)) adsAllowed = false;
        }
        else if (Constantes.getPUBTIPO()==2){
            setupVideoAdColony();
            if (adColonyInterstitial == null || adColonyInterstitial.isExpired()) AdColony.requestInterstitial(Constantes.getPUBC3(), adColonyListener, adColonyOptions);
        }
        else {
            showUnityRewarded();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * The result arrives through this activity's rewarded callbacks: onRewardedVideoAdLoaded shows
     * it, and onRewardedVideoAdFailedToLoad tries the fallback network.
     */
    public void loadRewardedAd() {
        rewardedVideoAd.loadAd(Constantes.getPUB01(), new AdRequest.Builder().build());
    }

    /**
     * Configures AdColony with the interstitial zone PUBC2 and fixed user metadata. Its listener
     * asks for a new ad when one is expiring, shows a filled ad only when ads are on, and
     * dismisses the loading dialog in each of its four callbacks.
     */
    private void setupAdColony() {
        Log.d("AdColonyDemo", "interAdColony");
        AdColony.configure(this, new AdColonyAppOptions().setUserID(Constantes.getUid()).setKeepScreenOn(true), Constantes.getPUBCI(), Constantes.getPUBC2());
        AdColonyUserMetadata data = new AdColonyUserMetadata().setUserAge(26).setUserEducation("bachelors_degree").setUserGender("male");
        adColonyOptions = new AdColonyAdOptions().setUserMetadata(data);
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                AdColony.requestInterstitial(Constantes.getPUBC2(), this, adColonyOptions);
                Log.d("AdColonyDemo", "onExpiring");
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Log.d("AdColonyDemo", "onOpened");
            }
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", "" + adsAllowed);
                adColonyInterstitial = ad;
                if (Constantes.getPub().equals("true")){
                    adColonyInterstitial.show();
                    adsAllowed = false;
                }
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Log.d("AdColonyDemo", "onRequestFilled");
            }
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                Log.d("AdColonyDemo", "onRequestNotFilled");
            }
        };
    }

    /**
     * Same as setupAdColony but for the video zone PUBC3: a filled ad is always shown, and the
     * loading dialog is not touched.
     */
    private void setupVideoAdColony() {
        Log.d("AdColonyDemo", "videoAdColony");
        AdColony.configure(this, new AdColonyAppOptions().setUserID(Constantes.getUid()).setKeepScreenOn(true), Constantes.getPUBCI(), Constantes.getPUBC3());
        AdColonyUserMetadata data = new AdColonyUserMetadata().setUserAge(26).setUserEducation("bachelors_degree").setUserGender("male");
        adColonyOptions = new AdColonyAdOptions().setUserMetadata(data);
        adColonyListener = new AdColonyInterstitialListener() {
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial(Constantes.getPUBC3(), this, adColonyOptions);
                Log.d("AdColonyDemo", "onExpiring");
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", "onOpened");
            }
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Log.d("AdColonyDemo", ""+adsAllowed);
                adColonyInterstitial = ad;
                adColonyInterstitial.show();
                adsAllowed = false;
                Log.d("AdColonyDemo", "onRequestFilled");
            }
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("AdColonyDemo", "onRequestNotFilled");
            }
        };
    }

    /**
     * Shows the "video" placement only when it is ready; the loading dialog is dismissed either
     * way.
     */
    public void showUnityInterstitial(){
        if(UnityAds.isReady("video")){
            Log.d("UnityAdsss","ejecutando...");
            UnityAds.show(ActividadListaEvento.this, "video");
            adsAllowed = false;
        }
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }
    /**
     * Shows nothing when "rewardedVideo" is not ready, and no other network is tried.
     */
    public void showUnityRewarded(){
        if(UnityAds.isReady("rewardedVideo")) UnityAds.show(ActividadListaEvento.this, "rewardedVideo");
    }

    /**
     * A ready event shows an interstitial only while adsAllowed is true and ads are on; the start,
     * finish and error callbacks only dismiss the loading dialog.
     */
    private class UnityAdsHandler implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String zoneId) {
            Log.d("UnityAdsss","onUnityAdsReady");
            if (adsAllowed && Constantes.getPub().equals("true")) showUnityInterstitial();
        }
        @Override
        public void onUnityAdsStart(String zoneId) {
            Log.d("UnityAdsss","onUnityAdsStart");
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            Log.d("UnityAdsss","onUnityAdsFinish");
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            Log.d("UnityAdsss","onUnityAdsError");
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

}
