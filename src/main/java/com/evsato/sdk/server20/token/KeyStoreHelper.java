/*
 * Chooses, once per install, which of two token encryption schemes to use, and sends every encrypt
 * and decrypt call to it. createKeys reads or sets the choice in the "thekeyweKeyApi" preferences
 * file, then prepares that scheme: TokenCrypto for GCM, or an RSA-wrapped AES key through
 * KeyStoreHelperRSA. The choice lives in the static helperKind, which encrypt and decrypt read, so
 * createKeys should run in each process before them. While helperKind is still null, both calls
 * take the RSA path. clear erases the stored choice, the wrapped key entry and "fixedIv", so the
 * next createKeys behaves as on a fresh install.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

public class KeyStoreHelper {

    static final String keyAlias = "theEvsaTo.com";
    /**
     * Set only by loadHelperKind and shared by every caller in the process; it lives in memory,
     * and the preference written alongside it is what survives a restart.
     */
    private static HelperKind helperKind;

    private enum HelperKind { RSA, GCM }

    public static void createKeys(Context context) throws KeyStoreException, IOException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        loadHelperKind(context);

        if (helperKind == HelperKind.GCM) {
            TokenCrypto.init(context);
        } else if (helperKind == HelperKind.RSA) {
            KeyStoreHelperRSA.ensureKeyPair(context, keyAlias);
        }
    }

    // Picks GCM on fresh installs with API 23+, otherwise keeps the stored kind or falls back to RSA
    private static void loadHelperKind(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "thekeyweKeyApi", Context.MODE_PRIVATE);
        String aesKeyValue = prefs.getString("thekeyweKeyApi", null);
        String helperKindType = prefs.getString("helperKindType", null);
        // A wrapped key saved with no saved kind falls to the last branch and keeps RSA, the
        // scheme storeWrappedAesKey writes that key for.
        if (helperKindType == null && aesKeyValue == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                helperKind = HelperKind.GCM;
            } else {
                helperKind = HelperKind.RSA;
            }
        } else if (helperKindType != null) {
            // A stored string that matches neither enum name leaves helperKind as it was.
            if (helperKindType.equals(HelperKind.GCM.toString())) {
                helperKind = HelperKind.GCM;
            } else if (helperKindType.equals(HelperKind.RSA.toString())) {
                helperKind = HelperKind.RSA;
            }
        } else {
            helperKind = HelperKind.RSA;
        }
        // The resolved kind is written back on every call, so the first decision sticks on later
        // launches.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("helperKindType", helperKind.toString());
        editor.apply();
        editor.commit();
    }

    public static void clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "thekeyweKeyApi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Putting null in a SharedPreferences editor removes the key, so afterwards both lookups
        // in loadHelperKind return null and the install is treated as fresh.
        editor.putString("thekeyweKeyApi", null);
        editor.putString("helperKindType", null);
        editor.putString("fixedIv", null);
        editor.apply();
        editor.commit();
    }

    static String encrypt(Context context, String text) {
        try {
            if (helperKind == HelperKind.GCM) {
                return TokenCrypto.encrypt(text);
            } else {
                return KeyStoreHelperRSA.encryptAes(context, keyAlias, text);
            }
        } catch (Exception e) {
            // Any failure returns the input unchanged instead of throwing, so the caller gets a
            // string back either way.
            e.printStackTrace();
            return text;
        }
    }

    static String decrypt(Context context, String text) {
        try {
            if (helperKind == HelperKind.GCM) {
                return TokenCrypto.decrypt(text);
            } else {
                return KeyStoreHelperRSA.decryptAes(context, keyAlias, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }
    }
}
