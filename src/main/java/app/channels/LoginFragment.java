/*
 * Shows a start screen where a typed key is checked against text fetched from a URL kept in a
 * string resource, plus three buttons that open external links. onCreateView wires the views. The
 * continue button reads the remote text on a worker thread with readStream, then posts the
 * comparison back to the root view. On a match it clears the first-time welcome flag, seeds the
 * points database and starts the channel list activity; otherwise it shows a toast.
 */
package app.channels;

import androidx.core.view.MenuItemCompat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.kickoff.R;
import com.app.kickoff.actividades.ActividadCanales;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.WelcomePrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Implements OnActionExpandListener so onCreateOptionsMenu can register this fragment on the
 * search menu item.
 */
public class LoginFragment extends Fragment implements MenuItemCompat.OnActionExpandListener {

    /**
     * These three fields are only set in onCreateView, so the listeners that use them depend on
     * that method having run.
     */
    private ProgressDialog pd;
    private Context context;
    private WelcomePrefs session;

    /**
     * Called only after a matching key, marking the welcome as already seen through WelcomePrefs.
     */
    private void resetSession(){
        session.setFirstTimeWelcome(false);
    }

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

   /**
    * Appends one char per read() until it returns -1. An IOException is treated as the end, so the
    * text read so far is returned, and an empty source gives "". For example, "ab" gives two
    * appends, then -1 returns "ab".
    */
   public String readStream(Reader reader) {
        StringBuilder builder = new StringBuilder();
        int in;
        do {
            try {
                in = reader.read();
            } catch (IOException e) {
                in = -1;
                e.printStackTrace();
            }

            if (in != -1) {
                // When read() does not return -1, it returns a UTF-16 unit from 0 to 65535, so
                // casting to char keeps the unit whole.
                builder.append((char)in);
            } else {
                return builder.toString();
            }
        } while (true);
    }

    //métodos para menús
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) { //se llama cuando se colapsa el item de busqueda
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { //asignar el listener de expansion al item de busqueda
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.accion_buscar), this);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) { //se llama cuando se expande el item de busqueda
        // Returning false from this callback, and from the collapse callback above, tells the menu
        // to suppress that change of the action view.
        return false;
    }
    //terminan métodos de menús

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        final View root = inflater.inflate(R.layout.fragmento_inicio, container, false);
        context = root.getContext();
        session = new WelcomePrefs(context);
        final EditText editText = root.findViewById(R.id.editTextUrlVacio);

        pd = new ProgressDialog(context);
        Button btnCont = root.findViewById(R.id.btn_cont);
        btnCont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getString needs the fragment's context, so the URL is resolved here on the main
                // thread before the worker starts.
                final String loginUrl = getString(R.string.login_url);
                // The key and the fetched text are both uppercased, so "abc1" matches remote text
                // "ABC1". The whole body is compared, including any line break.
                final String password = editText.getText().toString().toUpperCase();
                // The file is read off the UI thread and the answer is checked back on it. When
                // it cannot be read, verify stays empty and the password is refused.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        URL url = null;
                        InputStream in = null;
                        String verify = "";
                        try {
                            url = new URL(loginUrl);
                            in = url.openStream();
                            Reader reader = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
                            verify = readStream(reader).toUpperCase();
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final String verified = verify;
                        // The toast, dialog and startActivity touch the UI, so this result
                        // handling is posted to the main thread through the root view.
                        root.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed read leaves verified as "", which an empty key would
                                // equal; the isEmpty check rejects that case.
                                if (!password.isEmpty() && password.equals(verified)) {
                                    resetSession();
                                    KickoffDatabaseHelper kickoffDatabaseHelper = new KickoffDatabaseHelper(getContext());
                                    kickoffDatabaseHelper.insertInitialPoints();
                                    kickoffDatabaseHelper.addPoints(0);
                                    //ejecutar llamada actividad
                                    pd.setMessage("Cargando lista...");
                                    pd.setCancelable(false);
                                    pd.show();
                                    Intent i = new Intent(context, ActividadCanales.class);
                                    context.startActivity(i);
                                    pd.cancel();
                                }
                                else {
                                    Toast.makeText(context, "Clave incorrrecta, intentelo nuevamente.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // Each of the three buttons sends ACTION_VIEW with a fixed link, and the system picks the
        // app that opens it.
        ImageButton fb = root.findViewById(R.id.btn_fb);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.streamsite.example/fb/"));
                startActivity(intent);
            }
        });

        ImageButton ig = root.findViewById(R.id.btn_ig);
        ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.streamsite.example/ig/"));
                startActivity(intent);
            }
        });

        ImageButton tg = root.findViewById(R.id.btn_tg);
        tg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.streamsite.example/tg/"));
                startActivity(intent);
            }
        });

        return root;
    }

    /**
     * This override and setUserVisibleHint only call the superclass.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
    }

}
