/*
 * Runs the web player on the intent built for channel 5 and drives it by hand: requests go
 * straight to its WebViewClient, console errors to its WebChromeClient, and the 20-second checks
 * to the main looper through idleFor. A request for the backend's live.m3u8 must start
 * ActividadReproductor with that URL and finish the web player. When no stream comes, a failure
 * dialog appears whose buttons retry or exit. A replaced WebViewClient counts as a reload.
 * retryCount is static and reset before each test, so retries do not carry over from one test to
 * the next.
 */
package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The web player opened for the backend's channel 5 (type 21) finds the stream among the
 * page's requests and hands it to the player, or times out with a dialog. Under Robolectric the
 * WebView loads nothing, so the page's requests are fed to its client as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWebPlayerActivityTest {

    private static final String BASE = "http://localhost:" + Backend.PORT;
    private static final String PAGE = BASE + "/web/player.html";
    private static final String STREAM = BASE + "/stream/live.m3u8";

    @Before
    public void setUp() {
        Constantes.setPub("false"); // as the stand-in's configuration sets it
        VideoWebPlayerActivity.retryCount = 0;
    }

    /** The intent ChannelFragment.playChannel builds from the backend's answer for channel 5. */
    private static Intent channel5() {
        Bundle bundle = new Bundle();
        // The URL field holds four parts joined by "___", with the page URL first.
        bundle.putString("VIDEO_URL", PAGE + "___null___localhost___m3u8");
        bundle.putString("VIDEO_NOMBRE", "Deportes Web");
        bundle.putString("VIDEO_UA", "");
        bundle.putInt("VIDEO_TIPO", 21);
        bundle.putInt("VIDEO_DESCARGAR", 0);
        bundle.putString("VIDEO_OFP", "");
        bundle.putString("VIDEO_CAT", "canal");
        bundle.putString("IMAGEN_FONDO", BASE + "/logos/web.png");
        bundle.putString("IMAGEN_PORTADA", BASE + "/logos/web.png");
        return new Intent(RuntimeEnvironment.getApplication(), VideoWebPlayerActivity.class).putExtras(bundle);
    }

    /**
     * Only getUrl carries data; the request is otherwise fixed as a GET outside the main frame,
     * with no redirect, no gesture and no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void streamOfThePageGoesToThePlayer() throws Exception {
        VideoWebPlayerActivity player = Robolectric.buildActivity(VideoWebPlayerActivity.class, channel5()).setup().get();
        WebView webView = player.findViewById(R.id.webView);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Cargando contenido...", ((TextView) player.findViewById(R.id.textoProgressBar)).getText().toString());

        // A tap on the page while it loads leaves the screen up.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.shouldInterceptRequest(webView, request(PAGE));
        // Although it ends in .m3u8, a URL on another host starts nothing; only the request for
        // the backend's stream does.
        client.shouldInterceptRequest(webView, request("http://cdn.example/stream/other.m3u8"));
        assertNull(shadowOf(player).getNextStartedActivity());
        client.shouldInterceptRequest(webView, request(STREAM));

        assertEquals(ActividadReproductor.class, Backend.nextStarted(player));
        // streamUrl is a static field, so reading it after the handoff shows which URL the player
        // was given.
        Field streamUrl = ActividadReproductor.class.getDeclaredField("streamUrl");
        streamUrl.setAccessible(true);
        assertEquals(STREAM, streamUrl.get(null));
        assertTrue(player.isFinishing());
    }

    @Test
    public void noStreamInTimeShowsTheFailureDialog() {
        VideoWebPlayerActivity player = Robolectric.buildActivity(VideoWebPlayerActivity.class, channel5()).setup().get();
        AlertDialog dialog = timeOut();
        assertTrue(dialog.isShowing());
        assertEquals("¡FALLA DE CONEXIÓN!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        WebView webView = player.findViewById(R.id.webView);
        WebViewClient before = shadowOf(webView).getWebViewClient();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Retrying replaces the WebViewClient, which is how a fresh setup and load is seen.
        assertNotSame(before, shadowOf(webView).getWebViewClient()); // the page is set up and loaded again
        assertFalse(player.isFinishing());
        assertTrue(timeOut().isShowing()); // the retry fails too: the dialog comes back

        // A later opening of the web player retries first, then times out too; its "Salir" closes it.
        VideoWebPlayerActivity again = Robolectric.buildActivity(VideoWebPlayerActivity.class, channel5()).setup().get();
        ShadowDialog.reset();
        // After the first 20 seconds no dialog has come yet, because this opening retries before
        // it reports a failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(ShadowDialog.getLatestDialog());
        timeOut().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPageThatKeepsThrowingIsReloadedOnlyWhileRetriesLast() {
        VideoWebPlayerActivity player = Robolectric.buildActivity(VideoWebPlayerActivity.class, channel5()).setup().get();
        WebView webView = player.findViewById(R.id.webView);
        ConsoleMessage error = new ConsoleMessage("Uncaught TypeError: x is null", PAGE, 1, ConsoleMessage.MessageLevel.ERROR);
        int reloads = 0;
        // Six console errors in a row: each one that replaces the client counts as a reload. Only
        // three do, after which errors stop reloading and the timeout is left to show the dialog.
        for (int i = 0; i < 6; i++) {
            WebViewClient before = shadowOf(webView).getWebViewClient();
            shadowOf(webView).getWebChromeClient().onConsoleMessage(error);
            reloads += before == shadowOf(webView).getWebViewClient() ? 0 : 1;
        }
        assertEquals(3, reloads);
        ShadowDialog.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the web player's 20-second checks run out, up to a dialog. */
    private static AlertDialog timeOut() {
        ShadowDialog.reset();
        for (int i = 0; i < 6 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
