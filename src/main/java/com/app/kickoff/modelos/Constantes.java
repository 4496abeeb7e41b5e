/*
 * Process-wide static holder for app settings. Six final hex strings are passed to one shared
 * CryptoHelper by their getters on every call. Each getter returns the result as a String, or null
 * when decryption throws. The other public static fields are mutable: they start empty, with
 * PUBTIPO at zero and GET_PUB at "true", and are read and written through plain static accessors.
 * Any code can therefore change them, and every reader sees the last value written.
 */
package com.app.kickoff.modelos;

import com.android.volley.toolbox.HurlStack;

import com.app.kickoff.utilidades.CryptoHelper;

import java.util.ArrayList;
import java.util.TimeZone;

public class Constantes {
    /**
     * A single instance serves every decrypting getter and is created when the class is first
     * loaded.
     */
    static CryptoHelper decryptor = new CryptoHelper();
    // Encrypted values, decrypted on demand by the getters below
    public static final String GET_CANAL = "c18ef4975c986debd49cb2e43f31db0463c62599f6b5cde4095c2830a3c014ac70ebdbddb56ca93f2cf1d81ad76017da";
    public static final String GET_CANALES = "c18ef4975c986debd49cb2e43f31db049f5173b2908825a31fdaaa8f227ec56b2975fc1c11fc5e4352d786b282e48fef";
    public static final String GET_CONTACTO = "c18ef4975c986debd49cb2e43f31db04d2668989711a8fb9a448249a1c9637a4";
    public static final String GET_EVENTO = "c18ef4975c986debd49cb2e43f31db04e42e171743a87fe81171c53556fad8e15657f432aac99396fb3d13da1a15eb49";
    public static final String GET_EVENTOS = "c18ef4975c986debd49cb2e43f31db04e42e171743a87fe81171c53556fad8e1edd90f5781eb59af9ef699c6ab41a2c8";
    public static final String GET_TOKEN = "c18ef4975c986debd49cb2e43f31db04e040d9c4aa3f8c3a9fc785916151a449";
    /**
     * Fixed at compile time and has no setter, unlike the mutable fields that follow.
     */
    public static final String GET_V = "1.1";
    /**
     * Null until setHurlStack is called.
     */
    public static HurlStack hurlStack;
    /**
     * Despite the GET_ prefix, this field is mutable through setPub and holds the string "true"
     * rather than a boolean.
     */
    public static String GET_PUB = "true";
    /**
     * GET_TK and GET_UID are likewise mutable, through setTk and setUid, and start empty.
     */
    public static String GET_TK = "";
    public static String GET_UID = "";
    public static String PUBID = "";
    public static String PUB01 = "";
    public static String PUB02 = "";
    public static String PUB03 = "";
    public static String PUB04 = "";
    public static String PUB05 = "";
    public static String PUBAO = "";
    public static String PUBCI = "";
    public static String PUBC1 = "";
    public static String PUBC2 = "";
    public static String PUBC3 = "";
    public static String PUBC4 = "";
    public static String PUBUI = "";
    public static String MODAL = "";
    public static int PUBTIPO = 0;
    public static String PNAME = "";
    /**
     * Raw ArrayList with no element type, so readers must cast its elements.
     */
    public static ArrayList NOAPPS = new ArrayList();
    public static String APPBLOCK = "";
    public static String PCKBLOCK = "";
    public static String DRM = "";


    /**
     * Resolved once at class load. TimeZone.getTimeZone returns GMT for an ID it does not
     * recognise.
     */
    public static final TimeZone GET_TIMERZONE = TimeZone.getTimeZone("Europe/Paris");

    public static String getAPPBLOCK() {
        return APPBLOCK;
    }

    /**
     * Decrypts GET_CANAL afresh on each call and wraps the result in a new String. Any exception
     * is printed and swallowed, which leaves str null, so callers must handle a null return.
     */
    public static String getCanal() {
        String str = null;
        try {
            str = new String(decryptor.decrypt(GET_CANAL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same decrypt-or-null pattern as getCanal, applied to GET_CANALES.
     */
    public static String getCanales() {
        String str = null;
        try {
            str = new String(decryptor.decrypt(GET_CANALES));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same decrypt-or-null pattern, applied to GET_CONTACTO.
     */
    public static String getContacto() {
        String str = null;
        try {
            str = new String(decryptor.decrypt(GET_CONTACTO));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getDRM() {
        return DRM;
    }

    /**
     * Same pattern, applied to GET_EVENTO. getEventos below uses GET_EVENTOS.
     */
    public static String getEvento() {
        String str = null;
        try {
            str = new String(decryptor.decrypt(GET_EVENTO));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getEventos() {
        String str = null;
        try {
            str = new String(decryptor.decrypt(GET_EVENTOS));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the stack stored by the last setHurlStack call, or null if none was stored.
     */
    public static HurlStack getHurlStack() {
        return hurlStack;
    }

    public static String getMODAL() {
        return MODAL;
    }

    /**
     * Hands out the stored list object itself, so changes made by a caller are seen by every other
     * reader.
     */
    public static ArrayList getNOAPPS() {
        return NOAPPS;
    }

    public static String getPCKBLOCK() {
        return PCKBLOCK;
    }

    public static String getPNAME() {
        return PNAME;
    }

    public static String getPUB01() {
        return PUB01;
    }

    public static String getPUB02() {
        return PUB02;
    }

    public static String getPUB03() {
        return PUB03;
    }

    public static String getPUB04() {
        return PUB04;
    }

    public static String getPUB05() {
        return PUB05;
    }

    public static String getPUBAO() {
        return PUBAO;
    }

    public static String getPUBC1() {
        return PUBC1;
    }

    public static String getPUBC2() {
        return PUBC2;
    }

    public static String getPUBC3() {
        return PUBC3;
    }

    public static String getPUBC4() {
        return PUBC4;
    }

    public static String getPUBCI() {
        return PUBCI;
    }

    public static String getPUBID() {
        return PUBID;
    }

    public static int getPUBTIPO() {
        return PUBTIPO;
    }

    public static String getPUBUI() {
        return PUBUI;
    }

    /**
     * Returns the current mutable GET_PUB value, not a constant.
     */
    public static String getPub() {
        return GET_PUB;
    }

    /**
     * Every caller gets the same shared TimeZone instance.
     */
    public static TimeZone getTimerzone() {
        return GET_TIMERZONE;
    }

    /**
     * Returns GET_TK as last set. This is unrelated to getToken, which decrypts GET_TOKEN.
     */
    public static String getTk() {
        return GET_TK;
    }

    /**
     * Same decrypt-or-null pattern, applied to GET_TOKEN.
     */
    public static String getToken() {
        String str = null;
        try {
            str = new String(decryptor.decrypt(GET_TOKEN));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getUid() {
        return GET_UID;
    }

    /**
     * Returns the compile-time constant GET_V.
     */
    public static String getV() {
        return GET_V;
    }

    public static void setAPPBLOCK(String aPPBLOCK) {
        APPBLOCK = aPPBLOCK;
    }

    public static void setDRM(String dRM) {
        DRM = dRM;
    }

    /**
     * The stored reference is returned by every later getHurlStack call, and passing null clears
     * it.
     */
    public static void setHurlStack(HurlStack stack) {
        hurlStack = stack;
    }

    public static void setMODAL(String mODAL) {
        MODAL = mODAL;
    }

    /**
     * Replaces the list reference without copying, so later changes to the caller's list show
     * through getNOAPPS.
     */
    public static void setNOAPPS(ArrayList nOAPPS) {
        NOAPPS = nOAPPS;
    }

    public static void setPCKBLOCK(String pCKBLOCK) {
        PCKBLOCK = pCKBLOCK;
    }

    public static void setPNAME(String pNAME) {
        PNAME = pNAME;
    }

    public static void setPUB01(String pUB01) {
        PUB01 = pUB01;
    }

    public static void setPUB02(String pUB02) {
        PUB02 = pUB02;
    }

    public static void setPUB03(String pUB03) {
        PUB03 = pUB03;
    }

    public static void setPUB04(String pUB04) {
        PUB04 = pUB04;
    }

    public static void setPUB05(String pUB05) {
        PUB05 = pUB05;
    }

    public static void setPUBAO(String pUBAO) {
        PUBAO = pUBAO;
    }

    public static void setPUBC1(String pUBC1) {
        PUBC1 = pUBC1;
    }

    public static void setPUBC2(String pUBC2) {
        PUBC2 = pUBC2;
    }

    public static void setPUBC3(String pUBC3) {
        PUBC3 = pUBC3;
    }

    public static void setPUBC4(String pUBC4) {
        PUBC4 = pUBC4;
    }

    public static void setPUBCI(String pUBCI) {
        PUBCI = pUBCI;
    }

    public static void setPUBID(String pUBID) {
        PUBID = pUBID;
    }

    /**
     * Accepts any int, with no range check.
     */
    public static void setPUBTIPO(int pUBTIPO) {
        PUBTIPO = pUBTIPO;
    }

    public static void setPUBUI(String pUBUI) {
        PUBUI = pUBUI;
    }

    /**
     * Accepts any string, not only "true", and getPub returns it unchanged.
     */
    public static void setPub(String pub) {
        GET_PUB = pub;
    }

    public static void setTk(String tk) {
        GET_TK = tk;
    }

    /**
     * Overwrites GET_UID for all readers.
     */
    public static void setUid(String uid) {
        GET_UID = uid;
    }
}
