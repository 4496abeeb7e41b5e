/*
 * Tests the access screen, where a typed password is checked against a login file served by the
 * local Backend. A match clears the welcome flag, stores an encrypted points value and starts the
 * channels screen; a mismatch, an empty field or an unreachable backend gives only a toast.
 * openWithPassword drives that flow: it waits for the continue button, types, clicks, then waits
 * for either a toast or a started activity. The drawer test checks that channel and event entries
 * do nothing until the welcome flag is cleared.
 */
package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.utilidades.CryptoHelper;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The access screen, its password check against the backend's login file, and its drawer. */
@RunWith(RobolectricTestRunner.class)
public class ActividadInicioTest {

    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static ActividadInicio openWithPassword(String password) {
        ActividadInicio inicio = Robolectric.buildActivity(ActividadInicio.class).setup().get();
        // The button may not exist right after setup, so the test waits for it before typing.
        Backend.idleUntil(() -> inicio.findViewById(R.id.btn_cont) != null);
        ((EditText) inicio.findViewById(R.id.editTextUrlVacio)).setText(password);
        // After the reset the latest toast is null until this click makes one, so the wait below
        // reacts only to this attempt.
        ShadowToast.reset();
        inicio.findViewById(R.id.btn_cont).performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || Backend.nextStarted(inicio) != null);
        return inicio;
    }

    @Test
    public void rightPasswordOpensTheChannelsScreenForGood() throws Exception {
        ActividadInicio inicio = openWithPassword("kickoff2026");

        assertFalse(new WelcomePrefs(inicio).isFirstTimeWelcome());
        // The points value is stored encrypted and must decrypt to "0" after the first access.
        assertEquals("0", new String(new CryptoHelper().decrypt(new KickoffDatabaseHelper(inicio).getPoints())));
        Intent next = shadowOf(inicio).getNextStartedActivity();
        assertEquals(ActividadCanales.class.getName(), next.getComponent().getClassName());

        ActividadCanales canales = Robolectric.buildActivity(ActividadCanales.class, next).setup().get();
        // With the welcome flag cleared, the channels screen must not send the user back to the
        // access screen.
        assertNotEquals(ActividadInicio.class, Backend.nextStarted(canales));
        assertFalse(canales.isFinishing());
    }

    @Test
    public void accessTabIsAttachedWhenItsTaskEndsAfterTheScreenIsUp() throws Exception {
        // Holding the AsyncTasks lets the activity finish setup before any of them runs, the order
        // a slow device gives.
        java.util.List<Runnable> held = ActividadCanalesTest.backgroundTasksHeld();
        ActividadInicio inicio = Robolectric.buildActivity(ActividadInicio.class).setup().get();
        ActividadCanalesTest.runLate(held);
        // The button only exists once the held task's result reaches the screen that is already
        // up.
        assertTrue(Backend.idleUntil(() -> inicio.findViewById(R.id.btn_cont) != null));
    }

    @Test
    public void wrongOrEmptyPasswordOnlyGivesAToast() {
        for (String password : new String[] {"otra", ""}) {
            ShadowToast.reset();
            ActividadInicio inicio = openWithPassword(password);
            assertEquals("Clave incorrrecta, intentelo nuevamente.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(inicio).getNextStartedActivity());
            // A failed check leaves the welcome flag set.
            assertTrue(new WelcomePrefs(inicio).isFirstTimeWelcome());
        }
        backend.stop(); // offline: the login file cannot be read, so even the right password is refused
        openWithPassword("kickoff2026");
        assertEquals("Clave incorrrecta, intentelo nuevamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensChannelsAndEventsOnlyAfterAccess() {
        ActividadInicio inicio = Robolectric.buildActivity(ActividadInicio.class).setup().get();
        NavigationView nav = inicio.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_canales, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_eventos, 0);
        // While the welcome flag is set, these entries neither start an activity nor finish the
        // screen.
        assertNull(shadowOf(inicio).getNextStartedActivity());
        assertFalse(inicio.isFinishing());
        nav.getMenu().performIdentifierAction(R.id.nav_fb, 0); // the social pages open meanwhile
        Intent page = shadowOf(inicio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.portal.example/fb/", page.getDataString());

        new WelcomePrefs(inicio).setFirstTimeWelcome(false);
        nav.getMenu().performIdentifierAction(R.id.nav_canales, 0);
        // Once access is done, the channels entry starts ActividadCanales and finishes this
        // screen.
        assertEquals(ActividadCanales.class, Backend.nextStarted(inicio));
        assertTrue(inicio.isFinishing());
    }
}
