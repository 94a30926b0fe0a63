/*
 * Stores push messages in a "Message" table and endpoint rows in an "Endpoint" table, using a
 * database obtained from a PushNotificationDatabase helper. open() must run before the write
 * methods, since they use the field it sets. Every write catches its exceptions, so a failed write
 * does not reach the caller.
 */
package com.solsatra.android.GloftRWMP.PushNotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class PushDatabase {

    private SQLiteDatabase database;
    private PushNotificationDatabase dbHelper;
    private String[] messageColumns = {"_id", "pn_alarm_id", "creation_time", "schedule_time", "message_group",
                                       "type", "message_content"};
    private String[] endpointColumns = {"_id", "transport", "registration_id"};

    public PushDatabase(Context context) {
        dbHelper = new PushNotificationDatabase(context);
    }

    /**
     * If getWritableDatabase throws SQLException, database keeps its previous value, which is null
     * on a first call.
     */
    public void open() {
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLException ignored) {

        }
    }

    public void insertMessage(ContentValues values) {
        try {
            // insert returns the new row id, or -1 if the row could not be inserted.
            long insertId = database.insert("Message", null, values);
            Cursor cursor = database.query("Message", messageColumns, "_id = " + insertId,
                    null, null, null, null);
            cursor.moveToFirst();
            cursor.close();
        } catch (Exception ignored) {

        }
    }

    /**
     * column goes into the WHERE clause as-is and must name a Message column; only value is
     * bound.
     */
    public void deleteMessage(String column, String value) {
        try {
            database.delete("Message", column + "=?", new String[]{value});
        } catch (Exception ignored) {

        }
    }

    public void replaceEndpoint(ContentValues values) {
        try {
            // replace deletes any row whose unique or primary key conflicts with values, then
            // inserts values.
            database.replace("Endpoint", null, values);
        } catch (Exception ignored) {

        }
    }
}
