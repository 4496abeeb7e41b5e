package com.app.kickoff;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kickoff.actividades.ActividadBienvenida;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would: runs the launcher activity against the backend stand-in that
 * is already running (README), follows it to the screen it leads to, and prints what is in front.
 * Not part of the test suite (surefire excludes it); run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.startProviders();
        ActivityController<ActividadBienvenida> launcher = Robolectric.buildActivity(ActividadBienvenida.class).setup();
        Activity front = launcher.get();
        Backend.idleUntil(() -> Backend.nextStarted(launcher.get()) != null || ShadowDialog.getLatestDialog() != null);
        Class<?> next = Backend.nextStarted(launcher.get());
        if (next != null) {
            front = (Activity) Robolectric.buildActivity(next.asSubclass(Activity.class)).setup().get();
            long end = System.currentTimeMillis() + 1500;
            Backend.idleUntil(() -> System.currentTimeMillis() > end);
        }
        System.out.println("In front: " + front.getClass().getSimpleName());
        print(front.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
