/*
 * Shows one tab of channels as a grid, lets the user search it by name and mark favorites, and
 * starts playback when a channel is tapped. newInstance stores the channel list, the tab-refresh
 * callback and the favorites flag in static fields. onCreateView then builds this fragment's group
 * from the "id" argument, saves it in channelsByGroup and registers its adapter in adapters, so a
 * search can swap in filtered results and later restore the full list. A tap runs
 * ChannelPlayerTask. That task either plays the channel's own URL or asks the server for an
 * encrypted stream description, then may show an interstitial before it opens a player activity or
 * casts. The static fields are shared by every instance, so view creation reads whatever the
 * latest newInstance call stored.
 */
package app.channels;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tabs.TabRefreshListener;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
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
import com.app.kickoff.R;
import com.app.kickoff.actividades.ActividadBienvenida;
import com.app.kickoff.actividades.ActividadReproductor;
import com.app.kickoff.actividades.VideoWebPlayerActivity;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.CryptoHelper;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.appodeal.ads.Appodeal;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.WebImage;
import com.unity3d.ads.UnityAds;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends Fragment implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    private static Context activity;
    /**
     * Holds the adapter built by the most recent setupViews call, whichever group that was.
     * Per-group lookups go through the adapters map instead.
     */
    static ChannelAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Keyed by the fragment's "id" argument. A later fragment with the same id replaces the entry,
     * and search updates whichever adapter is stored here.
     */
    private static Map<Integer,ChannelAdapter> adapters = new HashMap<Integer,ChannelAdapter>();//All adapters of fragments to search in current
    /**
     * Holds the unfiltered list for each group id. Search results are always computed from this
     * list, never from the currently filtered one.
     */
    private static Map<Integer,ArrayList> channelsByGroup = new HashMap<Integer,ArrayList>();//All channels by content of fragments to search in current Content
    /**
     * Source list set by newInstance, which getChannelsForGroup filters per group. Because it is
     * static, every fragment reads the last list that was passed in.
     */
    private static List<Canal> channels = new ArrayList<>();
    /**
     * Written by every ChannelAdapter constructor. onCreateViewHolder and onBindViewHolder compare
     * it with "cambiarCanal" to choose the item layout and to decide whether to wire the favorite
     * button.
     */
    static String mode = "";
    /**
     * Message for the favorites group (id 0). It is static so that favorite-button handlers can
     * toggle it, but only adapters whose groupId is 0 do so.
     */
    private static TextView emptyView;
    /**
     * Recreated in each setupViews call. The favorite buttons use it to add, remove and count
     * favorites.
     */
    private static KickoffDatabaseHelper favorites;
    private View rootView;
    /**
     * Gets refreshTab(0) after every favorite toggle, and also refreshTab(1) when the toggle
     * happens in group 0.
     */
    private static TabRefreshListener counterListener;
    /**
     * Stays -1 until the first query change and then holds the group searched last.
     * onCreateOptionsMenu uses it to put that group's full list back.
     */
    private static int selectedGroup = -1;
    /**
     * Stays null until newInstance sets it. isFavoritesEnabled unboxes it, so newInstance must run
     * before any view holder is created or any stream is loaded.
     */
    private static Boolean favoritesEnabled = null;
    /**
     * False makes loadStream play the channel's own URL with no server call and no ads, and hides
     * every favorite button. True enables the server lookup, favorites and ads.
     */
    static Boolean isFavoritesEnabled() {
        return favoritesEnabled;
    }

    /**
     * Channel names are lowercased, split into base letters plus accents (NFD) and stripped of
     * every non-ASCII character before matching. For example "Telé" becomes "tele". The query is
     * normalized the same way, so it matches with or without accents.
     */
    private List<Canal> filterChannels(List<Canal> channels, String query) {

        query = Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

        final List<Canal> filteredModelList = new ArrayList<>();

        for (Canal model : channels) {

            String nombreCanal = Normalizer.normalize(model.getNombre().toLowerCase(), Normalizer.Form.NFD);
            nombreCanal = nombreCanal.replaceAll("[^\\p{ASCII}]", "");

            // Plain substring test on the folded names, so an empty query matches every channel.
            // Clearing the search box therefore shows the whole group again.
            if (nombreCanal.contains(query)) {

                filteredModelList.add(model);

            }
        }

        // Always a new list; the source list passed in is not modified.
        return filteredModelList;

    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returns false so the SearchView keeps its default submit handling. Filtering already
        // happens on every text change.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the stored unfiltered group for this fragment's id rather than the adapter's
        // current list. For this, setupViews must already have put entries for this id into both
        // maps.
        final List<Canal> filteredModelList = filterChannels(channelsByGroup.get(getArguments().getInt("id")), newText);

        if (filteredModelList != null ) {
            adapters.get(getArguments().getInt("id")).setChannels(filteredModelList);
            // Records the group so onCreateOptionsMenu can restore its full list when the menu is
            // rebuilt.
            selectedGroup = getArguments().getInt("id");
        }
        // True marks the text change as handled by this listener.
        return true;
    }



    /**
     * doInBackground only runs loadStream. When favorites are disabled, loadStream posts
     * playChannel, and with it the cast lookup and the activity start, to the main thread. In the
     * other mode the work happens later in Volley's response callback.
     */
    private static class ChannelPlayerTask extends AsyncTask<Void,Void,Void> {

        /**
         * Starts true and is cleared once an ad has been shown or the interstitial listener has
         * been installed.
         */
        private boolean adPending = true;

        /**
         * The same instance encrypts the request parameters in getParams and decrypts the url,
         * url_cast and drm fields in parseStreamResponse.
         */
        CryptoHelper cipher = new CryptoHelper();

        // Variables para consumo de API
        Canal channel;
        /**
         * Activities are started from this holder's itemView context, and the native player intent
         * is built with it.
         */
        ChannelAdapter.ChannelViewHolder holder;
        /**
         * Filled lazily by getCastContext when playChannel runs. It stays null if Play services
         * are missing or the shared instance cannot be created.
         */
        CastContext castContext = null;
        /**
         * Stays null unless a cast context exists. launchPlayer casts only when this session is
         * connected.
         */
        private CastSession castSession;
        Context context;

        // Adcolony ADS
        private AdColonyInterstitial adColonyAd;
        /**
         * Both set by setupAdColony and passed to AdColony.requestInterstitial in the AdMob
         * failure fallback.
         */
        private AdColonyAdOptions adColonyOptions;
        private AdColonyInterstitialListener adColonyListener;

        // admob ADS
        InterstitialAd interstitialAd;


        // Variable para ProgressDialog
        private ProgressDialog pDialog;

        // Contructor con Variables para ejecucion
        public ChannelPlayerTask(ChannelAdapter.ChannelViewHolder holder, Canal channel, Context context) {
            // Inicializar variables
            this.channel = channel;
            // Kept so the callbacks that run after the background step can reach the item's views
            // and context.
            this.holder = holder;
            this.context = context;

        }

        /**
         * Returns true only for ConnectionResult.SUCCESS and logs the status string in both cases.
         * getCastContext uses it as the gate before touching the cast framework.
         */
        private boolean isPlayServicesAvailable() {
            int hasPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
            if(hasPlayServices != ConnectionResult.SUCCESS) {
                Log.e("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(hasPlayServices));
                return false;
            } else {
                Log.i("checkGooglePlayServices", GooglePlayServicesUtil.getErrorString(hasPlayServices));
                return true;
            }
        }

        // Funcion que carga y cofigura AdColony
        private void setupAdColony() {

            // Configures the SDK with the user id and two values from Constantes, and builds a
            // listener that dismisses the progress dialog on every callback. The listener shows
            // the ad as soon as a request is filled. Nothing is requested here; onAdFailedToLoad
            // makes the request with the stored listener and options.
            Log.d("AdColonyDemo", "interAdColony");

            // Set keep screen on.
            AdColonyAppOptions appOptions = new AdColonyAppOptions()
                    .setUserID(Constantes.getUid())
                    .setKeepScreenOn(true);
            // The context is cast to Activity here, so the task must be created with an Activity
            // context.
            AdColony.configure((Activity) this.context, appOptions, Constantes.getPUBCI(), Constantes.getPUBC2());

            // Fixed metadata that is attached to every interstitial request made with
            // adColonyOptions.
            AdColonyUserMetadata userMetadata = new AdColonyUserMetadata()
                    .setUserAge(26)
                    .setUserEducation("bachelors_degree")
                    .setUserGender("male");

            adColonyOptions = new AdColonyAdOptions().setUserMetadata(userMetadata);

            // Listener
            AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {

                @Override
                public void onExpiring(AdColonyInterstitial ad) {
                    // When a loaded ad expires, the dialog is closed and a replacement is
                    // requested with this same listener and the same options.
                    if (pDialog != null) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }
                    // Solicitar otro ad.
                    AdColony.requestInterstitial(Constantes.getPUBC2(), this, adColonyOptions);

                    Log.d("AdColonyDemo", "onExpiring");
                }

                @Override
                public void onOpened(AdColonyInterstitial ad) {
                    if(pDialog != null) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }

                    Log.d("AdColonyDemo", "onOpened");
                }

                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {

                    Log.d("AdColonyDemo", ""+adPending);

                    // Keeps the ad so the check in onAdFailedToLoad sees a loaded, unexpired ad on
                    // a later call within this task.
                    adColonyAd = ad;
                    adColonyAd.show();

                    adPending = false;


                    if (pDialog != null) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }

                    Log.d("AdColonyDemo", "onRequestFilled");
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    if (pDialog != null) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }

                    Log.d("AdColonyDemo", "onRequestNotFilled");
                }

            };

            // Stored so that requests made outside this method share the same callbacks.
            adColonyListener = listener;

        }

        // Funcion que envia un stream a un reproductor de Google Cast
        private void castMedia(MediaInfo mediaInfo) {

            // Definir variables de Google Cast
            if (castSession == null) {
                // Without a session or a remote client this does nothing, so nothing is cast and
                // no error is shown.
                return;
            }
            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

            if (remoteMediaClient == null) {
                return;
            }

            // Loads with autoplay on, starting at position 0 ms.
            remoteMediaClient.load(mediaInfo, true, 0L);
        }

        // Funcion que muestra los errores en caso de una mala peticion HTTP
        private void showNetworkError(VolleyError volleyError, Context context) {
            // Order matters: in Volley NoConnectionError is a subclass of NetworkError. If
            // NetworkError were tested first, a missing connection would get the NetworkError text
            // instead of the timeout text.
            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                Toast.makeText(context, "TimeoutError: " + volleyError.toString(), Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof AuthFailureError) {
                Toast.makeText(context, "AuthFailureError: " + volleyError.toString(), Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof ServerError) {
                Toast.makeText(context, "ServerError: " + volleyError.toString(), Toast.LENGTH_LONG).show();
            } else if (volleyError instanceof NetworkError) {
                Toast.makeText(context, "NetworkError: " + volleyError.toString(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Error: " + volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        }

        // Función que carga el stream
        private void loadStream() {
            // With favorites disabled, the channel already carries a playable URL, so no server
            // request is made.
            if (!isFavoritesEnabled()) {
                Log.d("ingresam3u", "1");
                //play Channel M3U, on the main thread: this runs in doInBackground
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Empty cast URL, DRM and user agent with video type 0. Type 0 takes
                            // the native-player branch, and because favorites are disabled
                            // playChannel always takes the no-ads path.
                            playChannel(holder, channel.getUrl(), "", "", channel.getNombre(), channel.getImagen(), "", 0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {

                // A missing token or user id opens the welcome screen. The method does not stop
                // there, so the request below is still sent.
                if(TextUtils.isEmpty(Constantes.getTk())||TextUtils.isEmpty(Constantes.getUid())){
                    Intent intent = new Intent(context, ActividadBienvenida.class);
                    holder.itemView.getContext().startActivity(intent);
                }
                // Consumo de API
                String url = Constantes.getCanal() + String.format("%03d", channel.getId() )+"/";
                // The URL is the base from Constantes plus the channel id padded to three digits
                // and a slash; for example id 7 gives base + "007/". A new request queue is
                // created for each tap, and Volley delivers both callbacks on the main thread.
                Volley.newRequestQueue(context).add(new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                try {

                                    // parseStreamResponse catches its own exceptions, so this
                                    // catch only runs if one escapes it.
                                    parseStreamResponse(response);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context,
                                            "Error: " + "Informenos de este error por favor", Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog was opened in onPreExecute and is closed here before the
                        // error toast.
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                        showNetworkError(error, context);
                    }
                }) {

                    /**
                     * Passing some request headers
                     */

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The package name and the app version from Constantes are sent as headers
                        // on every stream request.
                        Map<String, String> headers = new HashMap<String, String>();
                        // Both header values pass through AppUtils.encrypt with the context
                        // rather than being sent as plain text.
                        headers.put("pkg-name", AppUtils.encrypt(context.getPackageName(), context));
                        headers.put("version", AppUtils.encrypt(Constantes.getV(), context));
                        return headers;
                    }

                    /**
                     * Passing some request parameters
                     */

                    @Override
                    protected Map<String, String> getParams() {

                        try {
                            // The token text joins a fixed prefix, the stored tk and the current
                            // time's toString with "?". For example tk "abc" gives
                            // "application/streamapp?abc?" followed by the date text, so the value
                            // changes on every request. That text and the uid are each encrypted,
                            // then encoded.
                            Date currentTime = Calendar.getInstance().getTime();
                            Map<String, String> params = new HashMap<String, String>();
                            String tk = Constantes.getTk();
                            String time = String.valueOf(currentTime);
                            String tokenText = "application/streamapp?"+tk+"?"+time;
                            params.put("tk", CryptoHelper.encode(cipher.encrypt(tokenText)));
                            params.put("uid", CryptoHelper.encode(cipher.encrypt(Constantes.getUid())));
                            return params;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If encryption fails, null is returned and Volley sends the POST
                            // without body parameters.
                            return null;
                        }
                    }

                });
            }
        }

        public void showUnityAd() {
            // Shows only when the "video" placement is ready. The dialog is closed whether or not
            // an ad is shown, and the context must be an Activity.
            if (UnityAds.isReady("video")) {
                Log.d("UnityAdsss", "ejecutando...");
                UnityAds.show((Activity) context, "video");
                adPending = false;
            }

            if (pDialog.isShowing())
                pDialog.dismiss();

        }

        public void showInterstitial() {
            // Show Ads
            if(interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        }


        // Ejecutar en segundo plano
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread but only posts a Runnable or enqueues a Volley request, so
            // it returns quickly. Playback continues later in those main-thread callbacks.
            loadStream();

            return null;
        }

        public CastContext getCastContext(Context context) {
            // Stores the result in the field as well as returning it. It returns null when Play
            // services are unavailable or getSharedInstance throws.
            if(isPlayServicesAvailable()) {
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

        // Antes de ejecutar en segundo plano
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground. The dialog cannot be cancelled, so it
            // stays up until one of the playback or error paths dismisses it, and those paths rely
            // on pDialog having been created here.
            super.onPreExecute();

            // Set Progress Dialog Text
            pDialog = new ProgressDialog(this.context);
            pDialog.setMessage("Cargando contenido...");
            pDialog.setCancelable(false);
            pDialog.show();
        }




        /**
         * Always called on the main thread, either from the Handler post or from the Volley
         * response. It looks up a cast session, builds cast media info and a player intent, and
         * then either launches directly or first sets up an AdMob interstitial with fallbacks.
         */
        public Void playChannel(ChannelAdapter.ChannelViewHolder holder,String url, String castUrl, String drm, String name,
                                String image, String userAgent, int videoType) throws InterruptedException {

            // Configuración para Google Cast
            castContext = getCastContext(this.context);

            // The session is left unchanged when no cast context exists, so it stays null for this
            // task.
            if(castContext != null) castSession = castContext.getSessionManager().getCurrentCastSession();
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, name);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Canal");
            movieMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "");
            // The cast artwork is the channel image URL, parsed as given.
            movieMetadata.addImage(new WebImage(Uri.parse(image)));

            // The cast media uses castUrl, which is empty on the local path, with an HLS content
            // type and a buffered stream type.
            MediaInfo mediaInfo = new MediaInfo.Builder(castUrl)
                    .setContentType("application/x-mpegURL")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(movieMetadata)
                    .build();

            Intent reproductor = null;
            // Video types 21 and 4 always open the web player, even while casting. Every other
            // type builds a native player intent unless a cast session is connected. With a
            // connected session the intent stays null and launchPlayer casts.
            if (videoType == 21 || videoType == 4) {

                reproductor = new Intent(this.context, VideoWebPlayerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("VIDEO_URL", url);
                bundle.putString("VIDEO_NOMBRE", name);
                bundle.putString("VIDEO_UA", userAgent);
                bundle.putInt("VIDEO_TIPO", videoType);
                bundle.putInt("VIDEO_DESCARGAR", 0);
                bundle.putString("VIDEO_OFP", "");
                bundle.putString("VIDEO_CAT", "canal");
                bundle.putString("IMAGEN_FONDO", "https://hardzone.es/app/uploads-hardzone.es/2018/08/Pantalla-en-negro-01-800x419.jpg");
                bundle.putString("IMAGEN_PORTADA", "https://hardzone.es/app/uploads-hardzone.es/2018/08/Pantalla-en-negro-01-800x419.jpg");
                reproductor.putExtras(bundle);

            } else {
                // A session that exists but is not connected still gets a native-player intent,
                // which launchPlayer starts after its toast.
                if (castSession == null || !castSession.isConnected()) {
                    reproductor = ActividadReproductor.createIntent(holder.itemView.getContext(),
                            url, castUrl, drm, name, userAgent, "canal", videoType);
                }
            }

            // Ads run only when the pub flag is exactly "true" and favorites are enabled. On the
            // local path favorites are disabled, so the else branch always runs.
            if (Constantes.getPub().equals("true") && isFavoritesEnabled()) {
                MobileAds.initialize(holder.itemView.getContext(), Constantes.getPUBID());

                // Show Ads
                interstitialAd = new InterstitialAd(holder.itemView.getContext());
                interstitialAd.setAdUnitId(Constantes.getPUB05());
                // Pauses the main thread for 50 ms after setting the ad unit and before the
                // request is built.
                Thread.sleep(50);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

                // Copied to a local that is never reassigned so the anonymous listener can capture
                // it; reproductor itself is assigned twice above.
                Intent finalReproductor = reproductor;
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();


                        // When the ad is closed, the dialog is dismissed and the player is
                        // launched.
                        if (pDialog.isShowing())
                            pDialog.dismiss();

                        launchPlayer(mediaInfo, holder, finalReproductor);

                    }
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);



                        showInterstitial();

                        // The fallback network is chosen by PUBTIPO: 1 uses Appodeal, 2 uses
                        // AdColony and any other value uses Unity. The Appodeal and Unity branches
                        // launch the player and then try to show their ad.
                        if (Constantes.getPUBTIPO() == 1) { //Appodeal
                            launchPlayer(mediaInfo, holder, finalReproductor);
                            if(Appodeal.show((Activity) holder.itemView.getContext(), Appodeal.INTERSTITIAL))
                                adPending = false;

                            if(pDialog != null) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        } else if (Constantes.getPUBTIPO() == 2) { //Adcolony
                            setupAdColony();
                            // adColonyAd belongs to this task and is set only by onRequestFilled.
                            // While it is unset or expired, a new request is made and the player
                            // is launched right away.
                            if (adColonyAd == null || adColonyAd.isExpired()) {
                                AdColony.requestInterstitial(Constantes.getPUBC2(), adColonyListener, adColonyOptions);
                                launchPlayer(mediaInfo, holder, finalReproductor);
                            }
                        } else { //Unity
                            launchPlayer(mediaInfo, holder, finalReproductor);
                            showUnityAd();
                        }
                    }

                    @Override
                    public void onAdLoaded() {

                        // Shows the loaded ad. The player is launched later, from onAdClosed.
                        showInterstitial();
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }
                });




                // Cleared once the listener is installed, before any ad callback has fired.
                adPending = false;

            } else {

                // No-ads path: the dialog closes and the player is launched at once.
                if (pDialog.isShowing())
                    pDialog.dismiss();

                // Mostrar reproductor sin ads
                launchPlayer(mediaInfo, holder, reproductor);
            }

            return null;
        }

        public void parseStreamResponse(String response) throws JSONException {

            // Definir variables locales
            JSONObject jObj;
            String url;
            String castUrl;
            String drm;
            String name;
            String userAgent;
            String image;
            int videoType;

            try {
                // Expects {"canal": {...}} where url, url_cast and drm are encrypted strings and
                // ua, imagen and tipo are plain values. The display name comes from the local
                // channel, not the response. Any failure, including decryption errors, is logged,
                // closes the dialog and shows an error toast, so JSONException never reaches the caller.
                jObj = new JSONObject(response).getJSONObject("canal");
                // Each encrypted field is decrypted to bytes and turned into a String with the
                // platform default charset.
                url = new String(cipher.decrypt(jObj.getString("url")));
                castUrl = new String(cipher.decrypt(jObj.getString("url_cast")));
                drm = new String(cipher.decrypt(jObj.getString("drm")));
                name = channel.getNombre();
                userAgent = jObj.getString("ua");
                image  = jObj.getString("imagen");
                // tipo chooses the player branch in playChannel; 21 and 4 select the web player.
                videoType = jObj.getInt("tipo");
                this.playChannel(holder, url,castUrl, drm, name, image, userAgent, videoType);
            } catch (JSONException e) {
                e.printStackTrace();
                showParseError();
            } catch (Exception e) {
                e.printStackTrace();
                showParseError();
            }
        }

        // Closes the progress dialog and tells the user that the stream answer could not be used.
        private void showParseError() {
            // Any parse or decryption failure ends here, so the dialog never stays open after a
            // bad response.
            if (pDialog.isShowing())
                pDialog.dismiss();
            Toast.makeText(context, "Error: " + "Informenos de este error por favor", Toast.LENGTH_LONG).show();
        }

        // Luego de ejecutar en segundo plano
        @Override
        protected void onPostExecute(Void aVoid) {
            // Only calls super; the work that follows is driven by the callbacks that loadStream
            // set up.
            super.onPostExecute(aVoid);
        }

        public void launchPlayer(MediaInfo mediaInfo, ChannelAdapter.ChannelViewHolder holder, Intent reproductor) {

            // A connected session always casts mediaInfo and ignores the intent. A session that
            // exists but is not connected shows a toast and starts the intent, and with no session
            // at all the intent is simply started.
            if (castSession != null) {
                if (castSession.isConnected()) {
                    castMedia(mediaInfo);
                } else {
                    Toast.makeText(holder.itemView.getContext(), "No disponible para cast", Toast.LENGTH_SHORT).show();
                    holder.itemView.getContext().startActivity(reproductor);
                }
            } else {
                holder.itemView.getContext().startActivity(reproductor);
            }

        }
    }


    /**
     * Shows visibleChannels. allChannels keeps the list given at construction for getFilter, while
     * setChannels replaces only the visible list.
     */
    public static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> implements Filterable {

        /**
         * Used only once, in the constructor, to resolve the theme's selectable item background.
         */
        private final TypedValue outValue = new TypedValue();
        private List<Canal> visibleChannels;
        private int itemBackground;
        private int groupId;

        private List<Canal> allChannels;
        private Context context;

        public ChannelAdapter(Context context, List<Canal> channels, String mode, int groupId) {
            // Also writes the static mode, so the most recently built adapter decides the layout
            // that every adapter inflates. Both lists start as the same reference.
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
            this.groupId = groupId;
            ChannelFragment.mode = mode;
            itemBackground = outValue.resourceId;
            visibleChannels = channels;
            allChannels = channels;
        }

        @Override
        public Filter getFilter() {
            // Case-insensitive substring match without accent folding, unlike filterChannels. An
            // empty constraint restores allChannels. visibleChannels is assigned in
            // performFiltering and again in publishResults.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String s = constraint.toString();
                    if (s.isEmpty()) {
                        visibleChannels = allChannels;
                    } else {
                        List<Canal> filteredData = new ArrayList<>();
                        for (Canal canal : allChannels) {
                            if (canal.getNombre().toLowerCase().contains(s.toLowerCase())) {
                                filteredData.add(canal);
                            }
                        }
                        visibleChannels = filteredData;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = visibleChannels;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    visibleChannels = (ArrayList<Canal>) results.values;
                    notifyDataSetChanged();

                }
            };
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            // The "cambiarCanal" mode uses the item_listado_canales layout; any other mode uses
            // item_lista_canales.
            if (mode == "cambiarCanal")
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listado_canales, parent, false);
            else
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lista_canales, parent, false);

            // Every item gets the ripple background resolved once in the constructor.
            view.setBackgroundResource(itemBackground);

            return new ChannelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ChannelViewHolder holder, int position) {

            // Reads from visibleChannels, so positions follow the current filter. Glide shows the
            // grey logo both while loading and when loading fails.
            final Canal canal = visibleChannels.get(position);
            // set title
            holder.nameText.setText(canal.getNombre());
            // set image using Glide
            Glide.with(holder.logoImage.getContext()).load(canal.getImagen()).placeholder(R.drawable.logo_gris).error(R.drawable.logo_gris).into(holder.logoImage);

            // this listener use for only open new activity to play video
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Definir contexto para consumo de Webservice
                    context = v.getContext();
                    // Id 0 is the built-in entry that getChannelsForGroup adds to group 0. Tapping
                    // it opens an external link through ACTION_VIEW instead of playing.
                    if (canal.getId() == 0) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "https://media.example/apk/")));
                    } else {
                        // Each tap creates a new task, because an AsyncTask instance can be
                        // executed only once.
                        new ChannelPlayerTask(holder, canal, context).execute();
                    }

                }
            });

            // set listener to favbtn
            if (mode != "cambiarCanal") {
                // The tag records which drawable is shown, so the click handler reads the current
                // state from the button. Binding sets it again from canal each time a view is
                // reused.
                if (canal.getFav()) {
                    holder.favButton.setTag(R.drawable.ic_liked);
                    holder.favButton.setImageResource(R.drawable.ic_liked);
                } else {
                    holder.favButton.setTag(R.drawable.ic_like);
                    holder.favButton.setImageResource(R.drawable.ic_like);
                }

                holder.favButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The built-in entry with id 0 cannot be added to or removed from
                        // favorites.
                        if (canal.getId()!=0) {

                            // An ic_like tag means the channel is not yet a favorite, so this
                            // click adds it.
                            if ((Integer) holder.favButton.getTag() == R.drawable.ic_like) {
                                favorites.addFavorite(canal);
                                canal.setFav(true);
                                holder.favButton.setTag(R.drawable.ic_liked);
                                holder.favButton.setImageResource(R.drawable.ic_liked);
                                // Tab 0 is always refreshed. In group 0, tab 1 is refreshed too
                                // and the empty message follows the database count; for example a
                                // count of 0 after a removal shows it.
                                counterListener.refreshTab(0);
                                if (groupId == 0) {
                                    counterListener.refreshTab(1);
                                    if (favorites.countFavorites() >= 1) {
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // show Toast message
                                Toast.makeText(v.getContext(), "Canal "+ canal.getNombre() + " agregado a favoritos",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Removal updates the database, the model and the button, but the
                                // list of group 0 is not rebuilt here.
                                favorites.removeFavorite(canal.getId());
                                canal.setFav(false);
                                holder.favButton.setTag(R.drawable.ic_like);
                                holder.favButton.setImageResource(R.drawable.ic_like);
                                counterListener.refreshTab(0);
                                if (groupId == 0) {
                                    counterListener.refreshTab(1);
                                    if (favorites.countFavorites() >= 1) {
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }

                                // show Toast message
                                Toast.makeText(v.getContext(), "Canal "+ canal.getNombre() + " eliminado de favoritos",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }


        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, giving 0 items.
            return visibleChannels == null ? 0 : visibleChannels.size();
        }


        public void setChannels(List<Canal> channels) {
            // Stores the given list itself without copying it and redraws every row.
            this.visibleChannels = channels;
            notifyDataSetChanged();
        }

        /**
         * Item taps are handled by the listeners set in onBindViewHolder; this class's own onClick
         * is empty.
         */
        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final View rootView;

            public final ImageView logoImage;
            public final TextView  nameText;
            public final ImageView favButton;

            public ChannelViewHolder(View view) {
                super(view);

                rootView  = view;
                logoImage = view.findViewById(R.id.cimg);
                // Shows the grey logo until Glide replaces it in onBindViewHolder.
                logoImage.setImageResource(R.drawable.logo_gris);
                nameText  = view.findViewById(R.id.item_name);
                favButton  = view.findViewById(R.id.fav_btn);
                // With favorites disabled, every holder hides its button.
                if (!isFavoritesEnabled())
                    favButton.setVisibility(View.GONE);
            }


            @Override
            public void onClick(View view) {

            }
        }
    }

    /**
     * Sets no arguments bundle. The fragment reads getArguments().getInt("id"), so the caller must
     * attach arguments before the view is created. The static fields set here are shared by all
     * instances.
     */
    public static ChannelFragment newInstance(List<Canal> channelsList, TabRefreshListener callback, Boolean isFavoritesEnabled) {
        ChannelFragment fragment = new ChannelFragment();
        counterListener = callback;
        channels = channelsList;
        favoritesEnabled = isFavoritesEnabled;
        return fragment;
    }

    private void setupViews(View mainView) {

        // The shared favorites helper is rebuilt from this fragment's context each time a view is
        // created.
        favorites = new KickoffDatabaseHelper(getContext());
        rootView = mainView;
        emptyView = rootView.findViewById(R.id.textofav);
        recyclerView = rootView.findViewById(R.id.recyclerview);
      AppUtils appUtils = new AppUtils(getContext(), R.layout.item_lista_canales);
        // AppUtils works out the column count from the list item layout.
        int columns = appUtils.computeColumns();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Replaces the linear manager set just before, so the list is shown as a grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),columns));

        // Mostrar mensaje si no hay canales favoritos
        if (getArguments().getInt("id") == 0 && favorites.countFavorites() <= 0) {
            // The message shows only for group 0 with no stored favorites; every other group hides
            // it.
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Builds the group list, which also stores it in channelsByGroup, then registers the
        // adapter under this id and replaces any earlier one.
        adapter = new ChannelAdapter(getActivity(), getChannelsForGroup(), "", getArguments().getInt("id"));
        adapters.put(getArguments().getInt("id"), adapter);
        recyclerView.setAdapter(adapter);


    }

    private List<Canal> getChannelsForGroup() {

        // Group 0 gets the built-in entry first, followed by the favorites. Group 1 gets every
        // channel, and any other id gets the channels whose genre equals it; for example id 5
        // keeps only genre 5.
        ArrayList itemGroup = new ArrayList<Canal>();
        Canal canal = new Canal(
                0,
                "GO Player",
                "",
                "",
                "https://media.example/images/go.png",
                "1",
                30,
                "1",
                true
        );
        // The built-in entry always sits at position 0 of the favorites group.
        if (getArguments().getInt("id")==0)
            itemGroup.add(canal);
        for (Canal item: channels ) {

            // set category
            int cat = item.getGenero();

            if (getArguments().getInt("id")==0) //si el item id es cero agregar los fav
            {
                if (item.getFav())
                    itemGroup.add(item);
            }
            else if (getArguments().getInt("id")==1) //si el item id es 1 agregar todos los items
            {
                itemGroup.add(item);
            }
            else
            {
                if(cat == getArguments().getInt("id"))
                    itemGroup.add(item);
            }
        }
        // Stored after the loop, so the group is kept even when channels is empty.
        channelsByGroup.put(getArguments().getInt("id"), itemGroup);
        return itemGroup;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        // Set option menu of this fragment
        setHasOptionsMenu(true);
        // Stores the host activity in the static field whenever a view is created.
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragmento_canal, parent, false);

        // setupViews needs the "id" argument and the static channels set by newInstance.
        setupViews(rootView);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This looks up the search item in a menu already inflated elsewhere and registers this
        // fragment for query and expand events.
        final MenuItem searchItem = menu.findItem(R.id.accion_buscar);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
        // When the menu is rebuilt after a search, the full list of the last searched group is put
        // back, which undoes its filter.
        if (selectedGroup >= 0)//If there is a previously searched, update the adapter
            adapters.get(selectedGroup).setChannels(channelsByGroup.get(selectedGroup));
    }
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Manage close search
        return false;
    }
}
