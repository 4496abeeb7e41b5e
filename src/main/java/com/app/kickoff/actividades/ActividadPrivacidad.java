/*
 * Hosts the privacy-policy screen, which shows a fixed Spanish notice as formatted HTML under a
 * toolbar with an up arrow. On creation, pause, restart and resume it calls
 * AppUtils.checkBlockedApps; when that returns true, showBlockedDialog asks the user to uninstall
 * the package named in Constantes or quit. The blockedDialog field is shared by those lifecycle
 * checks, so repeated checks while the dialog is up add nothing. The screen itself is built only
 * in onCreate, and only when the first check passes.
 */
package com.app.kickoff.actividades;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;
import com.google.android.material.navigation.NavigationView;

public class ActividadPrivacidad extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the most recent blocked-app dialog so later checks can see whether it is still on
     * screen. It stays null until the first blocked check.
     */
    private AlertDialog blockedDialog;

    /**
     * Loads no preference resources, so the container it is added to holds an empty preference
     * screen.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Needs setContentView to have run first, because it looks up R.id.toolbar in the layout. The
     * up arrow it enables reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void showBlockedDialog() {
        // Posted to the UI thread so the dialog is built and shown there, whichever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the dialog is showing, later calls add no second one.
                if (blockedDialog != null && blockedDialog.isShowing()) return;
                StringBuilder message = new StringBuilder();
                message.append("Nuestra aplicación se mantiene gracias a la publicidad y ")
                        .append(Constantes.getAPPBLOCK())
                        .append(" la esta bloqueando, por favor desinstala ")
                        .append(Constantes.getAPPBLOCK())
                        .append(" y vuelve a iniciar la app, Gracias!");
                // Not cancelable, so the back key and taps outside leave it up until one of the
                // two buttons is pressed.
                blockedDialog = new AlertDialog.Builder(ActividadPrivacidad.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Starts removal of the package whose name comes from
                                // Constantes.getPCKBLOCK, then closes this screen.
                                AppUtils.uninstallPackage(
                                        getApplicationContext(),
                                       Constantes.getPCKBLOCK());
                                finish();
                            }
                        })
                        .setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the task to the background and then kills this process,
                                // which ends the whole app rather than only this activity.
                                moveTaskToBack(true);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check is true, no layout is set and none of the setup below runs, so the dialog
        // appears over an empty window.
        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
        } else {
            setContentView(R.layout.actividad_privacidad);

            // Uses the framework fragment manager because PreferenceFragment is an android.app
            // fragment, not a support-library one.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.contenedor_configuracion, new SettingsFragment());
            fragmentTransaction.commit();

            // Setup the toolbar.
            setupToolbar();

            final TextView infoText = findViewById(R.id.info_web);

            // The class and style attributes in this markup have no effect in a TextView. Only the
            // tags that Html.fromHtml understands, such as headings, bold and paragraphs, shape
            // the text.
            final String text = "<div class=\"section-padding\" style=\" padding-top: 20px; padding-bottom: 20px; \"> " +
                    "<div class=\"container\"> " +
                    "<h3><b>Politica de Privacidad</b></h3><div class=\"row\"> " +
                    "<div class=\"col-xs-12\"> " +
                    "<article class=\"post-single sticky\"> " +
                    "<div class=\"post-body\"><p>Kick-Off no almacena, no ripea, no copia, no transmite y no sube los contenidos a internet. Nuestra aplicación simplemente selecciona, clasifica y finalmente enlaza transmisiones disponibles públicamente en Internet</p><p>Todas las marcas mencionadas y logos están registrados por sus legítimos propietarios y solamente se emplean como referencia a las mismas y con un fin de cita o comentario del nombre del canal, pelicula o serie.</p><p>Kick-Off, no decodifica señales de satélite ni de cable directamente, todo lo puesto en este sitio ha sido encontrado en diferentes sitios públicos o foros públicos encontrados como libre distribución sin ninguna protección. Los enlaces que figuran en este sitio han sido encontrados en diferentes webs de streaming online (ustream.tv, justin.tv, megalive.com, mips.tv, dinozap.tv entre otros…) y desconocemos si los mismos tienen contratos de cesión de derechos sobre estos canales o eventos de pago para reproducirlos, alojarlos o permitir verlos.</p><p>En caso de encontrar material que infriga la ley o los derechos de autor pongase en contacto con el departamento de administración para su retirada inmediata.</p><p>Este aviso está sujeto a cambios en cualquier momento.</p>" +
                    " </div>" +
                    " </article>" +
                    " </div>" +
                    " </div>" +
                    " </div>" +
                    " </div>";

            infoText.setText(Html.fromHtml(text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow is handled like the back key, which closes this screen through
        // the default behaviour.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs the check again each time the screen pauses, restarts or resumes, so an app
        // installed while this screen was away still brings up the dialog. The isShowing guard
        // keeps an onRestart followed by onResume from stacking two dialogs.
        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Passes the application context here, while the other checks pass the activity.
        if(AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showBlockedDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppUtils.checkBlockedApps(true, this)) {
            showBlockedDialog();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Returning false tells the caller that the item was not handled.
        return false;
    }
}
