/*
 * Groups the data-source kind and the change-listener interface that the home, room and accessory
 * models share; it is only a namespace.
 */
package com.veltarix.onelink.core.models;

/**
 * Holder of the types shared by the home, room and accessory data models.
 */
public final class OneLinkDataModel {

    /**
     * Private so the holder cannot be created; only its nested types are used.
     */
    private OneLinkDataModel() {
    }

    /**
     * Where a model's data comes from: the local database, or the accessory's AWS IoT shadow.
     */
    public enum OneLinkDataType {
        localStorage,
        aws
    }

    /**
     * Told whenever an accessory's data or room changes.
     */
    public interface OneLinkHomeAccessoryDelegate {
        void accessoryChanged(OneLinkAccessoryDataModel accessory);
    }
}
