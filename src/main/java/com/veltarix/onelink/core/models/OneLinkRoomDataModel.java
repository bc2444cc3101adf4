/*
 * Exposes a stored room's name and identifier, copying them from the DBRoom at construction
 * because the data priority is set to local storage.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.Helpers.DB.DBRoom;

public class OneLinkRoomDataModel {
    OneLinkDataModel.OneLinkDataType currentDataPriority = OneLinkDataModel.OneLinkDataType.localStorage;
    public String name;
    public String identifier;

    DBRoom dataStorageRef;

    public OneLinkRoomDataModel(DBRoom rm) {
        this.currentDataPriority = OneLinkDataModel.OneLinkDataType.localStorage;
        this.dataStorageRef = rm;

        updateValues();
    }

    // TODO: Implement update name call
    public void updateName(String newName) {

    }

    /**
     * Reads the DBRoom directly, unlike the identifier field copied at construction, so it needs a
     * non-null DBRoom.
     */
    public String getUniqueIdentifier() {
        return this.dataStorageRef.uniqueIdentifier;
    }

    void updateValues() {
        if (currentDataPriority == OneLinkDataModel.OneLinkDataType.localStorage) {
            // A null DBRoom skips the copy, leaving name and identifier null.
            if (dataStorageRef != null) {
                name = dataStorageRef.name;
                identifier = dataStorageRef.uniqueIdentifier;
            }
        }
    }

    public String displayRoomName() {
        return this.name;
    }
}
