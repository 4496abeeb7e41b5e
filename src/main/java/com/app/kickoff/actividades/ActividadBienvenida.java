/*
 * Runs the splash screen that loads the remote configuration and then opens ActividadPrincipal.
 * onCreate chooses a uid: anonymous Firebase sign-in when Google Play services report SUCCESS,
 * otherwise the fixed "AFT123". It then calls startSplash on a new thread, or asks the user to
 * update Play services. startSplash runs SplashTask, which waits about a second and then calls
 * requestConfig if a network is connected, while FadeStarter and FadeTimer fade the logo.
 * handleResponse stores the server's settings in Constantes, then opens ActividadPrincipal, shows
 * the blocked-app dialog or asks for a newer version.
 */
package com.app.kickoff.actividades;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.app.kickoff.R;
import com.app.kickoff.modelos.AppEntry;
import com.app.kickoff.modelos.Constantes;
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.CryptoHelper;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActividadBienvenida extends AppCompatActivity {

    /**
     * Used only in onCreate for the anonymous sign-in.
     */
    private FirebaseAuth auth;
    /**
     * Current logo opacity, starting at 1. FadeTimer reads and writes it on the main thread, so it
     * persists between ticks and timer restarts.
     */
    float alpha = 1f;
    /**
     * Decrypts the "ads" and "no_apps" payloads and encrypts the tk request parameter.
     */
    CryptoHelper crypto = new CryptoHelper();
    /**
     * Joined with appPackage as appVersion + "-" + appPackage and compared with the server's
     * "version" field in handleResponse.
     */
    String appVersion = Constantes.getV();
    String appPackage = "com.app.kickoff";
    /**
     * Set only after a successful anonymous sign-in, then copied into Constantes.
     */
    String uid ="";
    /**
     * Kept so that showBlockedAppDialog can see whether its dialog is already on screen.
     */
    private AlertDialog blockedAppDialog;

    /**
     * Builds a UUID from two hashes. The high 64 bits come from the hashCode of "35" followed by
     * the last digit of the length of seven Build strings; for example, a BOARD of length 12
     * contributes "2", so the string is always 9 characters. The low bits come from the hashCode
     * of the serial. The same device gives the same id on every call.
     */
    public static String getPseudoDeviceId() {
        String devIdShort = "35" +
                Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10;

        String serial = null;

        try {

            // Reads the static SERIAL field by reflection, which is why get takes null. A missing
            // field, or a null value (toString then throws), sends control to the fallback.
            serial = Build.class.getField("SERIAL").get(null).toString();

            return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();

        } catch (Exception exception) {
            // Fixed fallback when the serial cannot be read
            return new UUID(devIdShort.hashCode(), -905839116).toString();
        }
    }

    /**
     * Expects the decrypted text to be a JSON array of at least 13 strings, and stores indexes 0
     * to 12 in Constantes in this order. Any failure is only printed. Setters that already ran
     * keep their new values and the rest keep their old ones: an array of 5 sets PUBID through
     * PUB04, then getString(5) throws.
     */
    private void loadConfig(String ads) {
        try {

            // new String(byte[]) decodes with the platform default charset.
            String data = new String(crypto.decrypt(ads));

            JSONArray jsonArray = new JSONArray(data);

            Constantes.setPUBID(jsonArray.getString(0));
            Constantes.setPUB01(jsonArray.getString(1));
            Constantes.setPUB02(jsonArray.getString(2));
            Constantes.setPUB03(jsonArray.getString(3));
            Constantes.setPUB04(jsonArray.getString(4));
            Constantes.setPUB05(jsonArray.getString(5));
            Constantes.setPUBAO(jsonArray.getString(6));
            Constantes.setPUBCI(jsonArray.getString(7));
            Constantes.setPUBC1(jsonArray.getString(8));
            Constantes.setPUBC2(jsonArray.getString(9));
            Constantes.setPUBC3(jsonArray.getString(10));
            Constantes.setPUBC4(jsonArray.getString(11));
            Constantes.setPUBUI(jsonArray.getString(12));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False when there is no active network at all, as well as when the active one is not
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The dialog cannot be dismissed without a choice. Reintentar finishes this activity and
     * relaunches the same intent, so onCreate runs again from scratch.
     */
    private void showUnexpectedErrorDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("¡ERROR INESPERADO!");
        dialog.setMessage("Por favor intente nuevamente o contacte al administrador");
        dialog.setCancelable(false);

        dialog.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
                startActivity(getIntent());
            }
        });

        dialog.show();
    }

    /**
     * Checks the error subclasses in order. In Volley, NoConnectionError extends NetworkError, so
     * it must be tested first or it would be reported as a NetworkError. Only the timeout branch
     * appends the token, which is the request URL.
     */
    private void showRequestError(VolleyError error, ActividadBienvenida activity, String token) {

        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            // Show timeout error message
            Toast.makeText(activity, "TimeoutError: " + error.toString() + " -- " + token, Toast.LENGTH_LONG).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(activity, "AuthFailureError: " + error.toString(), Toast.LENGTH_LONG).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(activity, "ServerError: " + error.toString(), Toast.LENGTH_LONG).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(activity, "NetworkError: " + error.toString(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "Error: " + error.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the splash up for about a second in the background, then decides on the main thread
     * whether to request the configuration. FadeTimer polls finished to decide whether to keep
     * fading.
     */
    class SplashTask extends AsyncTask<String, String, String> {
        private boolean finished = false;

        private SplashTask() {}

        @Override
        protected String doInBackground(String... msg) {

            try {
                // Ten sleeps of 100 ms come to about 1000 ms, the same length as one FadeTimer
                // run.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(100L);
                }
            } catch (Exception e) {
                // An interrupt only ends the wait early; onPostExecute still runs.
                e.printStackTrace();
            }

            return null;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        protected void onPreExecute() {
            finished = false;
        }

        @Override
        protected void onPostExecute(String result) {
            // Set before the network check, so the fade stops even when the offline dialog is
            // shown.
            finished = true;

            if (!isNetworkAvailable()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ActividadBienvenida.this);
                builder.setTitle("¡FALLA DE CONEXIÓN!");
                builder.setMessage("La conexión a internet no esta disponible");
                builder.setCancelable(false);

                builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Relaunches the splash to check the connection again.
                        finish();
                        startActivity(getIntent());
                    }
                });

                builder.show();

            } else {
                try {
                    requestConfig();
                } catch (Throwable e) {
                    // A failure while building or queuing the request is only printed, and no
                    // dialog appears.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called from a background thread created in onCreate. The three empty strings passed to
     * execute are not read by doInBackground. FadeStarter is posted to the UI thread, so the timer
     * and its view updates run on the main thread.
     */
    private void startSplash() {

        ActividadBienvenida.SplashTask task = new ActividadBienvenida.SplashTask();
        task.execute("", "", "");

        final ImageView imageView = this.findViewById(R.id.img_inicio);

        this.runOnUiThread(new FadeStarter(this, imageView, task));
    }

    /**
     * POSTs to the URL in Constantes.getToken(). The success path goes through handleResponse; a
     * JSON error or any other exception shows the retry dialog.
     */
    public void requestConfig() {

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constantes.getToken(),
                new Response.Listener<String>() {

                    // Runs on the main thread. A JSON parsing failure and any other exception both
                    // lead to the same retry dialog.
                    @Override
                    public void onResponse(String response) {

                        try {

                            handleResponse(response);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            ActividadBienvenida.this.showUnexpectedErrorDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ActividadBienvenida.this.showUnexpectedErrorDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The user sees both the retry dialog and a toast naming the Volley error
                        // type.
                        ActividadBienvenida.this.showUnexpectedErrorDialog();

                        showRequestError(error, ActividadBienvenida.this, Constantes.getToken());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pkg-name", AppUtils.encrypt(getPackageName(), ActividadBienvenida.this));
                params.put("version", AppUtils.encrypt(appVersion, ActividadBienvenida.this));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = null;
                try {

                    KickoffDatabaseHelper db = new KickoffDatabaseHelper(ActividadBienvenida.this);
                    // A new database helper is created on each call, to read the stored points
                    // date.
                    String pointsDate = db.getPointsDate();

                    Calendar calendar = Calendar.getInstance();
                    Date fecha = calendar.getTime();

                    params = new HashMap<String, String>();

                    String userId = Constantes.getUid();
                    String date = String.valueOf(fecha);

                    // The uid comes from Constantes, which onCreate sets before startSplash is
                    // reached, joined with the Date's toString form and "?" separators.
                    String datos = "application/woxi" + "?" + userId + "?" + date;

                    params.put("tk", CryptoHelper.encode(crypto.encrypt(datos)));
                    params.put("fecha_puntos", pointsDate);
                    // Device id chain: pseudo id, MD5, AppUtils encryption, then URL encoding with
                    // the platform charset. Volley form-encodes params again, so after form
                    // decoding the server still receives a URL-encoded value.
                    String deviceId = URLEncoder.encode(AppUtils.encrypt(AppUtils.md5(ActividadBienvenida.getPseudoDeviceId()), ActividadBienvenida.this));
                    params.put("uid", deviceId);

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return params;
            }
        };

        // Add the request to the RequestQueue.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Posts to the UI thread, so onPause, onRestart and handleResponse can all call it. The dialog
     * cannot be cancelled. DESINSTALAR asks AppUtils to uninstall the package named by
     * Constantes.getPCKBLOCK() and finishes. SALIR sends the task to the back, then kills this
     * process.
     */
    private void showBlockedAppDialog() {

        runOnUiThread(new Runnable() {
            public void run() {
                // While the dialog is showing, later calls add no second one.
                if (blockedAppDialog != null && blockedAppDialog.isShowing()) return;
                // The name from getAPPBLOCK() is shown twice in the message.
                String tx = "Nuestra aplicación se mantiene gracias a la publicidad y " +
                        Constantes.getAPPBLOCK() + " la esta bloqueando, por favor desinstala " +
                        Constantes.getAPPBLOCK() + " y vuelve a iniciar la app, Gracias!";

                AlertDialog.Builder dialog = new AlertDialog.Builder(ActividadBienvenida.this);
                dialog.setMessage(tx);
                dialog.setCancelable(false);

                dialog.setPositiveButton("DESINSTALAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.uninstallPackage(getApplicationContext(), Constantes.getPCKBLOCK());
                        finish();
                    }
                });
                dialog.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        moveTaskToBack(true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });

                blockedAppDialog = dialog.show();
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

        // Permits every StrictMode check on this thread, so disk and network calls on the main
        // thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.actividad_bienvenida);

        ImageView imageView = this.findViewById(R.id.img_inicio);

        TextView versionText = this.findViewById(R.id.txt_version);

        auth = FirebaseAuth.getInstance();

        int statusCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Gives every branch a uid before it branches. The SUCCESS branch overwrites it once
        // sign-in completes.
        Constantes.setUid("AFT123");
        // A model name containing "AFT" skips the Play services check and sign-in and starts the
        // splash at once. This branch sets neither the version text nor the pulsing animation.
        if (Build.MODEL.contains("AFT")) {

            Constantes.setUid("AFT123");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startSplash();
                }
            });
            thread.start();

        } else if (statusCheck == ConnectionResult.SUCCESS) {

            // Sign in anonymously.
            auth.signInAnonymously()
                    .addOnCompleteListener(ActividadBienvenida.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseUser user = auth.getCurrentUser();
                                // Handle Successful sign in
                                uid = user.getUid();
                                Constantes.setUid(uid);
                            } else {
                                Constantes.setUid("AFT123");
                                Log.w("GooglePlay1", "signInAnonymously:failure", task.getException());
                                Toast.makeText(ActividadBienvenida.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            }
                            // The splash starts after sign-in completes, whether it succeeded or
                            // failed, so requestConfig always builds its params with the final
                            // uid.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startSplash();
                                }
                            });
                            thread.start();
                        }
                    });

            try {
                // The version name is shown only in the SUCCESS branch.
                PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                String version = pInfo.versionName;
                versionText.setText("V. " + version);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The logo fades in over 800 ms after a 20 ms offset, then reverses, and repeats
            // without end.
            AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            alphaAnim.setDuration(800);
            alphaAnim.setStartOffset(20);
            alphaAnim.setRepeatMode(Animation.REVERSE);
            alphaAnim.setRepeatCount(Animation.INFINITE);
            imageView.startAnimation(alphaAnim);

        } else if (statusCheck == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {

            AlertDialog.Builder dialogo = new AlertDialog.Builder(ActividadBienvenida.this);
            dialogo.setTitle("Actualizar");
            dialogo.setMessage("Kick-Off no se ejecutará a menos que actualices los servicios de Google Play");
            dialogo.setCancelable(false);

            dialogo.setNegativeButton("Reintentar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });

            dialogo.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The market: scheme is tried first. The web URL is opened when no
                        // activity handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    }
                }
            });
            dialogo.show();

        } else {

            // For any other Play services status the fallback uid is used and sign-in is skipped.
            Constantes.setUid("AFT123");
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    startSplash();
                }
            });
            thread.start();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Checked each time the activity pauses. The dialog's own guard prevents a duplicate.
        if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showBlockedAppDialog();
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Checked again when the activity comes back from being stopped.
        if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
            showBlockedAppDialog();
        }
    }

    /**
     * Expects {"OK":{...}}. A missing key among version through no_apps throws before Constantes
     * is touched. A missing "url" throws only after the settings are stored, and requestConfig
     * then shows the retry dialog.
     */
    public void handleResponse(String response) throws Exception {

        JSONObject jsonObject = new JSONObject(response);

        JSONObject jsonObjO = jsonObject.getJSONObject("OK");

        String version = jsonObjO.getString("version");
        String pub = jsonObjO.getString("pub");
        String thisToken = jsonObjO.getString("tk");
        String ads = jsonObjO.getString("ads");
        String modal = jsonObjO.getString("modal");
        int pubtipo = jsonObjO.getInt("pub_tipo");
        String pname = jsonObjO.getString("pname");
        String noapps = jsonObjO.getString("no_apps");
        // The decrypted text is a comma list with one AppEntry per piece: "a,b" gives two entries.
        // String.split drops trailing empty pieces.
        String data = new String(crypto.decrypt(noapps));
        ArrayList<AppEntry> lista = new ArrayList<>();
        String[] arr = data.split(",");
        for (int n = 0; n < arr.length; n++) {
            AppEntry p = new AppEntry(arr[n]);
            lista.add(p);
        }

        Constantes.setMODAL(modal);
        Constantes.setPUBTIPO(pubtipo);
        Constantes.setPNAME(pname);
        Constantes.setNOAPPS(lista);

        // loadConfig catches its own errors, so a bad ads payload does not stop the token and pub
        // from being stored.
        loadConfig(ads);
        Constantes.setTk(thisToken);
        Constantes.setPub(pub);

        String url = jsonObjO.getString("url");

        // The match must be exact: if appVersion is "2.1", the server must send
        // "2.1-com.app.kickoff". Any other value shows the obsolete-version dialog.
        if (version.equals(appVersion + "-" + appPackage)) {

            // If blocked apps are found, the splash stays on screen behind the dialog and
            // ActividadPrincipal is not opened.
            if (AppUtils.checkBlockedApps(true, getApplicationContext())) {
                showBlockedAppDialog();
            } else {

                Intent intent = new Intent(this, ActividadPrincipal.class);
                startActivity(intent);
                // Finishing here keeps the back button in ActividadPrincipal from returning to the
                // splash.
                finish();
            }

        } else {

            AlertDialog.Builder dialog = new AlertDialog.Builder(ActividadBienvenida.this);
            dialog.setTitle("¡VERSIÓN OBSOLETA!");
            dialog.setMessage("Por favor instale la ultima version de Kick-Off");
            dialog.setCancelable(false);

            dialog.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setPositiveButton("Instalar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // Opens the "url" field from the same response.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
