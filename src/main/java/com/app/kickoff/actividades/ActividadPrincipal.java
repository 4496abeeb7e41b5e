/*
 * Serves as the entry screen, with social links, a route to the channel list and an exit prompt on
 * back. onCreate runs the block check first and returns after showing the non-cancellable dialog
 * if AppUtils reports a blocker. Otherwise it may show the Constantes modal text, loads
 * WelcomePrefs, wires the three link buttons and starts Appodeal when Constantes.getPUBTIPO() is
 * 1. It then asks for storage permissions if either is missing and creates the m3u folder.
 * abrirActividadCanales reads sesion, so it depends on onCreate having passed the block check.
 * onPause, onRestart and onResume repeat the check and share dialogoBloqueo, so one blocking
 * dialog shows at a time.
 */
package com.app.kickoff.actividades;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.kickoff.R;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.ListenerIntersticial;
import com.app.kickoff.utilidades.WelcomePrefs;
import com.app.kickoff.utilidades.AppUtils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.UserSettings;

import java.io.File;

public class ActividadPrincipal extends AppCompatActivity {
    private WelcomePrefs sesion;
    private AlertDialog dialogoBloqueo;

    /**
     * Builds PORTALSD under the external storage root, or a subfolder of it when nombre is given;
     * for "m3u" the result is root/PORTALSD/m3u. mkdirs also creates missing parents. The absolute
     * path is returned whether or not creation succeeded.
     */
    private File crearCarpeta(String nombre) {
        String rutaSD = String.valueOf(Environment.getExternalStorageDirectory());
        String s = File.separator;
        File carpeta = new File(rutaSD + s + "PORTALSD");
        // TextUtils.isEmpty treats null and empty text alike, so both give the base folder.
        if (!TextUtils.isEmpty(nombre)) {
            carpeta = new File(rutaSD + s + "PORTALSD" + s + nombre);
        }
        if (!carpeta.exists()) {
            carpeta.mkdirs();
        }
        return carpeta.getAbsoluteFile();
    }

    // El mensaje llega con el formato: bandera___titulo___mensaje
    private void mostrarDialogoModal(String mensaje) {
        // Any failure falls into the catch and only prints the stack trace, so no dialog shows. A
        // null mensaje and a text with fewer than three parts after splitting both end up there.
        // For example, "true___Aviso___" splits into two parts, because trailing empty parts are
        // dropped.
        try {
            Log.d("lalalaalla", mensaje + "");
            String[] resultadoApp = mensaje.split("___");
            Log.d("1", resultadoApp[0] + "");
            Log.d("2", resultadoApp[1] + "");
            Log.d("3", resultadoApp[2] + "");
            // Only the exact lowercase text true shows the dialog. "true___Aviso___Texto" shows
            // title Aviso and message Texto, while any other flag shows nothing.
            if (resultadoApp[0].equals("true")) {
                AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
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

    /**
     * Same blocking dialog as the other screens, but built with the androidx builder. Both buttons
     * end this activity. While it is showing, later calls add no second one.
     */
    private void mostrarBloqueo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogoBloqueo != null && dialogoBloqueo.isShowing()) return;
                String mensaje = "Nuestra aplicación se mantiene gracias a la publicidad y " + Constantes.getAPPBLOCK() + " la esta bloqueando, por favor desinstala " + Constantes.getAPPBLOCK() + " y vuelve a iniciar la app, Gracias!";
                AlertDialog.Builder dialogo = new AlertDialog.Builder(ActividadPrincipal.this);
                dialogo.setMessage(mensaje);
                // Not cancellable, so back and outside taps cannot close it; only the two buttons
                // below can.
                dialogo.setCancelable(false);
                dialogo.setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                        finish();
                    }
                });
                dialogo.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the task back before killing the process, so the screen leaves
                        // first. System.exit runs only if killProcess has not already ended the
                        // process.
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                // show returns the dialog it built, which is kept so the isShowing check above can
                // see it on the next call.
                dialogoBloqueo = dialogo.show();
            }
        });
    }

    /**
     * Public and takes a View, so it can serve as an onClick handler from the layout. During the
     * first-time welcome it opens ActividadInicio instead of ActividadCanales.
     */
    public void abrirActividadCanales(View view) {
        Intent intent = new Intent(getApplicationContext(), ActividadCanales.class);
        Intent i = sesion.isFirstTimeWelcome() ? new Intent(getApplicationContext(), ActividadInicio.class) : intent;
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it always asks through confirmarSalida.
        confirmarSalida();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkBlockedApps(true, this)) {
            mostrarBloqueo();
            return;
        }

        mostrarDialogoModal(Constantes.getMODAL());
        // sesion is set only on this path, after the block check has passed.
        sesion = new WelcomePrefs(this);
        setContentView(R.layout.actividad_principal);

        Button btnfacebook = findViewById(R.id.ic_facebook);
        btnfacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal.example/fb/"));
                startActivity(i);
            }
        });
        Button btninstagram = findViewById(R.id.ic_instagram);
        btninstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal-social.example/ig/"));
                startActivity(i);
            }
        });
        Button btntelegram = findViewById(R.id.ic_telegram);
        btntelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.portal.example/tg/"));
                startActivity(i);
            }
        });

        // Ads start only when the configured type is 1. Age and gender are set before any
        // initialize call.
        if (Constantes.getPUBTIPO() == 1) {
            Appodeal.setUserAge(25);
            Appodeal.setUserGender(UserSettings.Gender.MALE);
            // initialize is called four times, each with the same key from Constantes.getPUBAO()
            // and a different type argument.
            Appodeal.initialize(this, Constantes.getPUBAO(), 0, true);
            Appodeal.initialize(this, Constantes.getPUBAO(), Appodeal.INTERSTITIAL, true);
            Appodeal.initialize(this, Constantes.getPUBAO(), Appodeal.BANNER, true);
            Appodeal.initialize(this, Constantes.getPUBAO(), Appodeal.REWARDED_VIDEO, true);
            // Interstitial events go to ListenerIntersticial, which is given this activity.
            Appodeal.setInterstitialCallbacks(new ListenerIntersticial(this));
        }

        // The request is asked for when either read or write is missing. It is asynchronous, so
        // crearCarpeta below runs before the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            pedirPermisos();
        }

        crearCarpeta("m3u");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Repeats the check from onCreate, so a blocker found later brings the dialog back unless
        // it is already showing.
        if (AppUtils.checkBlockedApps(true, this)) {
            mostrarBloqueo();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
            mostrarBloqueo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.checkBlockedApps(true, this)) {
            mostrarBloqueo();
        }
    }

    public void confirmarSalida() {
        // Not cancellable, so only Si or No close it. Si sends the task back and ends the process,
        // and No only dismisses the dialog.
        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setMessage("¿Deseas salir de Kick-Off?");
        dialogo.setCancelable(false);
        dialogo.setPositiveButton("Si", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        dialogo.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog alerta = dialogo.create();
        alerta.show();
    }

    public void pedirPermisos() {
        // Both branches send the same READ and WRITE request under code 2, and the answer arrives
        // in onRequestPermissionsResult with that code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

}
