/*
 * Tests the events list screen, fed by eventos.txt in the local Backend's data: reaching it from
 * the channels screen, how started and upcoming events render, what a tap on each does, the
 * empty-list text, and the path with ads on. Each test starts its own Backend and loads the
 * configuration before building activities. The list fills asynchronously, so each check waits
 * through Backend.idleUntil. text() reads a row's TextView by id.
 */
package com.app.kickoff.actividades;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The events list, its rows, and what a tap on an event does. */
@RunWith(RobolectricTestRunner.class)
public class ActividadListaEventoTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsButtonListsEventsAndAStartedOneOpensThePlayer() throws Exception {
        Backend.loadConfiguration();
        // Cleared so the channels screen stays up instead of sending the user to the access
        // screen.
        new WelcomePrefs(RuntimeEnvironment.getApplication()).setFirstTimeWelcome(false);
        ActividadCanales channels = Robolectric.buildActivity(ActividadCanales.class).setup().get();
        View eventsButton = channels.findViewById(R.id.fab_eventos);
        // The events button is shown only after the channels screen finishes loading.
        assertTrue(Backend.idleUntil(() -> eventsButton.getVisibility() == View.VISIBLE));
        eventsButton.performClick();
        Intent open = shadowOf(channels).getNextStartedActivity();
        assertEquals(ActividadListaEvento.class.getName(), open.getComponent().getClassName());

        ActividadListaEvento list = Robolectric.buildActivity(ActividadListaEvento.class, open).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvEventos);
        // More than two rows must be laid out so that row index 2 exists below.
        assertTrue(Backend.idleUntil(() -> rows.getChildCount() > 2));
        // The adapter holds all four events of the data file, whatever number of rows is laid out.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.noeventos).getVisibility());

        // eventos.txt: event 1 started 30 minutes ago, event 3 starts in 3 hours
        View started = rows.getChildAt(0);
        assertEquals("Liga Local - Jornada 12", text(started, R.id.nom_liga));
        assertEquals("Atlético Norte", text(started, R.id.nom_equ_local));
        assertEquals("Deportivo Sur", text(started, R.id.nom_equ_visitante));
        // A started event shows the live badge and hides its time; an upcoming one does the
        // reverse, with its time text filled.
        assertEquals(View.VISIBLE, started.findViewById(R.id.img_envivo).getVisibility());
        assertEquals(View.GONE, started.findViewById(R.id.txt_hora).getVisibility());
        View notStarted = rows.getChildAt(2);
        assertEquals(View.GONE, notStarted.findViewById(R.id.img_envivo).getVisibility());
        assertEquals(View.VISIBLE, notStarted.findViewById(R.id.txt_hora).getVisibility());
        assertFalse(text(notStarted, R.id.txt_hora).isEmpty());

        notStarted.performClick();
        // Tapping an upcoming event only shows a toast and starts nothing.
        assertEquals("Esta transmisión aun no comienza", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.nextStarted(list));

        started.performClick();
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(list) == ActividadEvento.class));
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals("http://localhost:8765/web/evento.html", player.getStringExtra("URLWEB"));
        // OPCIONES packs option ids and their labels as two comma lists joined by three
        // underscores; ids 1,2 go with HD,SD, the rows the player's options dialog shows.
        assertEquals("1,2___HD,SD", player.getStringExtra("OPCIONES"));
    }

    @Test
    public void noEventsShowsTheText() throws Exception {
        // A data file holding only a comment line gives an empty list.
        Files.write(new File(backend.data, "eventos.txt").toPath(), "# no events\n".getBytes("UTF-8"));
        Backend.loadConfiguration();
        ActividadListaEvento list = Robolectric.buildActivity(ActividadListaEvento.class).setup().get();
        TextView noEvents = list.findViewById(R.id.noeventos);
        assertTrue(Backend.idleUntil(() -> noEvents.getVisibility() == View.VISIBLE));
        assertEquals("No hay eventos disponibles en este momento.", noEvents.getText().toString());
    }

    @Test
    public void withAdsThePromptAndTheUnfilledAdsStillLeadToThePlayer() throws Exception {
        backend.setConfig("pub", "true");
        Backend.loadConfiguration();
        ActividadListaEvento list = Robolectric.buildActivity(ActividadListaEvento.class).setup().get();
        // With ads on, a dialog shows as the list opens, and its positive button is pressed before
        // any row is tapped.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView rows = list.findViewById(R.id.rvEventos);
        // Waits both for the rows and for the prompt to close.
        assertTrue(Backend.idleUntil(() -> rows.getChildCount() > 1 && !prompt.isShowing()));

        // the rewarded video and the interstitial are not filled: the event opens all the same
        rows.getChildAt(1).performClick();
        assertTrue(Backend.idleUntil(() -> Backend.nextStarted(list) == ActividadEvento.class));
    }
}
