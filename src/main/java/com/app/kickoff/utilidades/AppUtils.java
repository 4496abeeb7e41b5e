/*
 * Groups static helpers for hashing, package checks, RSA encryption and uninstall prompts, plus an
 * instance that sizes a grid. The instance measures one inflated item layout once in its
 * constructor, and computeColumns later divides the screen width by that size. encrypt gets its
 * RSA public key from an asset through loadPublicKey, which keeps the parsed key in a static map
 * shared by every call. checkBlockedApps walks the entry list from Constantes, writes each entry
 * back into Constantes as it goes, and asks isPackageInstalled about each one.
 */
package com.app.kickoff.utilidades;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.app.kickoff.modelos.AppEntry;
import com.app.kickoff.modelos.Constantes;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AppUtils {

    /**
     * Supplies the screen width in pixels that computeColumns divides among columns.
     */
    DisplayMetrics displayMetrics;
    /**
     * mColumnWidth is fixed once by the constructor; mSpareWidth is recomputed on every
     * computeColumns call as the pixels left after the chosen columns.
     */
    private int mColumnWidth, mSpareWidth;
    /**
     * Keys stay here for the life of the process, and loadPublicKey always stores and looks up
     * under the single name "public_key".
     */
    private static final Map<String, PublicKey> mKeyCache = new HashMap<>();
    private static Cipher cipher;

    public AppUtils(Context context, int layout) {
        View item = View.inflate(context, layout, null);
        // 0,0 for onMeasure
        item.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so this is the layout's natural width; 5 pixels
        // are taken off before it is used as the column width.
        mColumnWidth = item.getMeasuredWidth() - 5;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    //Metodo para obtener el hash md5 de un string
    public static String md5(final String s) {
        // Returns 32 lowercase hex characters for the UTF-8 bytes of s, or null when MD5 or UTF-8
        // is unavailable; a null s throws NullPointerException, which this catch does not handle.
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // OR-ing 0x100 forces three hex digits so substring(1, 3) keeps exactly two with any
            // leading zero, e.g. byte 0x0A gives 0x10A, then "10a", then "0a".
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));
            return hexString.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        // Reached only when one of the two caught exceptions was thrown.
        return null;
    }

    //Metodo para verificar si paquete de aplicacion existe
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The package is judged present when this call does not throw; the GET_ACTIVITIES flag
            // only adds data to the result, which is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Metodo para verificar que lista de apps bloqueadas exista en telefono
    public static boolean checkBlockedApps(boolean value, Context context) {
        // Each entry value is read as "package:appName"; the method stops at the first installed
        // package.
        ArrayList<AppEntry> noapps = Constantes.getNOAPPS();
        for (int i = 0; i < noapps.size(); i++) {
            String app = noapps.get(i).getValue();
            String[] parts = app.split(":");
            String packageName = parts[0];
            // An entry with no colon gets an empty app name, and text after a second colon is
            // dropped.
            String appName = parts.length > 1 ? parts[1] : "";
            // Constantes is written before the check, so on a true return it names the installed
            // match; on false it names the last entry, and an empty list leaves it unchanged.
            Constantes.setPCKBLOCK(packageName);
            Constantes.setAPPBLOCK(appName);
            if (AppUtils.isPackageInstalled(context, packageName)) {
                return true;
            }
        }
        return false;
    }

    //Metodo para encriptar contra clave publica
    public static String encrypt(String plainText, Context context) {
        // The builder stays empty if any step throws, so failure returns "" rather than null.
        StringBuilder encryptedString = new StringBuilder();
        try {
            // get key
            PublicKey rsaKey = loadPublicKey("data.dat", context);
            // The shared static cipher is replaced on each call; with PKCS#1 padding, plaintext
            // longer than the key size in bytes minus 11 throws IllegalBlockSizeException, which
            // is logged and yields "".
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
            Log.d("publicKey111", cipher.toString());
            // getBytes() uses the platform default charset, and NO_WRAP keeps the Base64 output on
            // a single line.
            encryptedString.append(Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            Log.e("Utilidad","NoSuchAlgorithmException" + " " + "encryp");
        } catch (NoSuchPaddingException e) {
            Log.e("Utilidad","NoSuchPaddingException" + " " + "encryp");
        } catch (BadPaddingException e) {
            Log.e("Utilidad","BadPaddingException" + " " + "encryp");
        } catch (IllegalBlockSizeException e) {
            Log.e("Utilidad","IllegalBlockSizeException" + " " + "encryp");
        } catch (InvalidKeyException e) {
            Log.e("Utilidad","InvalidKeyException" + " " + "encryp");
        } catch (Exception e) {
            Log.e("Utilidad","Exception" + " " + "encryp");
        }
        return encryptedString.toString();
    }

    private static PublicKey loadPublicKey(String fileKey, Context context) throws Exception {
        // The lookup ignores fileKey, so once any file has been loaded, a call with another file
        // name still gets the first key.
        PublicKey publicKey = mKeyCache.get("public_key");
        if (publicKey != null)
            return publicKey;

        AssetManager assetManager = context.getAssets();
        InputStream is = assetManager.open(fileKey);
        byte[] data = new byte[is.available()];
        is.read(data);
        is.close();

        // The asset must hold DER-encoded X.509 SubjectPublicKeyInfo bytes, otherwise
        // generatePublic throws and encrypt's catch-all logs it.
        X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(data);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        publicKey = keyFactory.generatePublic(pubKeySpec);

        mKeyCache.put("public_key", publicKey);
        Log.d("publicKey", publicKey.toString());
        return publicKey;
    }

    //Metodo desinstalar aplicaciones apk
    public static void uninstallPackage(Context context, String packageName) {
        // ACTION_DELETE only opens the system uninstall prompt, and nothing is removed unless the
        // user confirms there; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + packageName));
        String uri = "package:" + packageName;
        Log.d("uuuuiiii",uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    //Calcula cuantas columnas caben en el ancho de la pantalla
    public int computeColumns() {
        // Example: a 1080-pixel screen with 300-pixel columns gives 3 columns and 180 spare; 180 /
        // 6 = 30 is at least 15, so 3 is returned.
        int sw = displayMetrics.widthPixels;
        // At least one column is returned even when the item is wider than the screen.
        int n = Math.max(1, sw / mColumnWidth);
        mSpareWidth = sw - (n * mColumnWidth);

        // When the spare width per column side falls under 15 pixels, one column is dropped: 1080
        // with 350-pixel columns gives 3 and 30 spare, 30 / 6 = 5, so 2 columns with 380 spare.
        if (n > 1 && mSpareWidth / (n * 2) < 15) {
            n = n - 1;
            mSpareWidth = sw - (n * mColumnWidth);
        }
        return n;
    }

}
