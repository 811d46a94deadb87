/*
 * Stores token fields in one SQLite table of key/value text rows, one row for each field, which
 * onCreate seeds with empty strings. A single instance for the process opens the writable database
 * in its constructor, and every accessor goes through queryValue or updateValue on that one
 * handle. Setters only UPDATE existing rows, so they rely on the seeded keys. destroy and
 * onUpgrade drop and reseed the table, which resets every field to "". Numbers are stored as
 * decimal text and parsed when read.
 */
package com.evsato.sdk.server20.token.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class TokenDBHelper extends SQLiteOpenHelper {

    /**
     * Built by the first getInstance call and then reused, so any context passed later is ignored.
     */
    private static TokenDBHelper instance;
    private SQLiteDatabase database;

    public static TokenDBHelper getInstance(Context context) {
        if (instance == null) {
            // Version 1. Raising it runs onUpgrade, which discards all stored values.
            instance = new TokenDBHelper(context, "TokenData.db", null, 1);
        }

        return instance;
    }

    private TokenDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // Opening here runs onCreate on a fresh install, so the table and its rows exist before
        // any accessor is called.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // KeyName is the primary key, so each key has exactly one row and a second insert of the
        // same key fails.
        db.execSQL("create table TOKEN_DATA (KeyName TEXT primary key , VALUE TEXT )");

        // The key is written straight into the SQL by String.format; that is done only with the
        // constant keys listed here.
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "authType", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "tokenType", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "userToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "accessToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "refreshToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "expiresIn", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "expirationTimeToken", ""));
        db.execSQL(String.format(Locale.getDefault(), "insert into TOKEN_DATA values('%s','%s')", "googleAuthServerClientId", ""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with no migration, so stored tokens are lost on a version change.
        db.execSQL("Drop table if exists TOKEN_DATA");
        onCreate(db);
    }

    /**
     * Errors are swallowed, and the table is recreated with its seeded empty values here.
     */
    public void destroy() {
        try {
            database.execSQL("Drop table if exists TOKEN_DATA");
            onCreate(database);
        } catch (Exception e) {
        }
    }

    private String queryValue(String key) {
        // SQLite matches column names without regard to case, so "value" refers to the VALUE
        // column.
        String query = "SELECT value FROM TOKEN_DATA WHERE KeyName = ?";

        Cursor cursor = database.rawQuery(query, new String[]{key});
        String value = "";
        // A missing key returns "". A row whose VALUE is SQL NULL makes getString return null,
        // which the getters turn into "".
        if (cursor.getCount() != 0) {
            if (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
        }
        cursor.close();

        return value;
    }

    private void updateValue(String key, String value) {
        String query = "UPDATE TOKEN_DATA SET value = ? WHERE KeyName = ?";
        // An unknown key updates zero rows and raises no error.
        database.execSQL(query, new Object[]{value, key});
    }

    public int getAuthType() {
        String tmp = queryValue("authType");
        // The seeded "" does not parse as an int, so setAuthType must have been called before this
        // is read.
        return Integer.valueOf((tmp == null) ? "" : tmp);
    }

    public void setAuthType(int authType) {
        // Stored as decimal text, for example 10 becomes "10".
        updateValue("authType", String.valueOf(authType));
    }

    public String getTokenType() {
        String tmp = queryValue("tokenType");
        return (tmp == null) ? "" : tmp;
    }

    public void setTokenType(String tokenType) {
        updateValue("tokenType", tokenType);
    }

    public String getUserToken() {
        String tmp = queryValue("userToken");
        return (tmp == null) ? "" : tmp;
    }

    public void setUserToken(String userToken) {
        updateValue("userToken", userToken);
    }

    public String getAccessToken() {
        String tmp = queryValue("accessToken");
        return (tmp == null) ? "" : tmp;
    }

    public void setAccessToken(String accessToken) {
        updateValue("accessToken", accessToken);
    }

    public String getRefreshToken() {
        String tmp = queryValue("refreshToken");
        return (tmp == null) ? "" : tmp;
    }

    public void setRefreshToken(String refreshToken) {
        updateValue("refreshToken", refreshToken);
    }

    public int getExpiresIn() {
        String tmp = queryValue("expiresIn");
        tmp = (tmp == null) ? "" : tmp;

        // An empty value gives 0, for example "" becomes 0 and "3600" becomes 3600. Other
        // non-numeric text throws NumberFormatException.
        return tmp.equals("") ? 0 : Integer.valueOf(tmp);
    }

    public void setExpiresIn(int expiresIn) {
        updateValue("expiresIn", String.valueOf(expiresIn));
    }

    public long getExpirationTimeToken() {
        String tmp = queryValue("expirationTimeToken");
        tmp = (tmp == null) ? "" : tmp;

        // Follows the same rules as getExpiresIn, but parses the value as a long.
        return tmp.equals("") ? 0 : Long.valueOf(tmp);
    }

    public void setExpirationTimeToken(long expirationTimeToken) {
        updateValue("expirationTimeToken", String.valueOf(expirationTimeToken));
    }

    public String getGoogleAuthServerClientId() {
        String tmp = queryValue("googleAuthServerClientId");
        return (tmp == null) ? "" : tmp;
    }

    public void setGoogleAuthServerClientId(String googleAuthServerClientId) {
        // A null value is stored as SQL NULL, so it is read back as "".
        updateValue("googleAuthServerClientId", googleAuthServerClientId);
    }
}
