/*
 * Keeps first-run flags in app-private SharedPreferences files (mode 0 is Context.MODE_PRIVATE).
 * Each getter reports true until the matching setter stores false, and each setter commits at
 * once, so the value is on disk when the call returns. Editors are created once in the constructor
 * and reused for every write. The adult files are opened here, but no method shown reads or writes
 * them.
 */
package com.app.kickoff.utilidades;

import android.content.Context;
import android.content.SharedPreferences;

public class WelcomePrefs {

    Context context;
    SharedPreferences launchPrefs, welcomePrefs, adultPrefs, adultConfigPrefs;
    SharedPreferences.Editor launchEditor, welcomeEditor;
    int prefsMode = 0;

    // Constructor
    public WelcomePrefs(Context context) {
        this.context = context;
        launchPrefs = this.context.getSharedPreferences("wxtv-launch", prefsMode);
        launchEditor = launchPrefs.edit();

        welcomePrefs = this.context.getSharedPreferences("wxtv-welcome", prefsMode);
        welcomeEditor = welcomePrefs.edit();

        adultPrefs = this.context.getSharedPreferences("wxtv-adult", prefsMode);
        adultPrefs.edit();

        adultConfigPrefs = this.context.getSharedPreferences("IsFirstConfigAdult", prefsMode);
        adultConfigPrefs.edit();
    }

    public boolean isFirstTimeWelcome() {
        // A missing key counts as true, so a fresh install sees first time.
        return welcomePrefs.getBoolean("IsFirstTimeWelcome", true);
    }

    public boolean isFirstTimeLaunch() {
        return launchPrefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setFirstTimeWelcome(boolean isFirstTime) {
        welcomeEditor.putBoolean("IsFirstTimeWelcome", isFirstTime);
        // commit writes synchronously; its success flag is ignored.
        welcomeEditor.commit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        launchEditor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        launchEditor.commit();
    }
}
