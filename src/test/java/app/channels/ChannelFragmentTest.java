package app.channels;

import static com.app.kickoff.actividades.ActividadCanalesTest.loadConfiguration;
import static com.app.kickoff.actividades.ActividadCanalesTest.names;
import static com.app.kickoff.actividades.ActividadCanalesTest.openChannels;
import static com.app.kickoff.actividades.ActividadCanalesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.actividades.ActividadCanales;
import com.app.kickoff.actividades.ActividadCanalesTest;
import com.app.kickoff.actividades.ActividadReproductor;
import com.app.kickoff.actividades.VideoWebPlayerActivity;
import com.app.kickoff.modelos.Constantes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The heart of a channel, and a tap that plays it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        ActividadCanalesTest.backgroundTasksAfterMainWork();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void heartAddsAndRemovesFavourite() throws Exception {
        loadConfiguration();
        ActividadCanales screen = openChannels();
        // Tab 0 is the favourites page, and its empty-state text shows before any heart is
        // pressed.
        TextView empty = page(screen, 0).findViewById(R.id.textofav);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Pressed from tab 1, where the full channel list is.
        heart(tab(screen, 1), "Noticias 24").performClick();
        // The condition holds at once, so this idles the main looper a single time, letting the
        // click's posted work finish before the checks.
        Backend.idleUntil(() -> true);
        assertEquals("Canal Noticias 24 agregado a favoritos", ShadowToast.getTextOfLatestToast());
        // The channel is stored under id 3 in favoritos; GO Player is listed in the favourites tab
        // even with no favourites, so the expected list starts with it.
        assertEquals(1, favourites(3));
        assertEquals(List.of("GO Player", "Noticias 24"), names(tab(screen, 0)));
        assertEquals(View.GONE, page(screen, 0).findViewById(R.id.textofav).getVisibility());

        // Second press, from the favourites tab.
        heart(tab(screen, 0), "Noticias 24").performClick();
        Backend.idleUntil(() -> true);
        assertEquals("Canal Noticias 24 eliminado de favoritos", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favourites(3));
        assertEquals(List.of("GO Player"), names(tab(screen, 0)));
        assertEquals(View.VISIBLE, page(screen, 0).findViewById(R.id.textofav).getVisibility());

        // Kept in the database across a new load.
        heart(tab(screen, 1), "Cine Clásico").performClick();
        Backend.idleUntil(() -> true);
        // A second screen instance reads favourites back from the database, so these checks prove
        // persistence rather than in-memory state.
        ActividadCanales again = openChannels();
        assertEquals(List.of("GO Player", "Cine Clásico"), names(tab(again, 0)));
        // The heart's tag holds the drawable id, which is how the test tells a filled heart from
        // an empty one.
        assertEquals(R.drawable.ic_liked, heart(tab(again, 1), "Cine Clásico").getTag());
    }

    @Test
    public void tapFetchesDecryptsAndOpensPlayer() throws Exception {
        String base = "http://localhost:" + Backend.PORT;
        ActividadCanalesTest.editChannel(backend, 4, base + "/stream/live.m3u8", base + "/stream/live.m3u8?cast", base + "/licencia___KickoffDRM");
        loadConfiguration();
        ActividadCanales screen = openChannels();

        row(tab(screen, 1), "Cine Clásico").performClick();
        // The channel is fetched before the player starts, so the test waits on the started
        // activity instead of a fixed delay.
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(screen) == ActividadReproductor.class));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActividadReproductor.class.getName(), play.getComponent().getClassName());
        ActividadReproductor player = Robolectric.buildActivity(ActividadReproductor.class, play).setup().get();
        assertEquals("Cine Clásico", ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
        // After the tap, Constantes holds the channel's DRM string exactly as edited.
        assertEquals(base + "/licencia___KickoffDRM", Constantes.getDRM());
        player.findViewById(R.id.cast).performClick();
        // The cast button starts an activity whose data is the channel's cast URL.
        assertEquals(base + "/stream/live.m3u8?cast", shadowOf(player).getNextStartedActivity().getData().toString());
        player.findViewById(R.id.btn_atras).performClick();

        // Type 21 opens the web player with the decrypted page.
        row(tab(screen, 1), "Deportes Web").performClick();
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(screen) == VideoWebPlayerActivity.class));
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoWebPlayerActivity.class.getName(), web.getComponent().getClassName());
        // The web player gets one string of four fields separated by three underscores, the second
        // here being the text null.
        assertEquals(base + "/web/player.html___null___localhost___m3u8", web.getStringExtra("VIDEO_URL"));
        assertEquals(21, web.getIntExtra("VIDEO_TIPO", 0));

        row(tab(screen, 0), "GO Player").performClick();
        // GO Player starts a view intent at once, with no fetch, so the intent is read right after
        // the click without waiting.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://media.example/apk/", page.getDataString());

        // A refused request closes the progress dialog.
        backend.stop();
        ShadowToast.reset();
        // With the server stopped the request is refused; the wait ends on the error toast, and
        // the progress dialog must be closed by then.
        row(tab(screen, 1), "Cine Clásico").performClick();
        assertTrue(Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View page(ActividadCanales screen, int position) {
        // Each tab's RecyclerView sits directly in the page view that also holds the empty-state
        // text.
        return (View) tab(screen, position).getParent();
    }

    private static View heart(RecyclerView list, String name) {
        return row(list, name).findViewById(R.id.fav_btn);
    }

    private static View row(RecyclerView list, String name) {
        // names is called first and its result discarded; the search then covers only the rows
        // attached as child views.
        names(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int favourites(int id) {
        // Opens the app's database file read-only, apart from the app's own helper, and closes it
        // after the single count.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("WXTVSport.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM favoritos WHERE id=?", new String[] {String.valueOf(id)})) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }
}
