/*
 * SQLite helper for the push-notification store in "PN.db" at schema version 1. onCreate builds a
 * Message table of scheduled notifications (alarm id, creation and schedule times, group, type,
 * content) and an Endpoint table of transport registration ids.
 */
package com.solsatra.android.GloftRWMP.PushNotification;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushNotificationDatabase extends SQLiteOpenHelper {

    public PushNotificationDatabase(Context context) {
        super(context, "PN.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Message(_id integer primary key autoincrement, pn_alarm_id text not null, creation_time text not null, schedule_time text not null, message_group text not null, type text not null, message_content text not null);");
        db.execSQL("create table Endpoint(_id integer primary key, transport text not null, registration_id text not null);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and rebuilds them through onCreate, so stored messages and
        // endpoints are discarded.
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS Endpoint");

        onCreate(db);
    }

}
