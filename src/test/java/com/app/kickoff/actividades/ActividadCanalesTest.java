/*
 * Drives the channels screen under Robolectric against a locally started Backend, checking its
 * tabs, search filter, share and drawer intents, back-press dialog, layout at a narrow width,
 * error dialog and ad setting. Each test gets a fresh Backend in setUp and stops it in tearDown,
 * and setUp also reroutes AsyncTasks so they run only after the current main-thread work. Tests
 * call loadConfiguration first, then openChannels, which clears the static channel cache by
 * reflection so the screen fetches its list again. The public static helpers are shared, and
 * ActividadInicioTest uses backgroundTasksHeld and runLate.
 */
package com.app.kickoff.actividades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The channels screen, loaded from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActividadCanalesTest {

    /**
     * A new instance is created for each test; refusedTokenOrServerDownShowsRetryDialog replaces
     * it after a restart, so tearDown stops whichever instance is current.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // Installed before any screen is built, so AsyncTasks that later screens start run after
        // their onCreate instead of inline.
        backgroundTasksAfterMainWork();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsSearchesSharesAndNavigates() throws Exception {
        loadConfiguration();
        ActividadCanales screen = openChannels();

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("Favoritos", tabs.getTabAt(0).getText().toString());
        // The second tab's label carries the count of non-blank, non-# lines in the backend's
        // canales.txt, so this holds whatever that file contains.
        assertEquals("Todos (" + channelCount(backend) + ")", tabs.getTabAt(1).getText().toString());
        // The favourites tab is not empty on a fresh start, and its first row is checked by name.
        assertEquals("GO Player", names(tab(screen, 0)).get(0));

        // The search icon of the toolbar opens the field; typing filters the open tab, accents ignored.
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The condition is true at once, so the call is used only for its idling: pending
        // main-thread work from the page switch runs before the toolbar is read.
        Backend.idleUntil(() -> true);
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.accion_buscar).getActionView();
        EditText field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // The SearchView starts collapsed: the text field exists but stays hidden until the search
        // button is clicked.
        assertFalse(field.isShown());
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        assertTrue(field.isShown());
        field.setText("clasico");
        // The query has no accent but matches a name written with one, so the filter compares
        // without accents; only the open tab, index 1, is checked.
        assertEquals(List.of("Cine Clásico"), names(tab(screen, 1)));
        field.setText("kick-off");
        // A hyphenated query keeps both names that contain it, in the adapter's order.
        assertEquals(List.of("Kick-Off Deportes", "Kick-Off Fútbol"), names(tab(screen, 1)));
        field.setText("");
        // Clearing the query restores the full list; names() lays the list out at 1080x1920, so
        // this equality needs every row to be laid out in that area.
        assertEquals(channelCount(backend), names(tab(screen, 1)).size());

        // Share: the text goes through a chooser.
        screen.findViewById(R.id.fab).performClick();
        // The share intent arrives wrapped in a chooser, and the real ACTION_SEND intent is the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Kick-Off"));

        // Events button and drawer entries.
        screen.findViewById(R.id.fab_eventos).performClick();
        // Each getNextStartedActivity call takes one intent off the shadow's queue, so the checks
        // below line up with the clicks in order.
        assertEquals(ActividadListaEvento.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        // entries and opened are parallel arrays: the drawer item at index i must start the class
        // at the same index in opened.
        int[] entries = {R.id.nav_eventos, R.id.nav_listas_m3u, R.id.nav_conf, R.id.nav_contacto, R.id.nav_privacidad, R.id.nav_preguntas};
        Class<?>[] opened = {ActividadListaEvento.class, ActividadListaM3u.class, ActividadConfiguracion.class, ActividadContacto.class, ActividadPrivacidad.class, ActividadPreguntas.class};
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            assertEquals(opened[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // This entry opens an outside link rather than a screen, so only the ACTION_VIEW action is
        // checked.
        drawer.getMenu().performIdentifierAction(R.id.nav_tg, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        // Back asks before leaving; "No" stays.
        screen.onBackPressed();
        // dialogShowing searches the dialog's views for a TextView whose whole text equals this
        // question.
        Dialog ask = dialogShowing("\u00bfDeseas salir de Kick-Off?");
        assertNotNull(ask);
        ((androidx.appcompat.app.AlertDialog) ask).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.idleUntil(() -> true);
        // The negative button closes the dialog without finishing the activity.
        assertTrue(!ask.isShowing() && !screen.isFinishing());

        // Opened again in the same process, the screen shows the list it already has.
        ActividadCanales again = Robolectric.buildActivity(ActividadCanales.class).setup().get();
        assertTrue(tabsShown(again));
        assertEquals(channelCount(backend), names(tab(again, 1)).size());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w120dp")
    public void aScreenAboutOneChannelWideShowsOneColumn() throws Exception {
        loadConfiguration();
        RecyclerView all = tab(openChannels(), 1);
        // The qualifier makes the screen 120dp wide, and at that width the grid of tab 1 must have
        // a single span.
        assertEquals(1, ((androidx.recyclerview.widget.GridLayoutManager) all.getLayoutManager()).getSpanCount());
    }

    @Test
    public void refusedTokenOrServerDownShowsRetryDialog() throws Exception {
        loadConfiguration();
        // A restarted stand-in no longer knows the token it issued.
        backend.stop();
        backend = Backend.start();
        // The screen must show the error dialog and leave the pager without an adapter.
        ActividadCanales refused = openChannelsExpectingError();
        ((androidx.appcompat.app.AlertDialog) dialogShowing("\u00a1ERROR INESPERADO!")).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button finishes the failed screen and starts a new ActividadCanales in its
        // place.
        assertTrue(Backend.idleUntil(refused::isFinishing));
        assertEquals(ActividadCanales.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());

        backend.stop();
        // With the backend stopped, the request fails outright and the same error dialog must
        // appear.
        openChannelsExpectingError();
    }

    @Test
    public void adsNotFilledStillShowTabs() throws Exception {
        // The pub setting turns ads on; the tabs and their count must still appear.
        backend.setConfig("pub", "true");
        loadConfiguration();
        ActividadCanales screen = openChannels();
        assertEquals("Todos (" + channelCount(backend) + ")", ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).getText().toString());
    }

    // ---------------------------------------------------------------- helpers shared by the channel tests

    /** AsyncTasks start once the main looper runs again (after onCreate and the rest of the current main-thread work), on a worker thread the main thread waits for. */
    public static void backgroundTasksAfterMainWork() {
        // Posting to the main looper defers each task until the looper runs again, and the main
        // thread joins the worker, so the task's background part ends before any later main-thread
        // message is handled.
        Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(task -> main.post(() -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                // Runnable.run cannot throw checked exceptions, so an interrupt during the wait is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }));
    }

    /** Collects the AsyncTasks started from now on; runLate runs them after the screen is up. */
    public static List<Runnable> backgroundTasksHeld() {
        List<Runnable> held = new ArrayList<>();
        // Tasks are only recorded here; none runs until runLate is called with this list.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks on a worker thread, as a slow device would, and fails on what they throw. */
    public static void runLate(List<Runnable> held) throws Exception {
        // The executor goes back to the thread pool before the held tasks run, so any task they
        // start in turn runs instead of being held.
        ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        // A one-element array lets the lambda pass the throwable back to the test thread.
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                // Tasks run in list order on one thread, and the first one that throws stops the
                // rest.
                held.forEach(Runnable::run);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        if (thrown[0] != null) {
            // An exception on another thread would not fail the test, so it is rethrown here with
            // the original as cause.
            throw new AssertionError("background task failed", thrown[0]);
        }
    }

    /** Welcome flag cleared, the launcher run against the stand-in until it opens the home screen. */
    public static void loadConfiguration() throws Exception {
        new WelcomePrefs(RuntimeEnvironment.getApplication()).setFirstTimeWelcome(false);
        Backend.loadConfiguration();
    }

    /** The channels screen, opened as after a process start (no channel list cached yet), once its tabs are up. */
    public static ActividadCanales openChannels() throws Exception {
        // The cache is a static field, so without this a screen opened earlier in the same JVM
        // would supply its list and no fetch would happen.
        clearChannelCache();
        ActividadCanales screen = Robolectric.buildActivity(ActividadCanales.class).setup().get();
        assertTrue(tabsShown(screen));
        return screen;
    }

    private static boolean tabsShown(ActividadCanales screen) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Ready once the adapter is set and both pages are attached as pager children; ViewPager
        // attaches the current page and its neighbour, which with two pages means both.
        return Backend.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
    }

    private static ActividadCanales openChannelsExpectingError() throws Exception {
        clearChannelCache();
        ActividadCanales screen = Robolectric.buildActivity(ActividadCanales.class).setup().get();
        // Waits for the error dialog, then checks that the pager never got an adapter, so no
        // channel list was shown.
        assertTrue(Backend.idleUntil(() -> dialogShowing("\u00a1ERROR INESPERADO!") != null));
        assertEquals(null, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter());
        return screen;
    }

    /** The shown dialog holding the given text, or null. */
    public static Dialog dialogShowing(String text) {
        // Robolectric's list of shown dialogs can keep ones already dismissed, hence the isShowing
        // check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && holds(d.getWindow().getDecorView(), text)) {
                return d;
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // Depth-first search of the view tree; the match is on the whole text, so a TextView
        // holding the text inside a longer string does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A new process starts with no channel list cached in ActividadCanales. */
    public static void clearChannelCache() throws Exception {
        // getDeclaredField reaches the field named channels whatever its access; set is given a
        // null receiver because the field is static. Renaming the field in ActividadCanales makes
        // this throw NoSuchFieldException.
        java.lang.reflect.Field cache = ActividadCanales.class.getDeclaredField("channels");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    public static RecyclerView tab(Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // pages are laid out side by side
            if (page.getLeft() == position * pager.getWidth()) {
                return page.findViewById(R.id.recyclerview);
            }
        }
        // null when the page for that position is not attached.
        return null;
    }

    public static List<String> names(RecyclerView list) {
        // Measuring and laying out at a fixed 1080x1920 creates the rows without a window layout
        // pass; only rows laid out in that area are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    /** Sets url, url_cast and drm of one channel in the stand-in's data. */
    public static void editChannel(Backend backend, int id, String url, String urlCast, String drm) throws Exception {
        java.nio.file.Path file = new File(backend.data, "canales.txt").toPath();
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            // The -1 limit keeps trailing empty fields, so a line whose last fields are empty
            // still splits into 12; indexes 8, 9 and 10 hold url, url_cast and drm.
            String[] f = line.split("\\|", -1);
            // Comment lines and lines without exactly 12 fields are copied unchanged; only the
            // line whose first field equals id is rewritten.
            if (!line.startsWith("#") && f.length == 12 && f[0].equals(String.valueOf(id))) {
                f[8] = url;
                f[9] = urlCast;
                f[10] = drm;
                line = String.join("|", f);
            }
            lines.add(line);
        }
        // Files.write with a list of lines writes UTF-8 and replaces the file in place.
        Files.write(file, lines);
    }

    public static int channelCount(Backend backend) throws Exception {
        int n = 0;
        for (String line : Files.readAllLines(new File(backend.data, "canales.txt").toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                n++;
            }
        }
        return n;
    }
}
