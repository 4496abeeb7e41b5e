/*
 * Hosts the home screen with a drawer, tabs and a pager, behind a block check. onCreate first asks
 * AppUtils.checkBlockedApps. If it reports true, the activity shows only the non-cancellable
 * blocking dialog and stops. Otherwise it inflates actividad_canales, wires the toolbar, drawer
 * and tabs, and starts CargaAdaptadorTask to fill the pager. The drawer listener opens other
 * activities or external links through ACTION_VIEW, and the channel and event entries act only
 * once WelcomePrefs no longer reports the first-time welcome. onPause, onRestart and onResume
 * repeat the block check, and they share the dialogoBloqueo field so a dialog already on screen is
 * not shown twice.
 */
package com.app.kickoff.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapters.TabsAdapter;
import app.channels.LoginFragment;

import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.app.kickoff.utilidades.AppUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

public class ActividadInicio extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Built in CargaAdaptadorTask on a background thread, then read on the UI thread when it is
     * handed to pager.
     */
    TabsAdapter adapter;
    FloatingActionButton fabEventos;
    private ViewPager pager;
    private WelcomePrefs sesion;
    /**
     * Written by the tab listener on each selection and left at 0 until a tab is selected.
     */
    int tabPosition;
    private AdView adView;
    /**
     * Holds the last blocking dialog so mostrarBloqueo can tell whether one is already visible; it
     * is null until the first one is shown.
     */
    private AlertDialog dialogoBloqueo;

    // El mensaje llega con el formato: bandera___titulo___mensaje
    private void mostrarDialogoModal(String mensaje) {
        // Any failure in here lands in the catch, which only prints the stack trace, so no dialog
        // shows. A null mensaje and a text with fewer than three parts both end up there. split
        // drops trailing empty parts, so "true___Aviso___" yields only two parts and the index
        // error is caught.
        try {
            Log.d("lalalaalla", mensaje + "");
            String[] resultadoApp = mensaje.split("___");
            Log.d("1", resultadoApp[0] + "");
            Log.d("2", resultadoApp[1] + "");
            Log.d("3", resultadoApp[2] + "");
            // Only the exact lowercase text true shows the dialog. For example
            // "true___Aviso___Texto" shows title Aviso and message Texto, while
            // "false___Aviso___Texto" shows nothing.
            if (resultadoApp[0].equals("true")) {
                // This dialog is not kept in a field, so nothing here checks whether an earlier
                // one is still visible.
                androidx.appcompat.app.AlertDialog.Builder dialogo = new androidx.appcompat.app.AlertDialog.Builder(this);
                dialogo.setTitle(resultadoApp[1]);
                dialogo.setMessage(resultadoApp[2]);
                dialogo.setPositiveButton("Vale", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialogo.setIcon(android.R.drawable.ic_dialog_alert);
                dialogo.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mostrarBloqueo() {
        // The dialog is built inside runOnUiThread, so mostrarBloqueo can be called from any
        // thread. It cannot be cancelled, so the user must pick one of the two buttons, and both
        // of them leave this activity. While it is showing, later calls add no second one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogoBloqueo != null && dialogoBloqueo.isShowing()) return;
                String mensaje = "Nuestra aplicación se mantiene gracias a la publicidad y " + Constantes.getAPPBLOCK() + " la esta bloqueando, por favor desinstala " + Constantes.getAPPBLOCK() + " y vuelve a iniciar la app, Gracias!";
                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadInicio.this);
                // setCancelable(false) stops the back key and taps outside from closing the
                // dialog, so only the two buttons dismiss it.
                dialogoBloqueo = builder.setMessage(mensaje).setCancelable(false).setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the package name from Constantes.getPCKBLOCK() to AppUtils and
                        // finishes this activity, so the user returns to the block check on the
                        // next launch.
                        AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                        finish();
                    }
                }).setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task goes to the background first, so the screen leaves before the
                        // process is killed. System.exit is reached only if killProcess has not
                        // already ended the process.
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
        Intent i;
        // Every case, and any id not listed, falls through to closing the drawer and returning
        // true, which marks the item as handled.
        switch (item.getItemId()) {
            case R.id.nav_canales:
                i = new Intent(getApplicationContext(), ActividadCanales.class);
                // During the first-time welcome this entry only closes the drawer. Afterwards,
                // finish removes this screen from the back stack so the new one replaces it.
                if (!sesion.isFirstTimeWelcome()) {
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.nav_eventos:
                i = new Intent(getApplicationContext(), ActividadListaEvento.class);
                if (!sesion.isFirstTimeWelcome()) {
                    startActivity(i);
                    finish();
                }
                break;
            case R.id.nav_privacidad:
                // Unlike the channel and event entries, these info screens open on top without
                // finishing this one, so back returns here.
                startActivity(new Intent(this, ActividadPrivacidad.class));
                break;
            case R.id.nav_preguntas:
                startActivity(new Intent(this, ActividadPreguntas.class));
                break;
            case R.id.nav_contacto:
                startActivity(new Intent(this, ActividadContacto.class));
                break;
            case R.id.nav_fb:
                // ACTION_VIEW with a web address lets the system pick a browser or a matching app
                // to open the link.
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal.example/fb/"));
                startActivity(i);
                break;
            case R.id.nav_ig:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal-social.example/ig/"));
                startActivity(i);
                break;
            case R.id.nav_tg:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal.example/tg/"));
                startActivity(i);
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawers();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The block check runs before anything else. The early return leaves no layout and sesion
        // null. onPause, onRestart and onResume repeat the check, so the dialog comes back each
        // time the user returns, unless it is still showing.
        if (AppUtils.checkBlockedApps(true, this)) {
            mostrarBloqueo();
            return;
        } else {
            sesion = new WelcomePrefs(this);
            // When the welcome has already been passed, ActividadCanales is started, but the setup
            // below still runs, so this activity stays underneath it.
            if (!sesion.isFirstTimeWelcome()) {
                startActivity(new Intent(getApplicationContext(), ActividadCanales.class));
            }
            setContentView(R.layout.actividad_canales);
            fabEventos = findViewById(R.id.fab_eventos);
            // Both floating buttons in this layout are hidden on this screen.
            fabEventos.hide();

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            pager = findViewById(R.id.viewpager);
            // pager must be assigned before the task starts, because cargarAdaptador later sets
            // the adapter on that field.
            new CargaAdaptadorTask(this, this).execute();

            FloatingActionButton fab = findViewById(R.id.fab);
            fab.hide();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's home button to the drawer, and syncState makes the
            // icon match whether the drawer is open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            TabLayout tabLayout = findViewById(R.id.tabs);
            // This can run before the task attaches the adapter. TabLayout registers on the pager
            // and builds its tabs once the adapter arrives.
            tabLayout.setupWithViewPager(pager);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabPosition = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setVisibility(View.GONE);

            // The modal text is checked last, after the whole layout is set up.
            mostrarDialogoModal(Constantes.getMODAL());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.principal, menu);

        View menuConfig = findViewById(R.id.configuracion);
        // Gives the configuracion view from the activity's views a click handler that opens
        // ActividadConfiguracion.
        menuConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActividadConfiguracion.class);
                startActivity(intent);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item is consumed here and triggers nothing else.
        if (id == R.id.accion_buscar) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppUtils.checkBlockedApps(true, this)) {
            mostrarBloqueo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Uses the application context here, where onPause and onResume pass the activity.
        if (AppUtils.checkBlockedApps(true, getApplicationContext())){
            mostrarBloqueo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.checkBlockedApps(true, this)){
            mostrarBloqueo();

        }
    }

    /**
     * The constructor does not keep its arguments. The task only builds a TabsAdapter with a
     * single "Mi lista" page at position 0 and attaches it to pager on the UI thread. onPreExecute and
     * onPostExecute add nothing beyond super.
     */
    private class CargaAdaptadorTask extends AsyncTask<Void, Void, Void> {

        public CargaAdaptadorTask(Context context, Activity activity) {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            cargarAdaptador();
            return null;
        }

        public void cargarAdaptador() {
            // Runs on the background thread. Only the pager attachment is posted to the UI thread,
            // because views may be touched only there.
            adapter = new TabsAdapter(getSupportFragmentManager());
            adapter.addFragment(LoginFragment.newInstance(), "Mi lista", 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pager.setAdapter(adapter);
                }
            });
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
