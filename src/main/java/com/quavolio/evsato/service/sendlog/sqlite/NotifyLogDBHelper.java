/*
 * Keeps a capped log of notification messages in the NOTIFY_DATA_LOG table of NotifyLog.db.
 * getInstance hands out one shared instance, and its constructor opens the writable database at
 * once. insert stores a message after stripping any bracketed prefix, and select returns all rows
 * newest first as NotifyLogData objects. The delete methods remove one row by idx, all rows, or
 * the lowest idx once the row count reaches maxRows. The table is dropped and rebuilt whenever the
 * schema version rises, so an upgrade loses stored messages.
 */
package com.quavolio.evsato.service.sendlog.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotifyLogDBHelper extends SQLiteOpenHelper {

    private static NotifyLogDBHelper instance;
    /**
     * Row count at which deleteLimit starts removing rows; set to 100 in the constructor.
     */
    private final int maxRows;
    private SQLiteDatabase database;

    public static NotifyLogDBHelper getInstance(Context context){
        if(instance == null){
            // Version 5: a file created under an older version goes through onUpgrade and is
            // emptied.
            instance = new NotifyLogDBHelper(context, "NotifyLog.db", null , 5);
        }
        return instance;
    }

    private NotifyLogDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
        super(context, name, factory, version);
        maxRows = 100;
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table NOTIFY_DATA_LOG (" +
                "idx integer primary key autoincrement, " +
                "userId BIGINT, " +
                "msgType integer," +
                "msgTime integer," +
                "msgTitle text," +
                "msgString text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("Drop table if exists NOTIFY_DATA_LOG");
        onCreate(sqLiteDatabase);
    }

    /**
     * msgTitle and msgString must be non-null, since replace is called on both.
     */
    public void insert(long userId, int msgType, long msgTime, String msgTitle, String msgString){

        msgTitle = msgTitle.replace("'", "''");
        msgString = msgString.replace("'", "''");
        // Keep only the text after the first ']'
        int strIdx = msgString.indexOf(']')+1;
        msgString = msgString.substring(strIdx);

        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO NOTIFY_DATA_LOG VALUES(");
        query.append("null,%d, %d, %d,'%s','%s')");
        // Locale.US keeps the %d values as ASCII digits, and the leading null lets SQLite assign
        // idx.
        query = new StringBuilder(String.format(Locale.US
                , query.toString()
                , userId    // userId
                , msgType
                , msgTime
                , msgTitle
                , msgString
        ));
        database.execSQL(query.toString());

    }

    public void delete(int idx){

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM NOTIFY_DATA_LOG WHERE idx=%d");
        query = new StringBuilder(String.format(Locale.US
                , query.toString()
                , idx    // idx
        ));

        database.execSQL(query.toString());
    }

    public void deleteAll(){
        database.execSQL("DELETE FROM NOTIFY_DATA_LOG");
    }

    /**
     * Deletes at most one row per call, and only once getCount reaches maxRows: at 100 rows the
     * lowest idx goes, leaving 99, while at 99 nothing happens.
     */
    public void deleteLimit(){
        if(getCount() < maxRows)
            return;

        delete(getMinIdx());
    }

    /**
     * The smallest idx is the oldest inserted row, because an autoincrement key only grows.
     * deleteLimit calls this only when the table holds at least maxRows rows, so MIN has a value
     * to return.
     */
    private int getMinIdx(){
        Cursor cursor = database.rawQuery("SELECT MIN(idx) FROM NOTIFY_DATA_LOG",null);
        int count = 0;
        if((cursor.getCount() != 0) && (cursor.moveToNext())){
            count =(cursor.getInt(0));
        }

        cursor.close();

        return count;
    }

    /**
     * Same statement as delete(int): it removes the single row with this idx.
     */
    public void deletePrevMsgTimeIdx(int prevIdx){

        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM NOTIFY_DATA_LOG WHERE idx = %d");
        query = new StringBuilder(String.format(Locale.US
                , query.toString()
                , prevIdx    // idx
        ));

        database.execSQL(query.toString());
    }

    /**
     * Returns the total number of rows, or 0 if the cursor comes back already closed.
     */
    public int getCount(){
        Cursor cursor = database.rawQuery("SELECT count(*) FROM NOTIFY_DATA_LOG ",null);
        if(cursor.isClosed())
            return 0;
        int count = 0;
        if((cursor.getCount() != 0) && (cursor.moveToNext())){
            count =(cursor.getInt(0));
        }

        cursor.close();

        return count;
    }

    /**
     * Rows come newest msgTime first. SELECT * relies on the column order of onCreate, so
     * getInt(0) is idx and getString(5) is msgString. An empty table gives an empty list, not
     * null.
     */
    public List<NotifyLogData> select(){
        Cursor cursor = database.rawQuery("SELECT * FROM NOTIFY_DATA_LOG ORDER BY msgTime DESC", null);
        List<NotifyLogData> data = new ArrayList<>(cursor.getCount());

        while(cursor.moveToNext()){
            NotifyLogData notifyLogData = new NotifyLogData();
            notifyLogData.setIdx(cursor.getInt(0));
            notifyLogData.setUserId(cursor.getLong(1));
            notifyLogData.setMsgType(cursor.getInt(2));
            notifyLogData.setMsgTime(cursor.getLong(3));
            notifyLogData.setMsgTitle(cursor.getString(4));
            notifyLogData.setMsgString(cursor.getString(5));

            data.add(notifyLogData);
        }
        cursor.close();
        return data;
    }

}
