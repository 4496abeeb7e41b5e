/*
 * Opens the FAQ, privacy and contact screens from the access screen's drawer menu and settings
 * from its toolbar button, and checks each one's content: a URL loaded in a WebView, a text start,
 * a page fetched for real, and a toolbar title with a fragment. open() takes the intent the access
 * screen started and builds the screen from it. goUp() clicks the up arrow and requires the screen
 * to finish, so each screen is closed before the next one is opened.
 */
package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * FAQ, privacy and contact open from the drawer of the access screen, settings from its
 * toolbar button; each shows its content and goes back with the up arrow.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void eachScreenOpensShowsItsContentAndGoesBack() throws Exception {
        // The backend runs only inside this test, and finally stops it even when an assertion
        // fails.
        Backend backend = Backend.start();
        try {
            ActividadInicio inicio = Robolectric.buildActivity(ActividadInicio.class).setup().get();
            NavigationView nav = inicio.findViewById(R.id.nav_view);

            // Runs the menu item's action as if it had been chosen from the drawer.
            nav.getMenu().performIdentifierAction(R.id.nav_preguntas, 0);
            ActividadPreguntas faq = open(inicio, ActividadPreguntas.class);
            assertEquals("https://portal.example/preguntas-frecuentes/",
                    shadowOf((WebView) faq.findViewById(R.id.contacto_web)).getLastLoadedUrl());
            goUp(faq);

            nav.getMenu().performIdentifierAction(R.id.nav_privacidad, 0);
            ActividadPrivacidad privacy = open(inicio, ActividadPrivacidad.class);
            assertTrue(((TextView) privacy.findViewById(R.id.info_web)).getText().toString().startsWith("Politica de Privacidad"));
            goUp(privacy);

            nav.getMenu().performIdentifierAction(R.id.nav_contacto, 0);
            ActividadContacto contact = open(inicio, ActividadContacto.class);
            String page = shadowOf((WebView) contact.findViewById(R.id.contacto_web)).getLastLoadedUrl();
            // The contact page URL is opened for real; the "\\A" delimiter makes the Scanner read
            // the whole body as one token.
            try (InputStream in = new URL(page).openStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>Contacto</h1>"));
            }
            goUp(contact);

            // Runs pending main-loop work left from the closed screens before the settings button
            // is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            inicio.findViewById(R.id.configuracion).performClick();
            ActividadConfiguracion settings = open(inicio, ActividadConfiguracion.class);
            assertEquals("Configuración", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle());
            // The settings content is a fragment placed in contenedor_configuracion through the
            // platform FragmentManager.
            assertNotNull(settings.getFragmentManager().findFragmentById(R.id.contenedor_configuracion));
            goUp(settings);
        } finally {
            backend.stop();
        }
    }

    /**
     * Checks that the last started intent targets the expected class, then builds that screen from
     * the same intent so that its extras reach it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Clicks the toolbar's up arrow and checks that the screen closes. */
    private static void goUp(Activity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The up arrow is the ImageButton whose content description equals the toolbar's
            // navigation description; this throws if that description is null.
            if (child instanceof ImageButton && toolbar.getNavigationContentDescription().equals(child.getContentDescription())) {
                child.performClick();
            }
        }
        // Idling the main loop lets the click's work run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
