// Stand-in for ExoPlayer 2's SimpleExoPlayer: renders nothing; prepare(MediaSource) opens the source's URI
// on a worker thread and reports STATE_BUFFERING, then STATE_READY or a source error, on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    // Counts prepare and release calls; an answer that belongs to an earlier one is dropped.
    private volatile int generation;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Only stores the flag, whereas ExoPlayer also reports the change to listeners through
        // onPlayerStateChanged.
        this.playWhenReady = playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Reports STATE_READY once the source's first bytes are read, where ExoPlayer buffers and
     * renders; it never reaches STATE_ENDED, and any failure to open, even a RuntimeException,
     * arrives as a source error.
     */
    public void prepare(final MediaSource mediaSource) {
        final int token = ++generation;
        playbackState = STATE_BUFFERING;
        mainHandler.post(() -> {
            if (token == generation) {
                for (Player.EventListener listener : listeners) {
                    listener.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
                }
            }
        });
        new Thread(() -> {
            IOException failure = null;
            try {
                open(mediaSource);
            } catch (IOException e) {
                failure = e;
            } catch (RuntimeException e) {
                failure = new IOException(e);
            }
            final IOException error = failure;
            mainHandler.post(() -> {
                if (token != generation) {
                    return;
                }
                if (error == null) {
                    playbackState = STATE_READY;
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerStateChanged(playWhenReady, STATE_READY);
                    }
                } else {
                    playbackState = STATE_IDLE;
                    ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(exception);
                    }
                }
            });
        }, "ExoPlayer:Loader").start();
    }

    public void release() {
        generation++;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    // Opens the source's URI and reads its first bytes: http(s) through the source's data source
    // factory (its user agent and request properties), file and content URIs directly.
    private void open(MediaSource source) throws IOException {
        // Opens only the first child and unwraps nested concatenations, where ExoPlayer plays each
        // child in turn; an empty concatenation gives an IOException.
        while (source instanceof ConcatenatingMediaSource) {
            ConcatenatingMediaSource sources = (ConcatenatingMediaSource) source;
            source = sources.getSize() > 0 ? sources.getMediaSource(0) : null;
        }
        if (!(source instanceof BaseMediaSource)) {
            throw new IOException("No media source to open");
        }
        BaseMediaSource media = (BaseMediaSource) source;
        Uri uri = media.getUri();
        String scheme = uri.getScheme();
        byte[] buffer = new byte[1024];
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            DataSource dataSource = media.getDataSourceFactory().createDataSource();
            try {
                dataSource.open(new DataSpec(uri));
                dataSource.read(buffer, 0, buffer.length);
            } finally {
                dataSource.close();
            }
            return;
        }
        InputStream in;
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            if (uri.getPath() == null || uri.getPath().isEmpty()) {
                throw new FileNotFoundException("No path in " + uri);
            }
            in = new FileInputStream(uri.getPath());
        } else if ("content".equalsIgnoreCase(scheme) || "android.resource".equalsIgnoreCase(scheme)) {
            in = context.getContentResolver().openInputStream(uri);
        } else {
            throw new IOException("Unsupported scheme: " + uri);
        }
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            in.read(buffer);
        } finally {
            in.close();
        }
    }
}
