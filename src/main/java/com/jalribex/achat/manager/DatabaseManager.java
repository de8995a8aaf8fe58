/*
 * Gives out SQLiteOpenHelper objects for the database file named by Constants.DB_NAME, at schema
 * version 1. Each open call builds a new helper, and the file is opened only when a caller asks
 * that helper for a database.
 */
package com.jalribex.achat.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.util.Constants;

public class DatabaseManager extends SQLiteOpenHelper {

    private DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public static DatabaseManager open(Context context) {

        // The helper keeps the application context from JalriBexApp, while the caller's context is
        // used only to resolve the file path.
        Context ctx = JalriBexApp.getInstance();

        DatabaseManager dbManager = new DatabaseManager(
                ctx,
                "" + context.getDatabasePath(Constants.DB_NAME),
                null,
                1);
     

        return dbManager;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
