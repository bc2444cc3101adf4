/*
 * Defines the local SQLite schema for homes, rooms and accessories, and lets Android's
 * SQLiteOpenHelper create it the first time the database is opened. When the stored schema version
 * differs from DATABASE_VERSION in either direction, all three tables are dropped and rebuilt, so
 * local rows do not survive a version change. deleteThisUsersDatabase removes the whole database
 * file through the application-wide context rather than through the helper.
 */
package com.veltarix.onelink.Helpers.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltarix.onelink.Application;

class DbHelper extends SQLiteOpenHelper {

    // If you increment this, be sure to add downgrade/upgrade functionality
    protected static final int DATABASE_VERSION = 4;
    /**
     * File name under the app's database directory; the constructor and deleteThisUsersDatabase
     * both use it, so they always refer to the same file.
     */
    protected static final String DATABASE_NAME = "firstalert.db";

    /**
     * Passing a null cursor factory makes SQLite use its default cursors; the version number
     * decides whether onCreate, onUpgrade or onDowngrade runs on first open.
     */
    public DbHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The only result is a console line, because Context.deleteDatabase reports success as a
     * boolean and nothing is thrown or returned to the caller.
     */
    public void deleteThisUsersDatabase() {
        Context c = Application.getInstance().getApplicationContext();
        if (c.deleteDatabase(DATABASE_NAME)) {
            System.out.println("Deleted local SQL database");
        } else {
            System.out.println("FAILED to delete local SQL database");
        }
    }

    /**
     * primaryHome defaults to 0 and isAdministrator may be null, so rows inserted without those
     * columns still succeed.
     */
    private static final String SQL_CREATE_HOMES_TABLE =
            "CREATE TABLE homes (" +
                    "uniqueIdentifier INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT NOT NULL, " +
                    "currentDataPriority TEXT NOT NULL DEFAULT weave, " +
                    "currentAccessory TEXT, " +
                    "isAdministrator INTEGER," +
                    "primaryHome INTEGER NOT NULL DEFAULT 0" +
                    ")";
    /**
     * homeUniqueIdentifier is required but declared without a foreign key, so SQLite does not
     * check that the home exists.
     */
    private static final String SQL_CREATE_ROOMS_TABLE =
            "CREATE TABLE rooms (" +
                    "uniqueIdentifier INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT NOT NULL, " +
                    "currentDataPriority TEXT NOT NULL DEFAULT weave, " +
                    "currentAccessory TEXT, " +
                    "homeUniqueIdentifier INTEGER NOT NULL" +
                    ")";
    /**
     * Both parent ids are nullable, so an accessory row can exist without a room or a home.
     */
    private static final String SQL_CREATE_ACCESSORIES_TABLE =
            "CREATE TABLE accessories (" +
                    "uniqueIdentifier INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT NOT NULL, " +
                    "roomUniqueIdentifier INTEGER, " +
                    "homeUniqueIdentifier INTEGER" +
                    ")";
    /**
     * IF EXISTS keeps these drops from failing when a table was never created.
     */
    private static final String SQL_DELETE_HOMES_TABLE =
            "DROP TABLE IF EXISTS homes";
    private static final String SQL_DELETE_ROOMS_TABLE =
            "DROP TABLE IF EXISTS rooms";
    private static final String SQL_DELETE_ACCESSORIES_TABLE =
            "DROP TABLE IF EXISTS accessories";

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Creating required tables
        sqLiteDatabase.execSQL(SQL_CREATE_HOMES_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_ROOMS_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_ACCESSORIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing data is dropped and the tables are recreated
        db.execSQL(SQL_DELETE_HOMES_TABLE);
        db.execSQL(SQL_DELETE_ROOMS_TABLE);
        db.execSQL(SQL_DELETE_ACCESSORIES_TABLE);
        // Rebuilding immediately after the drops leaves an empty schema that matches the current
        // version.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so overriding it lets an older build open a
     * newer file by wiping it.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrade - delete all data anyway
        onUpgrade(db, oldVersion, newVersion);
    }
}
