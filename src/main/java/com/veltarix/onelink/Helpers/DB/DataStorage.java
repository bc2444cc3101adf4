/*
 * Keeps the homes, rooms and accessories in SQLite through one shared DbHelper and turns rows into
 * DBHome, DBRoom and DBAccessory objects, which in turn call back here to read their related rows.
 * The synchronized methods serialize all database work on the single instance, including the swap
 * of the helper when the user's database is deleted. getHomes joins the stored rows with the
 * models OneLinkDataManager already holds, and a separate preference file carries each accessory's
 * reachability next to the tables.
 */
package com.veltarix.onelink.Helpers.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.models.CloudListDevice;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.OneLinkRoomDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of the user's homes, rooms and accessories (tables of DbHelper). All values go
 * to SQLite as arguments, never inside the SQL text. Whether each accessory is reachable, which the
 * tables have no column for, is kept in preferences by the accessory's identifier.
 */
public class DataStorage {
    private static final String LOG_TAG = DataStorage.class.getSimpleName();

    /**
     * Table and column names; ID is the row id column that every identifier and query here is
     * built from.
     */
    private static final String HOMES = "homes";
    private static final String ROOMS = "rooms";
    private static final String ACCESSORIES = "accessories";
    private static final String ID = "uniqueIdentifier";
    private static final String NAME = "name";
    private static final String PRIMARY = "primaryHome";
    private static final String HOME_ID = "homeUniqueIdentifier";
    private static final String ROOM_ID = "roomUniqueIdentifier";
    private static final String REACHABLE = "accessoryReachable";

    private static DataStorage instance;
    /**
     * Not final: deleteThisUsersDatabase replaces it, and every database access holds the instance
     * lock, so no access uses the closed helper.
     */
    private DbHelper helper;

    private DataStorage() {
        helper = new DbHelper(Application.getInstance().getApplicationContext());
    }

    public static synchronized DataStorage getInstance() {
        if (instance == null) {
            instance = new DataStorage();
        }
        return instance;
    }

    /**
     * Deletes the database file; the next access starts with empty tables.
     */
    public synchronized void deleteThisUsersDatabase() {
        // Closed before the file is removed, so no open connection remains on it.
        helper.close();
        helper.deleteThisUsersDatabase();
        // The flags are cleared with the tables because a new database can hand out row ids, and
        // so identifiers, that earlier accessories had.
        reachable().edit().clear().apply();
        helper = new DbHelper(Application.getInstance().getApplicationContext());
    }

    /**
     * A model for every stored home, in the order they were added: the data manager's own model
     * of a home it already holds (given the fresh row), so no second model of its accessories is
     * made; a new model for any other.
     */
    public List<OneLinkHomeDataModel> getHomes() {
        List<OneLinkHomeDataModel> homes = new ArrayList<>();
        // Asking the data manager for its homes during its own construction gets its still empty
        // list, so every home then becomes a new model.
        List<OneLinkHomeDataModel> known = OneLinkDataManager.getInstance().getHomes();
        // the models read their rooms and accessories through this class, so they are built
        // outside the lock
        for (DBHome row : homeRows()) {
            OneLinkHomeDataModel home = null;
            for (OneLinkHomeDataModel k : known) {
                if (row.uniqueIdentifier.equals(k.uniqueIdentifier)) {
                    home = k;
                    // The known model takes the fresh row, so its name and primary flag come from
                    // the database.
                    home.dataStorageRef = row;
                }
            }
            homes.add(home != null ? home : new OneLinkHomeDataModel(row));
        }
        return homes;
    }

    synchronized List<DBHome> homeRows() {
        List<DBHome> rows = new ArrayList<>();
        // Ordered by row id; the primary flag is stored as an integer, and any nonzero value is
        // read as true.
        try (Cursor c = helper.getReadableDatabase().query(HOMES, new String[]{ID, NAME, PRIMARY}, null, null, null, null, ID)) {
            while (c.moveToNext()) {
                rows.add(new DBHome(c.getLong(0), c.getString(1), c.getInt(2) != 0));
            }
        }
        return rows;
    }

    /**
     * Stores a home; the first home stored becomes the primary one. Null when it cannot be stored.
     */
    public synchronized DBHome addHome(String name) {
        if (name == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean first;
        // Only one row is fetched, enough to tell an empty table; the check and the insert run
        // under the same lock, so two homes added at once cannot both become primary. Example:
        // with no homes stored, moveToFirst is false, so primaryHome is written as 1.
        try (Cursor c = db.query(HOMES, new String[]{ID}, null, null, null, null, null, "1")) {
            first = !c.moveToFirst();
        }
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(PRIMARY, first ? 1 : 0);
        long rowId = insert(db, HOMES, values);
        // insert gives -1 on failure, which becomes null here.
        return rowId < 0 ? null : new DBHome(rowId, name, first);
    }

    public synchronized void renameHome(DBHome home, String name) {
        if (home == null || name == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        // The object's name changes only when a row was updated, so it stays in line with the
        // table.
        if (helper.getWritableDatabase().update(HOMES, values, ID + " = ?", args(home.rowId)) > 0) {
            home.name = name;
        }
    }

    /**
     * Deletes the home with its rooms and accessories.
     */
    public synchronized void deleteHome(DBHome home) {
        if (home == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction, so the home is never left half deleted, with its rooms gone and its
        // accessories kept.
        db.beginTransaction();
        try {
            db.delete(ACCESSORIES, HOME_ID + " = ?", args(home.rowId));
            db.delete(ROOMS, HOME_ID + " = ?", args(home.rowId));
            db.delete(HOMES, ID + " = ?", args(home.rowId));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the accessory in the home (in its room, if it has one) and gives it its identifier.
     * Returns the same object, or null when it cannot be stored.
     */
    public synchronized DBAccessory addAccessory(DBHome home, DBAccessory accessory) {
        // The name is required because it is written to the row; a null room row id leaves the
        // room column empty.
        if (home == null || accessory == null || accessory.name == null) {
            return null;
        }
        long rowId = insertAccessory(accessory.name, home.rowId, accessory.roomRowId);
        if (rowId < 0) {
            return null;
        }
        // The caller's object is updated in place and returned, so the caller's reference becomes
        // the stored accessory.
        accessory.rowId = rowId;
        accessory.uniqueIdentifier = String.valueOf(rowId);
        accessory.homeRowId = home.rowId;
        // The reachability the caller set is kept under the new identifier, where accessoriesOf
        // reads it back.
        reachable().edit().putBoolean(accessory.uniqueIdentifier, accessory.isReachable).apply();
        return accessory;
    }

    /**
     * Stores a Prime known from the cloud device list (named by its mDNS name) in the given home
     * and room. Returns its row id, or -1 when it cannot be stored.
     */
    public synchronized Integer createPrimeAccessoryInSqlDbFromCloudList(CloudListDevice device, OneLinkHomeDataModel home, OneLinkRoomDataModel room) {
        if (device == null || device.mDnsName == null || home == null || home.dataStorageRef == null) {
            return -1;
        }
        Long roomRowId = null;
        if (room != null) {
            try {
                // The room's identifier is its row id as text, for example "12" gives 12; text
                // that is not a number, or null, ends the call with -1.
                roomRowId = Long.parseLong(room.getUniqueIdentifier());
            } catch (RuntimeException e) {
                return -1;
            }
        }
        long rowId = insertAccessory(device.mDnsName, home.dataStorageRef.rowId, roomRowId);
        // The Integer result cannot hold row ids above Integer.MAX_VALUE, so those are reported as
        // -1, like a failed insert.
        return rowId < 0 || rowId > Integer.MAX_VALUE ? -1 : (int) rowId;
    }

    synchronized List<DBAccessory> accessoriesOf(DBHome home) {
        List<DBAccessory> rows = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(ACCESSORIES, new String[]{ID, NAME, ROOM_ID, HOME_ID},
                HOME_ID + " = ?", args(home.rowId), null, null, ID)) {
            while (c.moveToNext()) {
                // Null columns are checked first and kept as null, meaning no room or no home.
                DBAccessory row = new DBAccessory(c.getLong(0), c.getString(1), c.isNull(2) ? null : c.getLong(2), c.isNull(3) ? null : c.getLong(3));
                // An accessory with no stored flag counts as unreachable.
                row.isReachable = reachable().getBoolean(row.uniqueIdentifier, false);
                rows.add(row);
            }
        }
        return rows;
    }

    synchronized List<DBRoom> roomsOf(DBHome home) {
        List<DBRoom> rows = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(ROOMS, new String[]{ID, NAME, HOME_ID},
                HOME_ID + " = ?", args(home.rowId), null, null, ID)) {
            while (c.moveToNext()) {
                rows.add(new DBRoom(c.getLong(0), c.getString(1), c.getLong(2)));
            }
        }
        return rows;
    }

    synchronized DBRoom roomWithId(long rowId) {
        try (Cursor c = helper.getReadableDatabase().query(ROOMS, new String[]{ID, NAME, HOME_ID},
                ID + " = ?", args(rowId), null, null, null)) {
            // Null when no room has that row id.
            return c.moveToFirst() ? new DBRoom(c.getLong(0), c.getString(1), c.getLong(2)) : null;
        }
    }

    synchronized DBRoom addRoom(DBHome home, String name) {
        if (home == null || name == null) {
            return null;
        }
        // An existing room of the same name in this home is returned instead of storing a second
        // one.
        for (DBRoom room : roomsOf(home)) {
            if (room.name.equals(name)) {
                return room;
            }
        }
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(HOME_ID, home.rowId);
        long rowId = insert(helper.getWritableDatabase(), ROOMS, values);
        return rowId < 0 ? null : new DBRoom(rowId, name, home.rowId);
    }

    synchronized void removeAccessory(DBAccessory accessory) {
        // Objects never stored (row id -1) are ignored.
        if (accessory != null && accessory.rowId >= 0) {
            helper.getWritableDatabase().delete(ACCESSORIES, ID + " = ?", args(accessory.rowId));
        }
    }

    synchronized void assignAccessory(DBAccessory accessory, DBRoom room) {
        if (accessory == null || accessory.rowId < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // A null room clears the assignment by writing SQL NULL.
        if (room == null) {
            values.putNull(ROOM_ID);
        } else {
            values.put(ROOM_ID, room.rowId);
        }
        if (helper.getWritableDatabase().update(ACCESSORIES, values, ID + " = ?", args(accessory.rowId)) > 0) {
            // Kept in line with the row only after a successful update.
            accessory.roomRowId = room == null ? null : room.rowId;
        }
    }

    /**
     * Keeps whether each accessory that the app holds is reachable, as the app last set it, for its
     * next start.
     */
    public void keepReachability() {
        // All flags go into one editor and one apply; accessories without a stored row have no
        // identifier to key them by and are skipped.
        SharedPreferences.Editor editor = reachable().edit();
        for (OneLinkAccessoryDataModel accessory : OneLinkDataManager.getInstance().getAccessoriesForAllHomes()) {
            if (accessory.dataStorageRef != null) {
                editor.putBoolean(accessory.dataStorageRef.uniqueIdentifier, accessory.mIsReachable);
            }
        }
        editor.apply();
    }

    private static SharedPreferences reachable() {
        return Application.getInstance().getSharedPreferences(REACHABLE, Context.MODE_PRIVATE);
    }

    /**
     * Shared by addAccessory and the cloud list path; both callers hold the lock.
     */
    private long insertAccessory(String name, long homeRowId, Long roomRowId) {
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        values.put(HOME_ID, homeRowId);
        if (roomRowId != null) {
            values.put(ROOM_ID, roomRowId);
        }
        return insert(helper.getWritableDatabase(), ACCESSORIES, values);
    }

    private static long insert(SQLiteDatabase db, String table, ContentValues values) {
        try {
            // insertOrThrow is used so a failure comes with a message for the log; the -1 returned
            // then matches the failure value of insert.
            return db.insertOrThrow(table, null, values);
        } catch (SQLiteException e) {
            Log.w(LOG_TAG, "insert into " + table + " failed: " + e.getMessage());
            return -1;
        }
    }

    private static String[] args(long rowId) {
        return new String[]{String.valueOf(rowId)};
    }
}
