/*
 * Stores the app's local data in one SQLite database: favorite channels, a points-and-timestamp
 * record, and M3U playlists with their items, plus login and popup tables that no method here
 * reads or writes. Every public method opens the writable database, runs its query or write, and
 * closes it again before returning, so no connection is held between calls. Points are kept as
 * text: the literal "0" after insertInitialPoints, then an encrypted, encoded string after each
 * addPoints. addPoints reads the current value through getPoints and only changes an existing row,
 * so insertInitialPoints has to run first.
 */
package com.app.kickoff.utilidades;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.kickoff.modelos.Playlist;
import com.app.kickoff.modelos.Canal;
import com.app.kickoff.modelos.ItemListaM3u;

import java.util.ArrayList;

public class KickoffDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used only by addPoints, to decrypt the stored total and to encrypt the new one.
     */
    CryptoHelper cipher = new CryptoHelper();
    private SQLiteDatabase database;

    public KickoffDatabaseHelper(Context context) {
        super(context, "WXTVSport.db", null, 1);
        database = getWritableDatabase();
        // Runs the CREATE statements on every construction, not only when the file is new; IF NOT
        // EXISTS makes the repeats harmless.
        createTables(database);
        Log.d("basesss", "0");
    }

    private void createTables(SQLiteDatabase db) {
        Log.d("basesss", "1");
        String createFavoritos = "CREATE TABLE IF NOT EXISTS  favoritos(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "id INTEGER NOT NULL UNIQUE," +
                "nombre TEXT NOT NULL," +
                "genero TEXT NOT NULL," +
                "imagen TEXT NOT NULL);";

        String puntosUsuario = "CREATE TABLE IF NOT EXISTS  puntos_usuario(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "puntos TEXT NOT NULL," +
                "fecha TEXT NOT NULL);";

        String login = "CREATE TABLE IF NOT EXISTS  login(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "estado INTEGER DEFAULT 0);";

        String popup = "CREATE TABLE IF NOT EXISTS  popup(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "codigo TEXT NOT NULL);";

        String itemm3u = "CREATE TABLE IF NOT EXISTS  itemm3u(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "nombre TEXT," +
                "duracion TEXT," +
                "icono TEXT," +
                "idlista TEXT," +
                "url TEXT" +
                ");";

        String listam3u = "CREATE TABLE IF NOT EXISTS  listam3u(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "nombre TEXT NOT NULL" +
                ");";

        db.execSQL(createFavoritos);
        db.execSQL(puntosUsuario);
        db.execSQL(login);
        db.execSQL(popup);
        db.execSQL(itemm3u);
        db.execSQL(listam3u);

    }

    private void openWritable() {
        database = getWritableDatabase();
    }

    private void closeDatabase() {
        if (database != null) {
            database.close();
        }
    }

    public String getPointsDate() {
        openWritable();
        // Stays "0" when the table is empty; otherwise it is the first row's value, seconds since
        // the epoch as written by insertInitialPoints or addPoints.
        String date = "0";
        Cursor cursor = database.rawQuery("SELECT fecha FROM puntos_usuario", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            date = cursor.getString(0);

        }
        cursor.close();
        closeDatabase();
        return date;
    }

    public ArrayList<Canal> getChannelsForList(String idlista) {
        openWritable();
        int id;
        String nombre;
        String url;
        ArrayList<Canal> listaItems = new ArrayList<>();
        String qry = " SELECT _id,nombre,url FROM itemm3u WHERE idlista=? ";
        String[] params = new String[]{idlista};
        Cursor cursor = database.rawQuery(qry, params);
        // moveToFirst returns false for an empty result, which yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                id = cursor.getInt(cursor.getColumnIndex("_id"));
                nombre = cursor.getString(cursor.getColumnIndex("nombre"));
                url = cursor.getString(cursor.getColumnIndex("url"));
                // Only the id, name and url come from the row; the remaining constructor arguments
                // are fixed empty strings, 30 and false.
                Canal item = new Canal(id, nombre, "", url, "", "", 30, "", false);
                listaItems.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        closeDatabase();
        return listaItems;
    }

    public ArrayList<Canal> getPlaylists() {
        openWritable();
        ArrayList<Canal> lista = new ArrayList<>();
        int id;
        String nombre;
        Cursor c = database.rawQuery("select * from listam3u", null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                id = c.getInt(c.getColumnIndex("_id"));
                nombre = c.getString(c.getColumnIndex("nombre"));
                // Playlists reuse Canal: the row's _id and name, plus a constant image string and
                // the same fixed values used for channel items.
                Canal cl = new Canal(id, nombre, "", "", "https://i.imgur.com/B9xG9FE.jpg", "", 30, "", false);
                lista.add(cl);
            } while (c.moveToNext());

        }
        c.close();
        closeDatabase();
        return lista;
    }

    public String getPoints() {
        openWritable();
        String points = "0";
        Cursor cursor = database.rawQuery("SELECT puntos FROM puntos_usuario", null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            points = cursor.getString(0);

        }
        cursor.close();
        closeDatabase();
        Log.d("puntossssi", "" + points);
        return points;

    }

    public int getListIdByName(String listName) {
        openWritable();
        // A result of 0 means no match, since AUTOINCREMENT ids start at 1. nombre is not unique,
        // so when names repeat, the first returned row wins.
        int idLista = 0;
        Cursor cursor = database.query("listam3u", new String[]{"_id"}, "nombre=?", new String[]{listName},
                null, null, null);

        if (cursor.moveToFirst()) {
            idLista = cursor.getInt(0);

        } else {
            System.out.println("Error en la consulta");
        }
        cursor.close();
        closeDatabase();
        return idLista;
    }

    public void addFavorite(Canal canal) {
        openWritable();
        ContentValues values = new ContentValues();
        values.put("id", canal.getId());
        values.put("nombre", canal.getNombre());
        values.put("genero", canal.getGenero());
        values.put("imagen", canal.getImagen());
        // id is UNIQUE, so adding the same channel twice fails; insert reports this by returning
        // -1 instead of throwing, and the result is ignored here.
        database.insert("favoritos", null, values);
        closeDatabase();
    }

    public void insertInitialPoints() {
        openWritable();
        ContentValues values = new ContentValues();
        try {
            long currentDateTimeString = System.currentTimeMillis() / 1000;
            Log.d("currentDateTimeString", "" + currentDateTimeString);
            // The integer 0 goes into a TEXT column and reads back as the string "0", which
            // addPoints treats as an unencrypted zero. Each call adds another row, while the
            // getters read only the first one.
            database.execSQL("INSERT INTO puntos_usuario(puntos, fecha) VALUES(" + 0 + ", '" + currentDateTimeString + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeDatabase();
    }

    public void addPoints(Integer points) {
        openWritable();
        try {
            String storedPoints = getPoints();
            // getPoints() closes the database, so reopen it before the update
            openWritable();
            int currentPoints = 0;
            // Example: stored "0" and points 5 give currentPoints 0 and a new total of 5. Any
            // other stored value must decrypt to a decimal string, or parseInt throws.
            if (!storedPoints.equals("0")) {
                currentPoints = Integer.parseInt(new String(cipher.decrypt(storedPoints)));

            }
            int currentIntegerPoints = currentPoints + points;
            String encryptedPoints = CryptoHelper.encode(cipher.encrypt(currentIntegerPoints + ""));
            long currentDateTimeString = System.currentTimeMillis() / 1000;
            Log.d("currentDateTimeString", "" + currentDateTimeString);
            // There is no WHERE clause, so every row gets the new total and timestamp; with no row
            // yet, nothing changes. Cipher or parse failures go to the catch and skip the update.
            database.execSQL("UPDATE puntos_usuario SET puntos='" + encryptedPoints + "',fecha='" + currentDateTimeString + "'");
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDatabase();

    }

    public long insertItem(ItemListaM3u item) {
        openWritable();
        ContentValues values = new ContentValues();
        values.put("nombre", item.getName());
        values.put("duracion", item.getDuracion());
        values.put("icono", item.getLogo());
        values.put("idlista", item.getIdLista());
        values.put("url", item.getUrl());

        // Returns the new _id, or -1 if the insert failed.
        long id = database.insert("itemm3u", null, values);
        closeDatabase();
        return id;
    }

    public long insertList(Playlist playlist) {
        openWritable();
        ContentValues values = new ContentValues();
        values.put("nombre", playlist.getTexto());

        long id = database.insert("listam3u", null, values);
        closeDatabase();

        return id;
    }


    public void removeFavorite(int id) {
        openWritable();
        String[] idForWhereClause = new String[]{String.valueOf(id)};

        // Matches the channel's own id column, not the table's _id.
        database.delete("favoritos", "id=?", idForWhereClause);
        closeDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public void deleteList(String idLista) {
        openWritable();
        database.delete("listam3u", "_id= ?", new String[]{idLista});
        // Removes the list row and then every item whose idlista holds the same id, so no items
        // remain for a deleted list.
        database.delete("itemm3u", "idlista= ?", new String[]{idLista});
        closeDatabase();
    }

    public int countFavorites() {
        openWritable();
        // count(*) always yields exactly one row, so moveToFirst needs no check.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM favoritos", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        closeDatabase();
        return count;
    }

    public boolean isFavorite(int id) {
        openWritable();
        String[] idForWhereClause = new String[]{String.valueOf(id)};
        Cursor cursor = database.rawQuery("SELECT * FROM favoritos where id=?", idForWhereClause);

        // Any matching row means the channel is a favorite; the row's contents are never read.
        if (cursor.moveToFirst()) {

            cursor.close();
            closeDatabase();
            return true;
        }
        cursor.close();
        closeDatabase();
        return false;
    }

}
