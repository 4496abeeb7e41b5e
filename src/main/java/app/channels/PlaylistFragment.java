/*
 * Shows the user's M3U playlists as rows in a one-column grid and lets the user add one from a URL
 * or delete one. Rows come from the static canales list supplied by newInstance, which also stores
 * the refresh callback. Those two, the database helper and the RecyclerView are all static, so the
 * delete listeners in the same package can use them. Adding a playlist goes from a permission
 * check to an input dialog, a background download and parse, database inserts, and then a callback
 * reload. Tapping a row opens ActividadListaItemM3u with the list's id and name.
 */
package app.channels;

import androidx.core.view.MenuItemCompat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlaylistListener;

import com.app.kickoff.R;
import com.app.kickoff.actividades.ActividadListaItemM3u;
import com.app.kickoff.modelos.Playlist;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.ItemListaM3u;
import com.app.kickoff.modelos.ListaM3u;
import com.app.kickoff.utilidades.AppUtils;
import com.app.kickoff.utilidades.KickoffDatabaseHelper;
import com.app.kickoff.utilidades.M3uParser;
import com.bumptech.glide.Glide;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistFragment extends Fragment implements SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

    /**
     * Set by newInstance; reloadFragment(0) is called after a successful add or a confirmed
     * delete.
     */
    static PlaylistListener refreshCallback;
    /**
     * Replaced by a new adapter each time setupRecycler runs.
     */
    static PlaylistAdapter adapter;
    private View rootView;
    Button addButton;
    EditText linkInput;
    EditText nombreInput;
    /**
     * Activity saved in onCreateView; showToast reads it from the download thread.
     */
    private static Context context;
    /**
     * Static so ConfirmDeleteListener can notify its adapter after removing a row.
     */
    static RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    /**
     * Keyed by the fragment's "id" argument; a later setup with the same id replaces the entry.
     */
    private static Map<Integer, PlaylistAdapter> adapters = new HashMap<>();
    /**
     * Shared playlist rows: newInstance replaces the list, downloads append to it and deletes
     * remove from it by position.
     */
    static List<Canal> canales = new ArrayList<>();
    /**
     * Created in setupRecycler, so downloads and deletes work only after a view has been built.
     */
    static KickoffDatabaseHelper database;
    /**
     * Overwritten by each PlaylistAdapter constructor; the value "cambiarCanal" selects a
     * different row layout in onCreateViewHolder.
     */
    static String mode = "";
    /**
     * Id of the list just inserted, looked up by name; saveItems tags every item with it.
     */
    int listaId;

    /**
     * Retorna el directorio de almacenamiento de la aplicacion.
     *
     * @param nombre El nombre del directorio.
     * @return El directorio de almacenamiento de la aplicacion.
     */

    private File getStorageDir(String nombre) {
        // With nombre "m3u" the result is external storage/WXTVSD/m3u; a null or empty nombre
        // gives WXTVSD itself.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "WXTVSD");
        if (!TextUtils.isEmpty(nombre)) {
            folder = new File(Environment.getExternalStorageDirectory() + File.separator + "WXTVSD" + File.separator + nombre);
        }
        // Missing parent folders are created too, so callers can write into the returned path.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsoluteFile();
    }

    /**
     * Makes a display copy of each canales entry with the same id and name and a fixed image. Rows
     * are added only when the "id" argument is 0: two playlists with id 0 give two rows, while id
     * 1 gives none. Needs a non-null arguments bundle; a missing "id" key reads as 0.
     */
    private List<Canal> buildChannelList() {
        List<Canal> rows = new ArrayList<>();
        for (Canal lista : canales) {
            Canal channel = new Canal(lista.getId(), lista.getNombre(), "", "", "https://i.imgur.com/B9xG9FE.jpg", "1", 30, "1", true);
            if (getArguments().getInt("id") == 0) {
                rows.add(channel);
            }
            Log.d("1listam3u", "" + lista.getNombre());
        }
        return rows;
    }

    /**
     * Lists and callback go into static fields, not arguments, so all instances share them.
     * Because getArguments() is read later, the caller has to set an arguments bundle before the
     * view is created.
     */
    public static PlaylistFragment newInstance(List<Canal> lists, PlaylistListener callback) {
        canales = lists;
        refreshCallback = callback;
        return new PlaylistFragment();
    }

    /**
     * Creates the database helper, finds the RecyclerView and installs a new adapter over
     * buildChannelList's copies, registering it under the "id" argument. The grid manager set
     * second replaces the linear one, and with a span of 1 it lays rows out in one column. Mode is
     * passed as empty, so rows use item_lista_m3u.
     */
    private void setupRecycler(View view) {
        database = new KickoffDatabaseHelper(getContext());
        rootView = view;
        recyclerView = view.findViewById(R.id.recyclerview);
        new AppUtils(getContext(), R.layout.item_lista_m3u);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        adapter = new PlaylistAdapter(getActivity(), buildChannelList(), "", getArguments().getInt("id"));
        adapters.put(getArguments().getInt("id"), adapter);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts to the main looper so it can be called from the download thread; the toast uses the
     * context kept in onCreateView, so it still shows after the fragment is detached.
     */
    public void showToast(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Crear y mostrar un Toast con el mensaje proporcionado
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tags each parsed item with the current listaId before insert; an empty list inserts nothing.
     */
    public void saveItems(List<ItemListaM3u> items) {
        ItemListaM3u item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // Must run after listaId has been read back for the new list, as downloadPlaylist
            // does.
            item.setIdLista(String.valueOf(listaId));
            database.insertItem(item);
        }

    }

    /**
     * Runs on a plain thread: downloads the URL to a fixed file, parses it, stores list and items,
     * then appends a row. Every download overwrites the same file; the streams are closed once read,
     * but not when a read fails.
     */
    public void downloadPlaylist(final String urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A badly formed URL throws MalformedURLException here; the catch below turns
                    // it into a toast.
                    DataInputStream dataInputStream = new DataInputStream(new URL(urls).openStream());
                    int bufSize = 1024;
                    byte[] buffer = new byte[bufSize];
                    String destination = Environment.getExternalStorageDirectory() + "/WXTVSD/m3u/";
                    File file = new File(destination);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(destination + "test" + ".m3u"));
                    // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream;
                    // a 2500-byte playlist is written as 1024, 1024 and 452.
                    int length = dataInputStream.read(buffer, 0, bufSize);
                    while (length > 0) {
                        fileOutputStream.write(buffer, 0, length);
                        length = dataInputStream.read(buffer, 0, bufSize);
                    }
                    fileOutputStream.close();
                    dataInputStream.close();
                    System.out.println("Succes download");
                    String filepath = destination + "test" + ".m3u";
                    M3uParser m3uParser = new M3uParser();
                    FileInputStream fileInputStream = new FileInputStream(filepath);
                    // Parses the file just written rather than the network stream.
                    ListaM3u listam3u = m3uParser.parse(fileInputStream);
                    fileInputStream.close();
                    // List, items and row are added only when parsing gives at least one item.
                    if (!(listam3u.getItems() == null || listam3u.getItems().isEmpty())) {
                        Playlist list = new Playlist();
                        // The name typed in the add dialog becomes the list text and is also the
                        // key used to find the new id.
                        list.setTexto(nombreInput.getText().toString());
                        database.insertList(list);
                        // The id comes from a lookup by name, not from insertList; the items and
                        // the new row both use it.
                        listaId = database.getListIdByName(list.getTexto());
                        saveItems(listam3u.getItems());
                        Canal canal = new Canal(listaId, nombreInput.getText().toString(), "", "", "https://i.imgur.com/B9xG9FE.jpg", "", 30, "", false);
                        // Appending to the shared list before the reload lets the rebuilt fragment
                        // show the new row.
                        canales.add(canal);
                        refreshCallback.reloadFragment(0);
                    }
                    // The progress dialog is dismissed whether or not items were found; an empty
                    // parse adds nothing and shows no message.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (MalformedURLException e) {
                    showToast("Error en la URL");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IOException e) {
                    showToast("Error IO");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (SecurityException e) {
                    showToast("Error de seguridad");
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }).start();
    }

    /**
     * Inflates the add form and keeps its two fields in instance fields, which the download thread
     * later reads for the name. If either field is empty, OK shows a toast and returns; the dialog
     * still closes because a positive button dismisses it.
     */
    public void showAddDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.add_lista_m3u, null);
        linkInput = view.findViewById(R.id.link_lista);
        nombreInput = view.findViewById(R.id.nombre_lista);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.add_lista);
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (linkInput.getText().toString().isEmpty() || nombreInput.getText().toString().isEmpty()) {
                    Toast.makeText(getContext(), "Ingresa todos los datos correctamente", Toast.LENGTH_LONG).show();
                    return;
                }
                // Not cancelable, so it stays until downloadPlaylist's thread dismisses it on
                // completion or on a caught error.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Cargando contenido...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                downloadPlaylist(linkInput.getText().toString());
            }
        });

        builder.show();
    }



    public PlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Saves the activity in the static context used by showToast, then builds the list and wires
     * the add button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        context = getActivity();
        View view = inflater.inflate(R.layout.fragmento_lista_m3u, container, false);
        setupRecycler(view);
        addButton = view.findViewById(R.id.btn_add_lista);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both read and write must be granted before the storage folder is made and the
                // dialog opens.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    getStorageDir("m3u");
                    showAddDialog();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    requestStoragePermissions();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Returning false from the expand and collapse callbacks keeps the action view from expanding
     * or collapsing.
     */
    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    /**
     * The text change is reported as handled without running the adapter's filter.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Whether or not a rationale should be shown, the same request is made for read and write with
     * request code 2. The result is delivered to the host activity's permission callback.
     */
    public void requestStoragePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

    }

    /**
     * Binds playlist rows to item views and filters them by name. allCanales holds the full list
     * and filteredCanales the shown one; both start as the list given to the constructor. Binding
     * and counting read only filteredCanales.
     */
    public static class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder> implements Filterable {
        /**
         * Receives the theme's selectableItemBackground when the constructor resolves it.
         */
        private final TypedValue typedValue = new TypedValue();
        /**
         * Set from the clicked view on each row tap and passed to LoadChannelTask.
         */
        private Context context;
        private List<Canal> filteredCanales;
        private int backgroundResId;
        private List<Canal> allCanales;

        /**
         * Caches a row's views and starts the thumbnail on the grey logo until Glide replaces it.
         * Row taps are handled by the listener set on itemView in onBindViewHolder.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final View rootView;
            public final ImageView thumbnail;
            public final TextView nameText;
            public final ImageView deleteButton;

            @Override
            public void onClick(View view) {
            }

            public ItemViewHolder(View view) {
                super(view);
                this.rootView = view;
                this.thumbnail = view.findViewById(R.id.cimg);
                this.thumbnail.setImageResource(R.drawable.logo_gris);
                this.nameText = view.findViewById(R.id.item_name);
                this.deleteButton = view.findViewById(R.id.btn_elim_lista);
            }
        }


        /**
         * New listeners are made on each bind, so the delete listener holds the position at bind
         * time. After a removal, the range-change notice rebinds later rows with their new
         * positions.
         */
        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            final Canal canal = filteredCanales.get(position);
            holder.nameText.setText(canal.getNombre());

            // Static image-loader entry point
            Glide.with(holder.thumbnail.getContext()).load(canal.getImagen())
                    .placeholder(R.drawable.logo_gris)
                    .error(R.drawable.logo_gris)
                    .into(holder.thumbnail);

            // A tap starts LoadChannelTask, which shows a progress dialog and opens the items
            // screen for this list.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlaylistAdapter.this.context = view.getContext();
                    new LoadChannelTask(holder, canal, PlaylistAdapter.this.context).execute();
                }
            });
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, canal, position));
        }

        /**
         * The layout is picked from the static mode; setupRecycler passes "", so item_lista_m3u is
         * used for this fragment.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            if (PlaylistFragment.mode == "cambiarCanal") {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listado_canales, viewGroup, false);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_m3u, viewGroup, false);
            }
            // Applies the selectable background resolved in the constructor, so rows show touch
            // feedback.
            view.setBackgroundResource(this.backgroundResId);
            return new ItemViewHolder(view);
        }

        /**
         * Resolves the theme attribute to a resource id and stores the same list reference as both
         * the full and the filtered list. It also overwrites the fragment's static mode.
         */
        public PlaylistAdapter(Context context, List<Canal> canales, String mode, int listId) {
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
            PlaylistFragment.mode = mode;
            this.backgroundResId = typedValue.resourceId;
            this.filteredCanales = canales;
            this.allCanales = canales;
        }

        /**
         * Keeps rows whose name contains the constraint, ignoring case. For example, "dep" keeps
         * "Deportes" and "DEP 2" but drops "Cine"; an empty constraint restores the full list.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String charString = constraint.toString();
                    if (charString.isEmpty()) {
                        filteredCanales = allCanales;
                    } else {
                        List<Canal> filteredList = new ArrayList<>();
                        for (Canal canal : allCanales) {
                            if (canal.getNombre().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(canal);
                            }
                        }
                        filteredCanales = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filteredCanales;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The result is applied again on the UI thread, and the whole list is redrawn.
                    filteredCanales = (ArrayList<Canal>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public int getItemCount() {
            // A null filtered list counts as zero rows.
            return filteredCanales == null ? 0 : filteredCanales.size();
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then opens ActividadListaItemM3u with the list id
     * and name as extras and dismisses the dialog.
     */
    private static class LoadChannelTask extends AsyncTask<Void, Void, Void> {
        Canal canal;
        PlaylistAdapter.ItemViewHolder holder;
        private ProgressDialog progressDialog;
        Context context;

        public LoadChannelTask(PlaylistAdapter.ItemViewHolder holder, Canal canal, Context context) {
            this.canal = canal;
            this.holder = holder;
            this.context = context;
        }

        /**
         * Puts the id and name under ID_LISTA and NOMBRE_LISTA and starts the activity from the
         * row view's context.
         */
        private void openPlaylist() {
            Intent intent = new Intent(context, ActividadListaItemM3u.class);
            Bundle bundle = new Bundle();
            bundle.putInt("ID_LISTA", canal.getId());
            bundle.putString("NOMBRE_LISTA", canal.getNombre());
            intent.putExtras(bundle);

            holder.itemView.getContext().startActivity(intent);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            openPlaylist();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog already exists when
         * openPlaylist checks whether it is showing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Cargando contenido...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
