/*
 * Seeds the app database with one saved list holding two channels, then walks from the list screen
 * to the items screen and on to the player. Each step builds the next activity from the intent the
 * previous one started, and waits with Backend.idleUntil because rows and playback appear only
 * after the main loop has run. The backend is started before each test and stopped after it. The
 * channel URLs point at that backend, so the player can reach READY on live.m3u8.
 */
package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.modelos.ItemListaM3u;
import com.app.kickoff.modelos.Playlist;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A saved M3U list's channels, each played straight from its own URL. */
@RunWith(RobolectricTestRunner.class)
public class ActividadListaItemM3uTest {

    /**
     * Channel URLs are built from this so that the player fetches its stream from the local
     * backend on Backend.PORT.
     */
    private static final String BASE = "http://localhost:" + Backend.PORT;

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Marks the welcome as already seen before any screen is built.
        new WelcomePrefs(app).setFirstTimeWelcome(false);
        KickoffDatabaseHelper db = new KickoffDatabaseHelper(app);
        Playlist list = new Playlist();
        list.setTexto("Mi lista");
        // insertList gives back the new row id; items refer to their list by that id as text.
        String id = String.valueOf(db.insertList(list));
        // The two channels are inserted in this order, and the test expects them at positions 0
        // and 1: "Caído" on a path named no-existe, then "En vivo" on live.m3u8.
        for (String[] channel : new String[][] {{"Caído", "/stream/no-existe.m3u8"}, {"En vivo", "/stream/live.m3u8"}}) {
            ItemListaM3u item = new ItemListaM3u();
            item.setName(channel[0]);
            item.setUrl(BASE + channel[1]);
            item.setIdLista(id);
            db.insertItem(item);
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void opensAListAndPlaysAChannelFromItsUrl() {
        ActividadListaM3u lists = Robolectric.buildActivity(ActividadListaM3u.class).setup().get();
        // Rows are bound later than setup() returns, so the check is polled until position 0 has a
        // view holder.
        assertTrue(Backend.idleUntil(() -> row(lists, 0) != null));
        row(lists, 0).performClick();
        // The tap only records an intent; the next screen is built from it below.
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(lists) == ActividadListaItemM3u.class));

        // Building from the captured intent passes on whatever the list screen put into it.
        ActividadListaItemM3u items = Robolectric.buildActivity(ActividadListaItemM3u.class, shadowOf(lists).getNextStartedActivity()).setup().get();
        assertTrue(Backend.idleUntil(() -> row(items, 1) != null));
        TabLayout tabs = items.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        // The tab text joins the list name with its item count: "Mi lista" with 2 items gives "Mi
        // lista (2)".
        assertEquals("Mi lista (2)", tabs.getTabAt(0).getText().toString());
        assertEquals(2, ((RecyclerView) items.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("Caído", name(row(items, 0)));
        assertEquals("En vivo", name(row(items, 1)));
        assertEquals(View.GONE, row(items, 1).findViewById(R.id.fav_btn).getVisibility());

        // The second row is chosen because its URL is the one the backend serves.
        row(items, 1).performClick();
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(items) == ActividadReproductor.class));

        ActividadReproductor player = Robolectric.buildActivity(ActividadReproductor.class, shadowOf(items).getNextStartedActivity()).setup().get();
        assertEquals("En vivo", ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        PlayerView view = player.findViewById(R.id.mPlayerView);
        // READY can only be reached once the stream has been loaded from the backend.
        assertTrue(Backend.idleUntil(() -> view.getPlayer().getPlaybackState() == Player.STATE_READY));
    }

    /**
     * Returns null instead of throwing while the RecyclerView or the holder at that position is
     * not there yet, so it can be polled inside idleUntil.
     */
    private static View row(android.app.Activity activity, int position) {
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = rows == null ? null : rows.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String name(View row) {
        // Expects a row that is already bound; a null row throws.
        return ((TextView) row.findViewById(R.id.item_name)).getText().toString();
    }
}
