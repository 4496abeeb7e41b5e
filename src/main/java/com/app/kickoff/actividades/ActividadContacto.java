/*
 * Contact screen: it loads the contact page from Constantes into a WebView under the shared
 * toolbar and repeats the blocked-app check on each resume. The toolbar setup and the blocking
 * dialog come from ActividadConfiguracion's static helpers, so both screens behave alike.
 */
package com.app.kickoff.actividades;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;

public class ActividadContacto extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actividad_contacto);
        ActividadConfiguracion.configurarToolbar(this, "Contacto");
        webView = findViewById(R.id.contacto_web);
        // Links stay inside this WebView, as on the FAQ screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constantes.getContacto());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same check as on the settings screen, so a blocked app also stops use of this page.
        if (AppUtils.checkBlockedApps(true, this)) {
            ActividadConfiguracion.mostrarBloqueo(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by configurarToolbar leads back, as on the settings screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
