package com.veltarix.onelink.Helpers.DB;

import java.util.List;

/**
 * A row of the homes table. uniqueIdentifier is "home-" plus the row id: homes and accessories
 * both prefix their keychain keys with their identifier and share suffixes (mesh, nodeId), so a
 * home must never have the identifier of an accessory (plain row ids).
 */
public class DBHome {
    static final String IDENTIFIER_PREFIX = "home-";

    final long rowId;
    public String uniqueIdentifier;
    public String name;
    public boolean isPrimary;

    DBHome(long rowId, String name, boolean isPrimary) {
        this.rowId = rowId;
        this.uniqueIdentifier = IDENTIFIER_PREFIX + rowId;
        this.name = name;
        this.isPrimary = isPrimary;
    }

    public List<DBAccessory> getAccessories() {
        return DataStorage.getInstance().accessoriesOf(this);
    }

    public List<DBRoom> getRooms() {
        return DataStorage.getInstance().roomsOf(this);
    }

    /**
     * The home's room of exactly that name, stored first if there is none; null if it cannot be
     * stored. Names that differ only in letter case are different rooms, as in the cloud's list.
     */
    public DBRoom addRoom(String name) {
        return DataStorage.getInstance().addRoom(this, name);
    }

    public void removeAccessory(DBAccessory accessory) {
        DataStorage.getInstance().removeAccessory(accessory);
    }

    public void assignAccessory(DBAccessory accessory, DBRoom room) {
        DataStorage.getInstance().assignAccessory(accessory, room);
    }
}
