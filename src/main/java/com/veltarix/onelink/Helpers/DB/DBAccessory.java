/*
 * Holds one accessory row in memory; DataStorage fills it when reading the table and again when
 * storing it.
 */
package com.veltarix.onelink.Helpers.DB;

/**
 * A row of the accessories table; uniqueIdentifier is the row id as text, null until the
 * accessory is stored. isReachable is what the app last knew; DataStorage keeps it apart from the
 * table.
 */
public class DBAccessory {
    /**
     * -1 marks an accessory not yet stored; DataStorage skips removing or reassigning such
     * objects.
     */
    long rowId = -1;
    /**
     * Null row ids mean no room or no home is set.
     */
    Long roomRowId;
    Long homeRowId;
    public String uniqueIdentifier;
    public String name;
    public boolean isReachable;

    public DBAccessory() {
    }

    DBAccessory(long rowId, String name, Long roomRowId, Long homeRowId) {
        this.rowId = rowId;
        this.uniqueIdentifier = String.valueOf(rowId);
        this.name = name;
        this.roomRowId = roomRowId;
        this.homeRowId = homeRowId;
    }

    /**
     * The room the accessory is assigned to, or null.
     */
    public DBRoom getRoom() {
        return roomRowId == null ? null : DataStorage.getInstance().roomWithId(roomRowId);
    }
}
