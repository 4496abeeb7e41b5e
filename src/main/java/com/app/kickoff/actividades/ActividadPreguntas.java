/*
 * Shows the frequently asked questions page inside a WebView, behind the same block check as the
 * other screens. onCreate asks AppUtils.checkBlockedApps first. If it reports true, it shows the
 * non-cancellable dialog and returns before any layout is set. Otherwise it adds an empty
 * PreferenciasFragment to contenedor_configuracion, sets up the toolbar with an up arrow and loads
 * the page. UrlWebViewClient keeps each followed link inside the same WebView. onPause, onRestart
 * and onResume repeat the block check and share dialogoBloqueo, so a visible dialog is not shown
 * twice.
 */
package com.app.kickoff.actividades;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;
import com.google.android.material.navigation.NavigationView;

public class ActividadPreguntas extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate after the layout is set; it stays null when the block check returns
     * early.
     */
    WebView webView;
    /**
     * Remembers the last blocking dialog; it is null until one is shown.
     */
    private AlertDialog dialogoBloqueo;

    private void configurarToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void cargarPagina() {
        // JavaScript runs, but scripts may not open new windows on their own. The fixed user agent
        // string replaces the WebView default for every request.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 8.1.0; Redmi 5 Build/OPM1.171019.026; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/73.0.3683.90 Mobile Safari/537.36");
        webView.loadUrl("https://portal.example/preguntas-frecuentes/");
        // Gives the WebView focus so inputs on the page respond to the keyboard.
        webView.requestFocus();
    }

    private void mostrarBloqueo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the dialog is showing, later calls add no second one.
                if (dialogoBloqueo != null && dialogoBloqueo.isShowing()) return;
                String mensaje = "Nuestra aplicación se mantiene gracias a la publicidad y " + Constantes.getAPPBLOCK() + " la esta bloqueando, por favor desinstala " + Constantes.getAPPBLOCK() + " y vuelve a iniciar la app, Gracias!";
                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadPreguntas.this);
                // Not cancellable, so only DESINSTALAR, which uninstalls through AppUtils and
                // finishes, or SALIR, which ends the process, can close it.
                dialogoBloqueo = builder.setMessage(mensaje).setCancelable(false).setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                        finish();
                    }
                }).setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Moves the task to the background before the process is killed, so the
                        // screen leaves first.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                }).show();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returns false for every item, so no navigation selection is ever marked as handled by
        // this screen.
        return false;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUtils.checkBlockedApps(true, this)){
            mostrarBloqueo();
            return;
        }
        setContentView(R.layout.actividad_preguntas);
        // Uses the framework fragment manager because PreferenciasFragment extends the framework
        // PreferenceFragment. A support manager would not accept it.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        PreferenciasFragment preferenciasFragment = new PreferenciasFragment();
        fragmentTransaction.add(R.id.contenedor_configuracion, preferenciasFragment);
        fragmentTransaction.commit();
        configurarToolbar();
        webView = findViewById(R.id.contacto_web);
        // Must be set before cargarPagina, so that links followed from the first page already go
        // through UrlWebViewClient.
        webView.setWebViewClient(new ActividadPreguntas.UrlWebViewClient());
        cargarPagina();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppUtils.checkBlockedApps(true,this)) {
            mostrarBloqueo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppUtils.checkBlockedApps(true,getApplicationContext())) {
            mostrarBloqueo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.checkBlockedApps(true,this)) {
            mostrarBloqueo();
        }
    }

    /**
     * Loading each url in the same view and returning true keeps navigation in this WebView,
     * instead of handing links to an outside browser.
     */
    private class UrlWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Static, so the framework can recreate the fragment without an outer instance. It only calls
     * super and adds no preferences.
     */
    public static class PreferenciasFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }
}
