/*
 * Drives the player screen through helpers shared with ActividadCanalesTest: load the
 * configuration, open the channels screen, tap a channel in tab 1, then build ActividadReproductor
 * from the intent that was started and wait for READY. One test covers switching channel,
 * resizing, locking, casting and leaving, and checks afterwards that the StreamManager singleton
 * holds no Activity. The other two edit the backend's channel data so a stream fails, and check
 * the alternate URL, the count of five retries and the failure dialog. The static StreamManager
 * instance is cleared before each test.
 */
package com.app.kickoff.actividades;

import static com.app.kickoff.actividades.ActividadCanalesTest.dialogShowing;
import static com.app.kickoff.actividades.ActividadCanalesTest.loadConfiguration;
import static com.app.kickoff.actividades.ActividadCanalesTest.names;
import static com.app.kickoff.actividades.ActividadCanalesTest.openChannels;
import static com.app.kickoff.actividades.ActividadCanalesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.utilidades.StreamManager;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The player screen with StreamManager and the ExoPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActividadReproductorTest {

    private static final String BASE = "http://localhost:" + Backend.PORT;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ActividadCanalesTest.backgroundTasksAfterMainWork();
        // As in a new process: no StreamManager yet (another screen's player may be left over).
        java.lang.reflect.Field instance = StreamManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // For a static field the target is null; the second null is the value written.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void playsSwitchesResizesLocksCastsAndGoesBack() throws Exception {
        loadConfiguration();
        ActividadCanales screen = openChannels();
        ActividadReproductor player = play(screen, "Kick-Off Deportes");
        assertReady(player);

        // Change channel: the dialog lists the channels; a tap plays the chosen one.
        player.findViewById(R.id.lista_canales).performClick();
        Dialog change = latestShown();
        RecyclerView list = change.findViewById(R.id.recycler_cambia_canal);
        List<String> listed = names(list);
        // The change dialog lists as many channels as the backend holds.
        assertEquals(ActividadCanalesTest.channelCount(backend), listed.size());
        // getChildAt assumes that every listed row is laid out, as a child in the same order as
        // the names.
        list.getChildAt(listed.indexOf("Noticias 24")).performClick();
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(player) == ActividadReproductor.class));
        ActividadReproductor switched = Robolectric.buildActivity(ActividadReproductor.class, shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals("Noticias 24", ((TextView) switched.findViewById(R.id.txt_title)).getText().toString());
        assertReady(switched);

        // No assertion follows: five taps only run the resize handler repeatedly.
        for (int i = 0; i < 5; i++) {
            switched.findViewById(R.id.exo_resize_icon).performClick();
        }
        // Locking hides the bottom bar and the back button; a second tap shows the bar again.
        switched.findViewById(R.id.c_lock).performClick();
        assertEquals(View.INVISIBLE, switched.findViewById(R.id.barra_inf).getVisibility());
        assertEquals(View.INVISIBLE, switched.findViewById(R.id.btn_atras).getVisibility());
        switched.findViewById(R.id.c_lock).performClick();
        assertEquals(View.VISIBLE, switched.findViewById(R.id.barra_inf).getVisibility());

        // Cast: the stream opens in another app.
        switched.findViewById(R.id.cast).performClick();
        Intent external = shadowOf(switched).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(BASE + "/stream/live.m3u8", external.getDataString());
        assertEquals("video/*", external.getType());

        switched.findViewById(R.id.btn_atras).performClick();
        assertTrue(switched.isFinishing());
        // Left, the screens are no longer held by the shared StreamManager.
        Object manager = field("instance").get(null);
        for (java.lang.reflect.Field f : StreamManager.class.getDeclaredFields()) {
            Object held = field(f.getName()).get(manager);
            assertFalse(f.getName(), (held instanceof View ? ((View) held).getContext() : held) instanceof android.app.Activity);
        }
    }

    @Test
    public void failingStreamTriesAlternateThenRetriesThenShowsDialog() throws Exception {
        // Channel 2 gets two URLs joined by "___", the first missing and the second live; channel
        // 3 only a missing one.
        ActividadCanalesTest.editChannel(backend, 2, BASE + "/stream/missing.m3u8___" + BASE + "/stream/live.m3u8", BASE + "/stream/live.m3u8", "");
        ActividadCanalesTest.editChannel(backend, 3, BASE + "/stream/missing.m3u8", BASE + "/stream/live.m3u8", "");
        loadConfiguration();
        ActividadCanales screen = openChannels();

        // The alternate URL after "___" plays when the first does not answer.
        ActividadReproductor alternate = play(screen, "Kick-Off Fútbol");
        assertReady(alternate);
        // dialogShowing returns null when no dialog with that title is shown.
        assertEquals(null, dialogShowing("\u00a1FALLA DE CONEXI\u00d3N!"));
        alternate.findViewById(R.id.btn_atras).performClick();

        // No alternate: the activity retries, then shows the connection-failure dialog.
        ActividadReproductor failing = play(screen, "Noticias 24");
        assertTrue(Backend.idleUntil(() -> dialogShowing("\u00a1FALLA DE CONEXI\u00d3N!") != null));
        // retryCount is static, so it can be read after the activity has given up.
        assertEquals(5, ActividadReproductor.retryCount);
        assertEquals("Reintentando...", ((TextView) failing.findViewById(R.id.textoProgressBar)).getText().toString());
        ((AlertDialog) dialogShowing("\u00a1FALLA DE CONEXI\u00d3N!")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Backend.idleUntil(failing::isFinishing));
    }

    @Test
    public void failingTypeFiveStreamWithHeadersRetriesThenShowsDialog() throws Exception {
        // Type 5: url___headers (name,value pairs); such a stream has no alternate URL.
        ActividadCanalesTest.editChannel(backend, 3, BASE + "/stream/missing.m3u8___Referer," + BASE, BASE + "/stream/live.m3u8", "");
        java.nio.file.Path channels = new java.io.File(backend.data, "canales.txt").toPath();
        // (?m) lets ^ match at each line start. On the first line starting "3|", group 1 keeps the
        // id and the next six fields, and the following "1|" becomes "5|", so the eighth field,
        // counting the id, goes from 1 to 5.
        java.nio.file.Files.write(channels, new String(java.nio.file.Files.readAllBytes(channels), "UTF-8")
                .replaceFirst("(?m)^(3\\|(?:[^|]*\\|){6})1\\|", "$15|").getBytes("UTF-8"));
        // Loaded after the files are edited, so the app sees the changed channels.
        loadConfiguration();
        play(openChannels(), "Noticias 24");
        assertTrue(Backend.idleUntil(() -> dialogShowing("\u00a1FALLA DE CONEXI\u00d3N!") != null));
        assertEquals(5, ActividadReproductor.retryCount);
    }

    /**
     * Makes a private StreamManager field readable; the callers pass null as the target for static
     * fields.
     */
    private static java.lang.reflect.Field field(String name) throws Exception {
        java.lang.reflect.Field f = StreamManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static ActividadReproductor play(ActividadCanales screen, String name) {
        // Tab 1 is used as the one listing every channel, and rows are found by their name's
        // index.
        RecyclerView all = tab(screen, 1);
        List<String> listed = names(all);
        all.getChildAt(listed.indexOf(name)).performClick();
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(screen) == ActividadReproductor.class));
        return Robolectric.buildActivity(ActividadReproductor.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static void assertReady(ActividadReproductor player) {
        PlayerView view = player.findViewById(R.id.mPlayerView);
        assertTrue(Backend.idleUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY));
        // Once the player is READY, the buffering indicator must be invisible.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.exo_buffering).getVisibility());
    }

    private static Dialog latestShown() {
        Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }
}
