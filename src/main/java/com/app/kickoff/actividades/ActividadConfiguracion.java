/*
 * Settings screen: it sets up the toolbar with an up arrow, adds a preference fragment into its
 * container and, on each resume, checks for blocked apps and shows a non-cancellable dialog when
 * one is found. The static helpers configurarToolbar and mostrarBloqueo are also called by other
 * screens, such as the contact screen, so a change to either affects all of them.
 */
package com.app.kickoff.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;

public class ActividadConfiguracion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_configuracion);
        configurarToolbar(this, "Configuración");
        // PreferenceFragment is a platform fragment, so it goes through getFragmentManager rather
        // than the support fragment manager.
        getFragmentManager().beginTransaction().add(R.id.contenedor_configuracion, new PreferenciasFragment()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking in onResume rather than onCreate means that returning to this screen from
        // elsewhere runs the check again.
        if (AppUtils.checkBlockedApps(true, this)) {
            mostrarBloqueo(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves exactly like the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requires a layout with a Toolbar of id toolbar; it becomes the support action bar and gets
     * the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
     */
    static void configurarToolbar(AppCompatActivity activity, String titulo) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(titulo);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button: uninstall the package given
     * by Constantes.getPCKBLOCK and finish this activity, or leave the app.
     */
    static void mostrarBloqueo(final Activity activity) {
        String mensaje = "Nuestra aplicación se mantiene gracias a la publicidad y " + Constantes.getAPPBLOCK() + " la esta bloqueando, por favor desinstala " + Constantes.getAPPBLOCK() + " y vuelve a iniciar la app, Gracias!";
        new AlertDialog.Builder(activity).setMessage(mensaje).setCancelable(false).setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.uninstallPackage(activity.getApplicationContext(), Constantes.getPCKBLOCK());
                activity.finish();
            }
        }).setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The task goes to the background first, then the process is ended outright, so no
                // activity of the app is left running.
                activity.moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }).show();
    }

    /**
     * Declares no preferences of its own.
     */
    public static class PreferenciasFragment extends PreferenceFragment {
    }
}
