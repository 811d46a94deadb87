/*
 * Static helpers over one SharedPreferences file: each setter opens it, writes a single key
 * through a fresh Editor and saves it, and each getter reads a single key with a fixed fallback.
 * The class keeps no state of its own, so calls need no particular order, and every call looks the
 * file up again through the given Context. Several getters differ only in their fallback, so the
 * getter a caller picks decides what an absent key reads as.
 */
package com.quavolio.evsato.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * All values share one private preferences file, "prefEvsato", so a key must be read back with the
 * type it was written with; SharedPreferences throws ClassCastException otherwise.
 */
public class PreferencesUtil {

    /**
     * String을 저장합니다.
     */
    public static void setPreferencesString(Context _Context, String _key, String _param){
        // MODE_PRIVATE limits the file to this app's own user id.
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // apply() queues the change asynchronously; the following commit() on the same Editor runs
        // synchronously on the calling thread, and its boolean result is discarded. Passing a null
        // _param to putString removes the key.
        editor.putString(_key, _param).apply();
        editor.commit();
    }

    /**
     * String을 저장합니다.(Set)
     */
    public static void setPreferencesStringSet(Context _Context, String _key, Set<String> _param){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A null _param removes the key, as SharedPreferences.Editor does for putStringSet.
        editor.putStringSet(_key, _param).apply();
        editor.commit();
    }

    /**
     * boolean을 저장합니다.
     */
    public static void setPreferencesBool(Context _Context, String _key, boolean _param){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(_key, _param).apply();
        editor.commit();
    }

    /**
     * Long 정수를 저장합니다.
     */
    public static void setPreferencesLong(Context _Context, String _key, Long _param){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // _param is a boxed Long that putLong unboxes, so passing null throws NullPointerException
        // before anything is written.
        editor.putLong(_key, _param).apply();
        editor.commit();
    }

    /**
     * Int를 저장합니다.
     */
    public static void setPreferencesInt(Context _Context, String _key, int _param){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(_key, _param).apply();
        editor.commit();
    }
    /**
     * String을 가져 옵니다. (기본값 "")
     */
    public static String getPreferencesString(Context _Context, String _key){

        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        // An absent key and a stored empty string both return "", so callers cannot tell them
        // apart.
        return pref.getString(_key, "");
    }

    /**
     * String을 가져 옵니다.(Set)
     */
    public static Set<String> getPreferencesStringSet(Context _Context, String _key){

        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        // A new empty HashSet is built on every call but returned only when the key is absent; a
        // set returned for a stored key must not be modified in place.
        return pref.getStringSet(_key, new HashSet<String>());
    }

    /**
     * boolean을 가져옵니다. (기본값 false)
     */
    public static boolean getPreferencesBool(Context _Context, String _key){

        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        return pref.getBoolean(_key, false);
    }

    /**
     * boolean을 가져옵니다. (기본값 true)
     */
    public static boolean getPreferencesBoolTrue(Context _Context, String _key){

        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        // Same lookup as getPreferencesBool; only the fallback differs, so an unset key reads
        // false there and true here.
        return pref.getBoolean(_key, true);
    }

    /**
     * Long 정수를 가져 옵니다. (기본값 -1)
     */
    public static Long getPreferencesLong(Context _Context, String _key){

        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        // getLong returns a primitive that is boxed into the Long result; a stored -1 looks the
        // same as an absent key.
        return pref.getLong(_key, -1);
    }

    /**
     * Int를 가져옵니다. (기본값 0)
     */
    public static int getPreferencesInt(Context _Context, String _key){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        return pref.getInt(_key, 0);
    }


    /**
     * Int를 가져옵니다. (기본값 -1)
     */
    public static int getPreferencesIntDefMinus(Context _Context, String _key){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        // For an unset key the three int getters return 0, -1 and 1 respectively; a stored value
        // comes back unchanged from each of them.
        return pref.getInt(_key, -1);
    }

    /**
     * Int를 가져옵니다. (기본값 1)
     */
    public static int getPreferencesIntDefOne(Context _Context, String _key){
        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        return pref.getInt(_key, 1);
    }
    /**
     * 저장된 Data를 삭제합니다.
     */
    public static void removePreferencesData(Context _Context, String _key) {

        SharedPreferences pref = _Context.getSharedPreferences("prefEvsato", _Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removing a key that was never written leaves the file unchanged.
        editor.remove(_key).apply();
        editor.commit();
    };
}
