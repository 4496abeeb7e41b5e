package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.kickoff.Backend;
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

/** The start, the home screen and the blocked-app check. */
@RunWith(RobolectricTestRunner.class)
public class ActividadBienvenidaTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Runs the launcher until it starts the next screen or shows a dialog. */
    static ActividadBienvenida launch() {
        // Reset first, so a dialog from an earlier launch in the same test is not taken for this
        // one's.
        ShadowDialog.reset();
        ActividadBienvenida activity = Robolectric.buildActivity(ActividadBienvenida.class).setup().get();
        // Returns once the next screen has started or a dialog is showing; after idleUntil's 400
        // rounds it returns anyway and the test's assertions decide.
        Backend.idleUntil(() -> Backend.nextStarted(activity) != null || dialog() != null);
        return activity;
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so callers wait for a dialog that is actually
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Depth-first: a view's own text comes before its children's, one text per line.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static void click(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogTexts() {
        return texts(dialog().getWindow().getDecorView());
    }

    @Test
    public void startLoadsTheConfigurationAndOpensHome() {
        ActividadBienvenida activity = launch();

        assertEquals(ActividadPrincipal.class, Backend.nextStarted(activity));
        assertTrue(activity.isFinishing());
        // The splash fade stops once the splash task has ended.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertEquals(32, Constantes.getTk().length());
        assertEquals("false", Constantes.getPub());
        assertEquals(0, Constantes.getPUBTIPO());
        assertTrue(Constantes.getMODAL().startsWith("true___Aviso___"));
        // The blocked-app entry pairs a package with a label, the same pair the uninstall test
        // below relies on.
        assertEquals("com.example.blocker:Blocker", ((com.app.kickoff.modelos.AppEntry) Constantes.getNOAPPS().get(0)).getValue());
        assertEquals("pubid-app", Constantes.getPUBID());
        assertEquals("pubui-unity-game", Constantes.getPUBUI());
    }

    @Test
    public void noBlockedAppsInTheConfigurationStillOpensHome() throws Exception {
        // An empty no_apps value must not stop the launch, and building the home screen afterwards
        // checks that it starts without a blocked-app list.
        backend.setConfig("no_apps", "");
        assertEquals(ActividadPrincipal.class, Backend.nextStarted(launch()));
        Robolectric.buildActivity(ActividadPrincipal.class).setup();
    }

    @Test
    public void startErrorsShowTheirDialogs() throws Exception {
        backend.setConfig("version", "1.0-com.app.kickoff");
        ActividadBienvenida obsolete = launch();
        assertTrue(dialogTexts().contains("¡VERSIÓN OBSOLETA!"));
        click(DialogInterface.BUTTON_POSITIVE);
        Intent install = shadowOf(obsolete).getNextStartedActivity();
        assertEquals("http://localhost:8765/web/descarga.html", install.getDataString());

        // With the server stopped, the configuration request fails, giving the unexpected-error
        // dialog plus an error toast.
        backend.stop();
        launch();
        assertTrue(dialogTexts().contains("¡ERROR INESPERADO!"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Error"));

        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the connection-failure dialog shows instead of the server-error
        // one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertTrue(dialogTexts().contains("¡FALLA DE CONEXIÓN!"));
    }

    @Test
    public void homeShowsTheModalAsksForStorageAndOpensAccessThenChannels() {
        Intent home = shadowOf(launch()).getNextStartedActivity();
        // The home screen is built from the intent the launcher sent, so it sees the same extras.
        ActividadPrincipal activity = Robolectric.buildActivity(ActividadPrincipal.class, home).setup().get();
        assertTrue(dialogTexts().contains("Aviso"));
        // Index 1 of the requested permissions is write storage, and the PORTALSD/m3u folder on
        // external storage exists after setup.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[1].endsWith("WRITE_EXTERNAL_STORAGE"));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "PORTALSD/m3u").isDirectory());

        activity.findViewById(com.app.kickoff.R.id.ic_facebook).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The enter button is found by position: the first child of the view two levels above the
        // facebook icon.
        View enter = ((ViewGroup) activity.findViewById(com.app.kickoff.R.id.ic_facebook).getParent().getParent()).getChildAt(0);
        enter.performClick();
        assertEquals(ActividadInicio.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Turning the first-time flag off switches the same button from ActividadInicio to
        // ActividadCanales.
        new com.app.kickoff.utilidades.WelcomePrefs(activity).setFirstTimeWelcome(false);
        enter.performClick();
        assertEquals(ActividadCanales.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back asks for confirmation instead of leaving at once.
        activity.onBackPressed();
        assertTrue(dialogTexts().contains("¿Deseas salir de Kick-Off?"));
    }

    @Test
    public void aBlockedAppOnTheDeviceBringsTheUninstallDialogOnEveryScreen() throws Exception {
        PackageInfo blocker = new PackageInfo();
        blocker.packageName = "com.example.blocker";
        // Installing the package in the shadow package manager makes it match the configuration's
        // blocked entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blocker);

        ActividadBienvenida start = launch();
        assertTrue(dialogTexts().contains("desinstala Blocker"));
        click(DialogInterface.BUTTON_POSITIVE);
        // The uninstall intent goes through the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.blocker", delete.getDataString());
        assertTrue(start.isFinishing());

        // Each of these screens runs the blocked-app check itself, so each is built fresh after
        // the dialog record is reset.
        Class<?>[] screens = {ActividadPrincipal.class, ActividadPreguntas.class, ActividadPrivacidad.class, ActividadContacto.class, ActividadConfiguracion.class};
        for (Class<?> screen : screens) {
            ShadowDialog.reset();
            Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            Backend.idleUntil(() -> dialog() != null);
            assertTrue(screen.getSimpleName(), dialogTexts().contains("desinstala Blocker"));
        }
    }
}
