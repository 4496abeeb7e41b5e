/*
 * Covers the saved M3U lists screen: adding a list from a URL on the local backend, rejecting bad
 * input, and deleting a list after confirmation. Each test builds the screen with open(), which
 * stores it in the activity field that the row helpers read. add() drives the add dialog without
 * waiting, so callers poll with Backend.idleUntil for the toast, row count or closed dialog that
 * follows. Database checks go through a fresh KickoffDatabaseHelper each time.
 */
package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.ItemListaM3u;
import com.app.kickoff.modelos.Playlist;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The saved M3U lists; adding one from the backend stand-in; deleting one. */
@RunWith(RobolectricTestRunner.class)
public class ActividadListaM3uTest {

    private static final String BASE = "http://localhost:" + Backend.PORT;

    private Backend backend;
    /**
     * Set by open(); rows(), rowCount(), row() and add() all need open() to have run first.
     */
    private ActividadListaM3u activity;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        new WelcomePrefs(app).setFirstTimeWelcome(false);
        // Storage permissions are granted up front so that the screen finds them already held.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void addsAListFromTheBackend() {
        open();
        // No list is seeded in this test, so the screen starts empty.
        assertEquals(0, rowCount());

        add("Deportes", BASE + "/listas/sample.m3u");

        assertTrue(Backend.idleUntil(() -> rowCount() == 1));
        assertEquals("Deportes", rowName(0));
        // getPlaylists returns the lists as Canal objects, with the list name in getNombre.
        List<Canal> lists = db().getPlaylists();
        assertEquals(1, lists.size());
        assertEquals("Deportes", lists.get(0).getNombre());
        List<Canal> items = db().getChannelsForList(String.valueOf(lists.get(0).getId()));
        // sample.m3u yields three channels, kept in file order; the third one points at the
        // backend's live.m3u8.
        assertEquals(3, items.size());
        assertEquals("Kick-Off Deportes", items.get(0).getNombre());
        assertEquals("Cine Clásico", items.get(2).getNombre());
        assertEquals(BASE + "/stream/live.m3u8", items.get(2).getUrl());
    }

    @Test
    public void addingWithAnEmptyFieldAnUnreadableUrlOrNoChannelStoresNothing() throws Exception {
        // Writes a list that has only the header line into the backend's data folder, so
        // /listas/vacia.m3u serves a list with no channels.
        Files.write(new File(backend.data, "listas/vacia.m3u").toPath(), "#EXTM3U\n".getBytes("UTF-8"));
        open();

        // Blank name: a toast, and the latest dialog is still an AlertDialog.
        add("", BASE + "/listas/sample.m3u");
        assertTrue(Backend.idleUntil(() -> "Ingresa todos los datos correctamente".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // A path the backend does not have gives "Error IO", and the dialog closes.
        add("Rota", BASE + "/listas/no-existe.m3u");
        assertTrue(Backend.idleUntil(() -> "Error IO".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // A URL with no scheme gives "Error en la URL".
        add("Mal escrita", "localhost/listas/sample.m3u");
        assertTrue(Backend.idleUntil(() -> "Error en la URL".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // A header-only list shows no toast that is checked here; only the dialog closing is
        // awaited.
        add("Vacia", BASE + "/listas/vacia.m3u");
        assertTrue(Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // None of the four attempts leaves a stored list or a row.
        assertEquals(0, db().getPlaylists().size());
        assertEquals(0, rowCount());
    }

    @Test
    public void deleteAsksThenRemovesTheListAndItsItems() {
        // More lists than the screen shows, so the deleted row is not the view at its position.
        int kept = seed("Lista 0", "Uno");
        for (int i = 1; i < 11; i++) {
            seed("Lista " + i, null);
        }
        int deleted = seed("Lista 11", "Dos");
        open();
        assertTrue(Backend.idleUntil(() -> rowCount() == 12));
        // Position 11 is off screen; findViewHolderForAdapterPosition returns null for it until it
        // has been scrolled into view.
        rows().scrollToPosition(11);
        assertTrue(Backend.idleUntil(() -> rows().findViewHolderForAdapterPosition(11) != null));

        row(11).findViewById(R.id.btn_elim_lista).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Está seguro que desea eliminar la lista?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Opening the confirmation alone deletes nothing.
        assertEquals(12, db().getPlaylists().size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(Backend.idleUntil(() -> rowCount() == 11));
        assertEquals("Lista eliminada correctamente", ShadowToast.getTextOfLatestToast());
        // With the last list gone, position 10 still shows "Lista 10", so the row removed was the
        // one tapped and not the view at that screen position.
        assertEquals("Lista 10", rowName(10));
        List<Canal> lists = db().getPlaylists();
        assertEquals(11, lists.size());
        assertEquals("Lista 10", lists.get(10).getNombre());
        // The deleted list's channel "Dos" is gone, while the kept list's single channel "Uno"
        // remains.
        assertEquals(0, db().getChannelsForList(String.valueOf(deleted)).size());
        assertEquals(1, db().getChannelsForList(String.valueOf(kept)).size());
    }

    /** Stores a list, with one channel if one is named, as the app does, and gives its id. */
    private int seed(String name, String channel) {
        Playlist list = new Playlist();
        list.setTexto(name);
        // The long row id is narrowed to int for the callers.
        int id = (int) db().insertList(list);
        if (channel != null) {
            ItemListaM3u item = new ItemListaM3u();
            item.setName(channel);
            item.setUrl(BASE + "/stream/live.m3u8");
            item.setIdLista(String.valueOf(id));
            db().insertItem(item);
        }
        return id;
    }

    private KickoffDatabaseHelper db() {
        // A new helper on each call, so every check reads what is stored now.
        return new KickoffDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private void open() {
        activity = Robolectric.buildActivity(ActividadListaM3u.class).setup().get();
        // Polled until the RecyclerView and its adapter exist; rowCount() would throw before that.
        assertTrue(Backend.idleUntil(() -> rows() != null && rows().getAdapter() != null));
    }

    private RecyclerView rows() {
        return activity.findViewById(R.id.recyclerview);
    }

    private int rowCount() {
        return rows().getAdapter().getItemCount();
    }

    private View row(int position) {
        // Unlike a null-safe lookup, this throws if the position has no bound holder, so callers
        // scroll or wait first.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.item_name)).getText().toString();
    }

    /**
     * Opens the add dialog, fills in both fields and presses the positive button. It does not wait
     * for the result.
     */
    private void add(String name, String url) {
        activity.findViewById(R.id.btn_add_lista).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nombre_lista)).setText(name);
        ((EditText) dialog.findViewById(R.id.link_lista)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
