/*
 * Holds one stored room and the row id of its home; DataStorage builds it from a query or after an
 * insert.
 */
package com.veltarix.onelink.Helpers.DB;

/**
 * A row of the rooms table; uniqueIdentifier is the row id as text.
 */
public class DBRoom {
    final long rowId;
    final long homeRowId;
    public String uniqueIdentifier;
    public String name;

    DBRoom(long rowId, String name, long homeRowId) {
        this.rowId = rowId;
        this.uniqueIdentifier = String.valueOf(rowId);
        this.name = name;
        this.homeRowId = homeRowId;
    }
}
