/*
 * Stores door-activity log rows in one SQLite table, ACTIVITY_LOG, in the file ActivityLog.db, and
 * reads them back as JSON. getInstance hands out one process-wide instance. Its constructor opens
 * the writable database at once, so table creation or upgrade runs during the first getInstance
 * call. Every method builds its SQL text with String.format and runs it on that one shared
 * connection. insert adds a row, the two delete overloads remove rows by idx or by userId, and the
 * two select methods return a single row as a JSONObject or null.
 */
package com.quavolio.evsato.service.sendlog.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import org.json.JSONObject;

public class ActivityLogDBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance and kept for the life of the process; once it exists, later
     * calls do not use their Context argument.
     */
    private static ActivityLogDBHelper instance;
    private SQLiteDatabase database;

    public static ActivityLogDBHelper getInstance(Context context){
        if(instance == null){
            // Schema version 2: a file with a lower version goes through onUpgrade, which drops
            // the table and recreates it, so its stored rows are lost.
            instance = new ActivityLogDBHelper(context, "ActivityLog.db", null , 2);
        }
        return instance;
    }

    private ActivityLogDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
        // Opening here means onCreate or onUpgrade runs inside the first getInstance call rather
        // than on the first query.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table ACTIVITY_LOG (" +
                "idx INTEGER primary key autoincrement, " +
                "userId INTEGER, " +
                "userName INTEGER, " +
                "actTime TEXT, " +
                "action INTEGER, " +
                "doorId INTEGER, " +
                "doorName TEXT, " +
                "btMac TEXT, " +
                "language TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No data is carried over: the table is dropped and rebuilt with the current schema.
        sqLiteDatabase.execSQL("Drop table if exists ACTIVITY_LOG");
        onCreate(sqLiteDatabase);
    }

    /**
     * Every String argument must be non-null, because replace is called on each one before the
     * query is built.
     */
    public void insert(long userId, String userName, String activityTime, int action ,long doorId, String doorName, String btWifi, String language){

        // Single quotes are doubled so the values stay inside their SQL string literals
        userName = userName.replace("'", "''");
        doorName = doorName.replace("'", "''");
        activityTime = activityTime.replace("'", "''");
        btWifi = btWifi.replace("'", "''");
        language = language.replace("'", "''");

        // The first value is null so SQLite assigns idx from the autoincrement key, and the eight
        // remaining values follow the column order of onCreate; for example userId 7 and userName
        // O'Neil give ...,7,'O''Neil',... in the statement.
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ACTIVITY_LOG VALUES(");
        query.append("null,%d,'%s','%s',%d, %d,'%s','%s','%s')");
        // Locale.ROOT keeps each %d as plain ASCII digits whatever the device locale is.
        query = new StringBuilder(String.format(Locale.ROOT
                , query.toString()
                , userId    // userId
                , userName    // userName
                , activityTime  // activityTime
                , action  // action
                , doorId  // doorId
                , doorName //doorName
                , btWifi //btWifi
                , language //language
        ));
        database.execSQL(query.toString());
    }

    /**
     * The overload is chosen by the argument's static type: delete(5) with an int removes the row
     * whose idx is 5, while delete(5L) goes to the userId version below.
     */
    public void delete(int idx){

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ACTIVITY_LOG WHERE idx = %d");
        query = new StringBuilder(String.format(Locale.ROOT
                , query.toString()
                , idx    // idx
        ));

        database.execSQL(query.toString());
    }

    /**
     * Removes every row stored for this user, whatever their idx values.
     */
    public void delete(long userId){
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ACTIVITY_LOG WHERE userId = %d");
        query = new StringBuilder(String.format(Locale.ROOT
                , query.toString()
                , userId    // userId
        ));
        database.execSQL(query.toString());
    }

    /**
     * Returns the first matching row as a JSONObject, or null when the user has no rows; with
     * LIMIT 1 and no ORDER BY, SQLite decides which of several matching rows comes back.
     */
    public JSONObject select(long userId){

        StringBuilder query = new StringBuilder();
        query.append("SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG WHERE userId = %d LIMIT 1");
        query = new StringBuilder(String.format(Locale.ROOT
                , query.toString()
                , userId
        ));

        Cursor cursor = database.rawQuery(query.toString(), null);

        JSONObject jsonObject = null;
        if(cursor.moveToNext()){

            // userId is put as a string, while idx, action and doorId are put as ints.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("idx", cursor.getInt(0));
                jsonObject.put("userId", cursor.getString(1));
                jsonObject.put("userName", cursor.getString(2));
                jsonObject.put("actTime", cursor.getString(3));
                jsonObject.put("action", cursor.getInt(4));
                jsonObject.put("doorId", cursor.getInt(5));
                jsonObject.put("doorName", cursor.getString(6));
                jsonObject.put("mtMac", cursor.getString(7));
                jsonObject.put("language", cursor.getString(8));

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonObject;
    }

    /*
     * 1개만 가져오기
     * */
    public JSONObject select(){

        // Same row-to-JSON mapping as select(long), but over the whole table: it returns one row,
        // or null when the table is empty. The format call has no arguments and the query has no %
        // sign, so the text passes through unchanged.
        StringBuilder query = new StringBuilder();
        query.append("SELECT idx, userId, userName, actTime, action, doorId, doorName, btMac, language FROM ACTIVITY_LOG  LIMIT 1");
        query = new StringBuilder(String.format(Locale.getDefault()
                , query.toString()
        ));

        Cursor cursor = database.rawQuery(query.toString(), null);

        JSONObject jsonObject = null;
        // Checking getCount first means an empty result skips the JSON build, so null is returned.
        if((cursor.getCount() != 0) && (cursor.moveToNext())){
            try {
                jsonObject = new JSONObject();
                jsonObject.put("idx", cursor.getInt(0));
                jsonObject.put("userId", cursor.getString(1));
                jsonObject.put("userName", cursor.getString(2));
                jsonObject.put("actTime", cursor.getString(3));
                jsonObject.put("action", cursor.getInt(4));
                jsonObject.put("doorId", cursor.getInt(5));
                jsonObject.put("doorName", cursor.getString(6));
                jsonObject.put("mtMac", cursor.getString(7));
                jsonObject.put("language", cursor.getString(8));

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonObject;
    }

}
