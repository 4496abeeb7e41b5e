/*
 * Exercises the event player activity under Robolectric, with media served by a locally started
 * Backend. Most tests reach the player as a user would: load the configuration, open the events
 * list, tap the first row, then build ActividadEvento from the intent the list started; one test
 * builds the intent with createIntent instead. The controller field keeps that activity so the
 * @After step can pause, stop and destroy it before the backend stops. ready() is the shared wait
 * condition for playback.
 */
package com.app.kickoff.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event player opened from a started event of the list. */
@RunWith(RobolectricTestRunner.class)
public class ActividadEventoTest {

    private Backend backend;
    /**
     * Null until a test builds the player; stop() tears the activity down only when it is set.
     */
    private ActivityController<ActividadEvento> controller;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        if (controller != null) {
            // The activity is taken down before backend.stop(), while the backend still answers.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    /** Loads the configuration, opens the events list and taps its first event (started, channel 1). */
    private ActividadEvento openStartedEvent() throws Exception {
        Backend.loadConfiguration();
        ActividadListaEvento list = Robolectric.buildActivity(ActividadListaEvento.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvEventos);
        // Rows appear only after the events are fetched, so this waits for the first bound row.
        assertTrue(Backend.idleUntil(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).performClick();
        // The tap does not start the player at once, so the test waits until the list's next
        // started activity is ActividadEvento.
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(list) == ActividadEvento.class));
        // Building from the intent the list started carries over every extra it set, as in the
        // real hand-off.
        controller = Robolectric.buildActivity(ActividadEvento.class, shadowOf(list).getNextStartedActivity()).setup();
        return controller.get();
    }

    private static boolean ready(ActividadEvento event) {
        Player player = ((PlayerView) event.findViewById(R.id.video_view)).getPlayer();
        // Ready means the player reports STATE_READY and the buffering view is INVISIBLE, not
        // merely not VISIBLE.
        return player.getPlaybackState() == Player.STATE_READY
                && event.findViewById(R.id.exo_buffering).getVisibility() == View.INVISIBLE;
    }

    /** The options dialog: picks the given row and presses "Reproducir". */
    private static void playOption(ActividadEvento event, int option) {
        event.findViewById(R.id.c_opt).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must list exactly two rows, HD then SD, the same labels as the OPCIONES extra
        // the list sends.
        assertEquals(2, options.getListView().getCount());
        assertEquals("HD", options.getListView().getItemAtPosition(0));
        assertEquals("SD", options.getListView().getItemAtPosition(1));
        // The row is checked before the positive button is pressed, which selects the row the
        // button acts on.
        options.getListView().setItemChecked(option, true);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheEventWithItsPageOptionsFullscreenAndLock() throws Exception {
        ActividadEvento event = openStartedEvent();
        assertTrue(Backend.idleUntil(() -> ready(event)));
        TextView title = event.findViewById(R.id.txt_title);
        // Before any choice the title is the channel name; after an option is chosen it shows that
        // option's label.
        assertEquals("Kick-Off Deportes", title.getText().toString());
        assertEquals("http://localhost:8765/web/evento.html", shadowOf((WebView) event.findViewById(R.id.wvEvento)).getLastLoadedUrl());

        playOption(event, 1);
        assertEquals("SD", title.getText().toString());
        assertTrue(Backend.idleUntil(() -> ready(event)));

        View player = event.findViewById(R.id.video_view);
        View frame = event.findViewById(R.id.main_media_frame);
        View fullscreen = event.findViewById(R.id.exo_fullscreen_icon);
        fullscreen.performClick();
        // Fullscreen moves the PlayerView out of the main frame into a dialog; a second tap puts
        // it back into the same frame.
        assertNotSame(frame, player.getParent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fullscreen.performClick();
        assertSame(frame, player.getParent());
        // the PlayerView stand-in keeps no resize mode: the resize tap only has to run
        event.findViewById(R.id.exo_resize_icon).performClick();

        // onCreate hides the lock button (GONE); its handler is the one tapped here
        View lock = event.findViewById(R.id.c_lock);
        lock.performClick();
        // Locking hides the bottom bar and the title as INVISIBLE, so the layout keeps their
        // space; a second tap shows both again.
        assertEquals(View.INVISIBLE, event.findViewById(R.id.barra_inf).getVisibility());
        assertEquals(View.INVISIBLE, title.getVisibility());
        lock.performClick();
        assertEquals(View.VISIBLE, event.findViewById(R.id.barra_inf).getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void aChannelContentTypeBuiltAtRunTimeShowsTheTimeBar() throws Exception {
        Backend.loadConfiguration();
        // new String gives a separate String object, so the screen's content-type check must
        // compare by value, not by identity; a literal would pass either way.
        Intent intent = ActividadEvento.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), "http://localhost:8765/stream/live.m3u8",
                "", "", "Kick-Off Deportes", "", new String("canal"), 1).putExtra("URLWEB", "http://localhost:8765/web/evento.html");
        controller = Robolectric.buildActivity(ActividadEvento.class, intent).setup();
        ActividadEvento event = controller.get();
        assertTrue(Backend.idleUntil(() -> ready(event)));
        // For this channel the progress bar with the timeline is VISIBLE once playback is ready.
        assertEquals(View.VISIBLE, event.findViewById(R.id.exo_progress).getVisibility());
    }

    @Test
    public void aStreamThatStopsAnsweringEndsInTheConnectionFailureDialog() throws Exception {
        ActividadEvento event = openStartedEvent();
        assertTrue(Backend.idleUntil(() -> ready(event)));
        // Deleting the playlist from the backend's data makes the next load fail, and choosing an
        // option again triggers that load.
        Files.delete(new File(backend.data, "stream/live.m3u8").toPath());

        playOption(event, 1);
        // Waits for the AlertDialog whose positive button reads Reintentar, since the options
        // dialog can be the latest one before it.
        assertTrue(Backend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Reintentar")));
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        assertTrue(((TextView) failure.findViewById(android.R.id.message)).getText().toString().startsWith("Por favor inténtalo nuevamente"));
        // The progress text switches to the retrying label alongside the dialog.
        assertEquals("Reintentando...", ((TextView) event.findViewById(R.id.textoProgressBar)).getText().toString());
    }

    @Test
    public void aWebChannelWithARefererLoadsItsPageWithThatReferer() throws Exception {
        // channel 1 becomes a web channel (tipo 4): page___referer___host___extension
        File channels = new File(backend.data, "canales.txt");
        // The pattern takes the line of channel 1, keeps its first seven fields as group 1, needs
        // the eighth to be 1, and replaces the eighth and ninth fields; $14 means group 1 followed
        // by a literal 4, because group 14 does not exist, and \\$ writes ${base} literally.
        String text = new String(Files.readAllBytes(channels.toPath()), "UTF-8").replaceFirst(
                "(?m)^(1\\|(?:[^|]*\\|){6})1\\|[^|]*\\|",
                "$14|\\${base}/web/player.html___http://localhost:8765/web/evento.html___localhost___m3u8|");
        Files.write(channels.toPath(), text.getBytes("UTF-8"));

        ActividadEvento event = openStartedEvent();
        WebView page = event.findViewById(R.id.webView);
        // The page part of the new url is loaded, and its referer part is sent as the Referer
        // header.
        assertEquals("http://localhost:8765/web/player.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "http://localhost:8765/web/evento.html"),
                shadowOf(page).getLastAdditionalHttpHeaders());

        // A tap on the page while it loads leaves the screen up.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!event.isFinishing());
    }
}
