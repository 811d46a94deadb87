/*
 * Stores typed settings as encrypted strings in one preferences file and reads them back with
 * defaults. Setters turn the value into text and pass it to saveEncryptedPreference. Getters call
 * getEncryptedPreference and parse the result, falling back to a default when the key is missing,
 * empty or unparseable.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value, including booleans and numbers stored as text, goes through KeyStoreHelper
 * encryption into the "prefEvsato" file.
 */
public class PreferencesUtilApi {

    static void saveEncryptedPreference(Context context, String prefKey, String prefValue) {
        // Null and empty values are saved as "" without encryption, and getEncryptedPreference
        // returns "" without decrypting, so both read back as missing.
        if (prefValue != null && !prefValue.equals("")) {
            prefValue = KeyStoreHelper.encrypt(context, prefValue);
        } else {
            prefValue = "";
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(prefKey, prefValue).apply();
        editor.commit();
    }

    static String getEncryptedPreference(Context context, String prefKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        String content = sharedPreferences.getString(prefKey, "");

        if (!content.equals("")) {
            // If decryption fails, KeyStoreHelper returns the stored ciphertext, which the typed
            // getters then fail to parse and replace with their default.
            content = KeyStoreHelper.decrypt(context, content);
        }
        return content;
    }

    public static void setPreferencesBool(Context context, String prefKey, boolean prefValue) {
        saveEncryptedPreference(context, prefKey, String.valueOf(prefValue));
    }
    /**
     * A null Long is saved as the text "null", which getPreferencesLong cannot parse, so it
     * returns 0.
     */
    public static void setPreferencesLong(Context context, String prefKey, Long prefValue) {
        saveEncryptedPreference(context, prefKey, String.valueOf(prefValue));
    }
    public static void setPreferencesInt(Context context, String prefKey, int prefValue) {
        saveEncryptedPreference(context, prefKey, String.valueOf(prefValue));
    }

    public static boolean getPreferencesBool(Context context, String prefKey) {
        String content = getEncryptedPreference(context, prefKey);
        // Boolean.valueOf does not throw: "true" in any letter case gives true, and everything
        // else gives false.
        return content.equals("") ? false : Boolean.valueOf(content);
    }
    /**
     * Defaults to true only when nothing is stored; a stored string such as "yes" gives false
     * through Boolean.valueOf.
     */
    public static boolean getPreferencesBoolTrue(Context context, String prefKey) {
        String content = getEncryptedPreference(context, prefKey);
        boolean result = true;
        if (!content.equals("")) {
            try {
                result = Boolean.valueOf(content);
            } catch (Exception e) {result = true;}
        }
        return result;
    }
    public static Long getPreferencesLong(Context context, String prefKey) {
        String content = getEncryptedPreference(context, prefKey);
        long result = 0;
        if (!content.equals("")) {
            try {
                result = Long.valueOf(content);
            } catch (Exception e) {result = 0;}
        }
        return result;
    }
    /**
     * Out-of-range text such as "3000000000" throws NumberFormatException and yields 0.
     */
    public static int getPreferencesInt(Context context, String prefKey) {
        String content = getEncryptedPreference(context, prefKey);
        int result = 0;
        if (!content.equals("")) {
            try {
                result = Integer.valueOf(content);
            } catch (Exception e) {result = 0;}
        }
        return result;
    }
    /**
     * Behaves like getPreferencesInt, except that 1 is returned for missing or unparseable values.
     */
    public static int getPreferencesIntDefOne(Context context, String prefKey) {
        String content = getEncryptedPreference(context, prefKey);
        int result = 1;
        if (!content.equals("")) {
            try {
                result = Integer.valueOf(content);
            } catch (Exception e) {result = 1;}
        }
        return result;
    }
}
