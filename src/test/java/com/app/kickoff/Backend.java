package com.app.kickoff;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import backend.ApiServer;

/** Test helpers: the backend stand-in on a copy of its data, and a bounded main-looper wait. */
public final class Backend {
    /** The port that the app's endpoint strings name. */
    public static final int PORT = 8765;

    public final File data;
    private final ApiServer server;

    private Backend(File data) throws Exception {
        this.data = data;
        // Another test run on this machine may hold the port for a while: wait for it.
        ApiServer started = null;
        for (int i = 0; started == null; i++) {
            try {
                started = ApiServer.start(PORT, data);
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        this.server = started;
    }

    /** Starts the stand-in on a fresh copy of stubs/backend/data, which a test may edit. */
    public static Backend start() throws Exception {
        Path copy = Files.createTempDirectory("backend");
        Path source = new File("stubs/backend/data").toPath();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = copy.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return new Backend(copy.toFile());
    }

    /** Replaces one key=value line of config.properties. */
    public void setConfig(String key, String value) throws IOException {
        Path config = new File(data, "config.properties").toPath();
        String text = new String(Files.readAllBytes(config), "UTF-8");
        Files.write(config, text.replaceAll("(?m)^" + key + "=.*$", key + "=" + value.replace("$", "\\$")).getBytes("UTF-8"));
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper, and lets worker threads go on, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The activity started last by the given one, or null. */
    public static Class<?> nextStarted(Activity activity) {
        android.content.Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : classOf(next.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the launcher against the stand-in until it opens the home screen, so Constantes holds its token. */
    public static void loadConfiguration() throws Exception {
        startProviders();
        Activity launcher = org.robolectric.Robolectric.buildActivity(com.app.kickoff.actividades.ActividadBienvenida.class).setup().get();
        if (!idleUntil(() -> nextStarted(launcher) == com.app.kickoff.actividades.ActividadPrincipal.class)) {
            throw new AssertionError("the launcher did not open the home screen");
        }
        Shadows.shadowOf(launcher).getNextStartedActivity();
    }

    /** Starts the manifest's content providers, as Android does at process start (Picasso needs it). */
    public static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            context.getContentResolver().acquireContentProviderClient(p.authority).close();
        }
    }
}
