/*
 * Runs one shared ExoPlayer and PlayerView for the whole app, built from the application context.
 * A screen gets the instance, calls bindViews to hand over its progress, info, time and
 * placeholder views and a source mode, sets a callback, then calls play with a URL. play splits
 * the URL into the stream address plus request headers or an alternate address, and
 * buildMediaSource picks DASH, HLS, SmoothStreaming or a plain extractor source for it. The player
 * listener shows or hides the bound views as state changes, advances an optional playlist, retries
 * once with the alternate address after the first error, and reports stops through the callback.
 * release frees the player and drops the views, and a later bindViews builds a new player.
 */
package com.app.kickoff.utilidades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.kickoff.actividades.ActividadEvento;
import com.app.kickoff.modelos.Constantes;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.UUID;

public class StreamManager {
    /**
     * Overwritten by every getInstance call; openExternal starts its activity from it.
     */
    static Context appContext;
    /**
     * One meter shared by the adaptive track selector and every HTTP data source, so bitrate
     * estimates carry over between streams.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private SimpleExoPlayer player;
    PlayerView playerView;
    Context context;
    ProgressBar progressBar;
    TextView infoView;
    TextView positionView;
    TextView durationView;
    DefaultTimeBar timeBar;
    /**
     * Static, so it is shared with every reference to the class and is cleared by release.
     */
    private static TextView placeholderView;
    String[] parts;
    String url = "";
    /**
     * Holds the alternate address split off the URL in play; empty means no retry is possible.
     */
    String licenseUrl = "";
    String originalUrl = "";
    String contentType;
    ArrayList<String> playlist = null;
    /**
     * Index into playlist of the item now playing; the listener advances it when an item ends.
     */
    Integer playlistIndex = 0;
    /**
     * Used for media HTTP requests; play replaces it only when given a non-empty agent.
     */
    String userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";
    String drmUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";
    /**
     * Set by bindViews; the value 5 makes play and buildMediaSource treat the URL suffix as
     * request headers.
     */
    private int sourceMode = 0;
    String requestHeaders = "";
    EventListener callback;

    private static StreamManager instance = null;

    /**
     * True until the single retry has been used for the current play call.
     */
    boolean firstError = true;

    private StreamManager(Context context) {
        initPlayer(context);
    }

    /**
     * Returns a new DrmSessionManager for the given DRM scheme,
     * license server URL, and boolean indicating if multi-session is used.
     *
     * @throws UnsupportedDrmException if the DRM scheme is unsupported or cannot be instantiated.
     */
    private final DefaultDrmSessionManager createDrmSessionManager(
            UUID uuid, String url, boolean multiSession) throws UnsupportedDrmException {

        // License requests carry drmUserAgent, which initPlayer sets from Constantes before
        // calling this.
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(drmUserAgent);
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(url, factory);

        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager<>(uuid, mediaDrm, drmCallback, null, multiSession);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI path, so an address with no recognized extension falls
        // to TYPE_OTHER.
        int type = Util.inferContentType(uri);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags(8);
        extractorsFactory.setTsExtractorFlags(1);
        extractorsFactory.setTsExtractorMode(1);

        // Every source built below shares this factory, so the user agent and any headers apply to
        // manifests and segments alike.
        DefaultHttpDataSourceFactory factoryOriginal = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
        if (sourceMode == 5) {
            // add headers
            // headers come as name,value pairs separated by commas
            String[] headers = requestHeaders.split(",");
            // Each pass reads a name and then the value after it, so requestHeaders is expected to
            // hold name,value pairs.
            for (int i = 0; i < headers.length; i++) {
                factoryOriginal.setDefaultRequestProperty(headers[i++], headers[i]);
            }
        }


        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                // Live DASH playback is held 6000 ms behind the live edge.
                mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(factoryOriginal), factoryOriginal).setLivePresentationDelayMs(6000).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(factoryOriginal).setAllowChunklessPreparation(true).createMediaSource(uri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(factoryOriginal), factoryOriginal).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                String uriString = uri.toString();
                // Catches HLS addresses whose ".m3u8" sits in a query string or elsewhere that the
                // extension check did not recognize.
                if (uriString.toLowerCase().contains(".m3u8")) {
                    mediaSource = new HlsMediaSource.Factory(factoryOriginal).setAllowChunklessPreparation(true).createMediaSource(uri);
                } else {
                    mediaSource = new ExtractorMediaSource.Factory(factoryOriginal).setExtractorsFactory(extractorsFactory).createMediaSource(uri);
                }
                break;
            default: {
                mediaSource = null;
            }
        }

        return new ConcatenatingMediaSource(mediaSource);
    }

    /**
     * There is one shared instance. It keeps only the application context, so no screen outlives
     * its activity through it; openExternal starts from that context.
     */
    public static StreamManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new StreamManager(appContext);
            return instance;
        }
        return instance;
    }

    private void initPlayer(Context ctx) {
        // The per-stream fields are reset here because a new player also follows a release.
        firstError = true;
        url = "";
        licenseUrl = "";
        originalUrl = "";

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        context = ctx;

        UUID drmSchemeUuid = Util.getDrmUuid(C.WIDEVINE_UUID.toString());
        DefaultDrmSessionManager drmSessionManager = null;
        String drmLicenseUrl = "";

        // The DRM setting is read as "licenseUrl___userAgent"; without that separator the license
        // URL stays empty and the default DRM agent is kept.
        String drm = Constantes.getDRM();
        if (drm.contains("___")) {
            String[] parts = drm.split("___");
            drmLicenseUrl = parts[0];
            drmUserAgent = parts[1];
        }

        // If Widevine is unsupported, the exception is logged and the player is built with a null
        // DRM session manager.
        try {
            drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, true);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }

        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl(), drmSessionManager);

        // The view is created with the context passed in, which is the application context from
        // getInstance.
        playerView = new PlayerView(ctx);
        playerView.setUseController(true);
        playerView.requestFocus();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setPlayer(player);

        player.setPlayWhenReady(true);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.i("ExoPlayerManager", "onTimelineChanged: ");
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.i("ExoPlayerManager", "onTracksChanged: ");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.i("ExoPlayerManager", "onLoadingChanged: ");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                switch (error.type) {
                    case ExoPlaybackException.TYPE_RENDERER:
                        Log.e("ExoPlayerManager", "TYPE_RENDERER: " + error.getRendererException().getMessage());

                        break;
                    case ExoPlaybackException.TYPE_SOURCE:
                        Log.e("ExoPlayerManager", "TYPE_SOURCE: " + error.getSourceException().getMessage());
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        Log.e("ExoPlayerManager", "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                        break;
                }
                // on the first failure retry once with the alternate url, if the stream has one
                if (firstError && !licenseUrl.equals("")) {
                    play(licenseUrl, licenseUrl, userAgent);
                    firstError = false;
                } else {
                    callback.onPlaybackStopped();
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.i("ExoPlayerManager", "onPositionDiscontinuity: ");
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.i("ExoPlayerManager", "onPlaybackParametersChanged: ");
            }

            @Override
            public void onSeekProcessed() {
                Log.i("ExoPlayerManager", "onSeekProcessed: ");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // When an item ends and a later one exists, the index moves on, the callback is
                // told, and the next URL plays with the current originalUrl.
                if (playbackState == Player.STATE_ENDED && playlist != null && (playlistIndex + 1) < playlist.size()) {
                    playlistIndex = playlistIndex + 1;
                    callback.onPlaylistIndexChanged(playlistIndex);
                    String newUrl = playlist.get(playlistIndex);
                    play(newUrl, originalUrl, userAgent);
                } else if (playbackState == Player.STATE_ENDED && playlist != null && (playlistIndex + 1) == playlist.size()) {
                    player.setPlayWhenReady(false);
                }

                // This fires on every end, including the one just followed by a move to the next
                // playlist item.
                if (playbackState == Player.STATE_ENDED && callback != null) {
                    callback.onPlaybackStopped();
                }

                // Ready hides the spinner and placeholder and resets the static retry state in
                // ActividadEvento; the time bar and position views are shown only for the "canal"
                // content type.
                if (Player.STATE_READY == playbackState) {
                    progressBar.setVisibility(View.INVISIBLE);
                    placeholderView.setVisibility(View.GONE);
                    if (ActividadEvento.retrying) {
                        ActividadEvento.retryCount = 0;
                    }
                    ActividadEvento.retrying = false;
                    if ("canal".equals(contentType)) {
                        timeBar.setVisibility(View.VISIBLE);
                        infoView.setVisibility(View.GONE);
                        positionView.setVisibility(View.VISIBLE);
                        durationView.setVisibility(View.VISIBLE);
                    } else {
                        infoView.setVisibility(View.GONE);
                    }
                }
                if (MediaPlayer.MEDIA_INFO_BUFFERING_START == playbackState) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (MediaPlayer.MEDIA_INFO_BUFFERING_END == playbackState) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Buffering shows the spinner again, and the ready branch above hides it.
                if (Player.STATE_BUFFERING == playbackState) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.EventListener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.i("ExoPlayerManager", "onRepeatModeChanged: ");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.i("ExoPlayerManager", "onShuffleModeEnabledChanged: ");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }
        });

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an Activity. If play has not
     * been called, originalUrl is empty.
     */
    public void openExternal() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndTypeAndNormalize(Uri.parse(originalUrl), "video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Binds the views that reflect the playback state.
     *
     * @return PlayerView
     */
    public PlayerView bindViews(ProgressBar progressView, TextView infoView, DefaultTimeBar timeBar, TextView positionView, TextView durationView, String contentType, TextView placeholderView, int sourceMode) {
        // After release the player is null, so binding new views builds a fresh player from the
        // stored context.
        if (player == null) {
            initPlayer(context);
        }
        this.progressBar = progressView;
        this.contentType = contentType;
        this.timeBar = timeBar;
        this.infoView = infoView;
        this.positionView = positionView;
        this.durationView = durationView;
        StreamManager.placeholderView = placeholderView;
        // Must be bound before play, since play and buildMediaSource read this mode.
        this.sourceMode = sourceMode;

        return playerView;
    }

    /**
     * Only stops auto play; after release it does nothing.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Each call clears any earlier alternate address and rearms the single retry before parsing
     * the new URL.
     */
    public void play(String url, String originalUrl, String userAgent) {
        this.url = url;
        this.originalUrl = originalUrl;
        licenseUrl = "";
        firstError = true;
        if (sourceMode == 5) {
            // url___headers
            String[] parts = url.split("___");
            this.parts = parts;
            this.url = parts[0];
            requestHeaders = parts[1];
        }
        // In mode 5, this.url is already the first piece, so no separator is found here and
        // licenseUrl stays empty.
        if (this.url.contains("___")) {
            String[] parts = this.url.split("___");
            this.url = parts[0];
            licenseUrl = parts[1];
        }
        Uri uri = Uri.parse(this.url);
        // An empty agent keeps the one from the previous call.
        if (!userAgent.equals("")) {
            this.userAgent = userAgent;
        }
        MediaSource mediaSource = buildMediaSource(uri);
        if (player != null && mediaSource != null) {
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Calling it twice is harmless, because the player is nulled after the first release.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // the bound views and callback belong to the screen that is going away
        progressBar = null;
        infoView = null;
        timeBar = null;
        positionView = null;
        durationView = null;
        placeholderView = null;
        callback = null;
    }

    public void setCallback(EventListener callback) {
        this.callback = callback;
    }
}
