/*
 * Watches the player WebView's requests for the first stream URL that matches the activity's host
 * and extension settings, then turns it into cast MediaInfo and a local-player intent. When
 * Constantes.getPub() is "true", the hand-off waits for an interstitial through
 * InterstitialLoader; otherwise it casts or starts the local player at once and finishes the
 * activity. After each page load it runs an optional injected script and schedules KeepScreenTask.
 * The cast session and streamFound flag it uses live on VideoWebPlayerActivity.
 */
package com.app.kickoff.actividades;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.app.kickoff.modelos.Constantes;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

class PlayerWebClient extends WebViewClient {


    final VideoWebPlayerActivity activity;

    PlayerWebClient(VideoWebPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Loads the media on the receiver with autoplay from position 0, then closes this activity; it
     * does nothing without a session or a remote media client.
     */
    final void castMedia(MediaInfo mediaInfo) {
        if (this.activity.castSession == null) {
            return;
        }
        RemoteMediaClient remoteMediaClient = this.activity.castSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.load(mediaInfo, true, 0L);
        this.activity.finish();
    }

    public void showInterstitial() {
        if (this.activity.interstitialAd.isLoaded()) {
            this.activity.interstitialAd.show();
        }
    }

    /**
     * A URL containing ".m3u8" is sent as application/x-mpegURL, and anything else as video/mp4.
     * Always returns null.
     */
    public Void handleStream(Context context, String url, String channelName, String userAgent) {
        String mimeType = "video/mp4";
        if (url.contains(".m3u8")) {
            mimeType = "application/x-mpegURL";
        }
        // The cast context and session are looked up again on each call, so a session connected
        // after the activity opened is still seen.
        this.activity.castContext = this.activity.initCastContext(this.activity.getBaseContext());
        if (this.activity.castContext != null) {
            this.activity.castSession = this.activity.castContext.getSessionManager().getCurrentCastSession();
        }
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, channelName);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "Canal");
        mediaMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, "");
        mediaMetadata.addImage(new WebImage(Uri.parse(this.activity.backgroundImage)));
        MediaInfo.Builder builder = new MediaInfo.Builder(url);
        builder.setContentType(mimeType);
        builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        builder.setMetadata(mediaMetadata);
        MediaInfo mediaInfo = builder.build();
        Log.d("caaaaaa", "leiooo1111");

        Intent intent=null;

        // The intent stays null when a connected session exists, because that path casts instead.
        if(this.activity.castSession==null || !this.activity.castSession.isConnected()){
            intent =ActividadReproductor.createIntent(context, url, "", "", channelName, userAgent, "canal", 4);
        }

        if (Constantes.getPub().equals("true")) {

            this.activity.runOnUiThread(new InterstitialLoader(this, context, mediaInfo, intent));

        } else {


            if (this.activity.castSession != null) {
                if (this.activity.castSession.isConnected()) {
                    castMedia(mediaInfo);
                } else {
                    Toast.makeText(this.activity.getBaseContext(), "No disponible para cast", Toast.LENGTH_SHORT).show();
                    this.activity.startActivity(intent);
                }

            } else {
                this.activity.startActivity(intent);
            }
            this.activity.finish();

        }

        return null;
    }



    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!TextUtils.isEmpty(this.activity.getOption("onPageFinished"))) {
            // Wraps the option in an immediately invoked function so it runs inside the loaded
            // page.
            String script = "javascript:(function() { " + this.activity.getOption("onPageFinished");
            String finalScript = script + "})()";
            view.loadUrl(finalScript);
        }
        new Handler().postDelayed(new KeepScreenTask(this), 600);
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String stringUrl = request.getUrl().toString();
        boolean urlMatches = false;
        if (stringUrl.contains(this.activity.allowedHost) || this.activity.allowedHost == "tv.example") {
            urlMatches = stringUrl.matches("\\bhttp.*\\." + this.activity.fileExtension + "+(?:\\?.*)?");
        }
        if (urlMatches && !this.activity.streamFound[0]) {
            // Runs off the UI thread: the stream is handled on it, once, by the first match there.
            this.activity.runOnUiThread(() -> {
                if (!this.activity.streamFound[0]) {
                    handleStream(this.activity.getApplicationContext(), stringUrl, this.activity.channelName, this.activity.userAgent);
                    // Setting the flag also makes loadStream's 20-second check treat the load as a
                    // success.
                    this.activity.webView = null;
                    this.activity.streamFound[0] = true;
                }
            });
        }
        // Requests are never blocked; the default response lets the page keep loading.
        return super.shouldInterceptRequest(view, stringUrl);
    }
}
