/*
 * Holds one accessory log entry: its event types, date, packet fields and accessory family.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkDate;

import java.util.LinkedList;
import java.util.List;

public class AccessoryLog {
    public List<AccessoryLogType> types;
    public OneLinkDate date;
    public AccessoryLogPacket packet;
    OneLinkAccessoryType family;

    /**
     * Keeps the caller's list and packet references as given, without copying them.
     */
    AccessoryLog(List<AccessoryLogType> type, OneLinkDate date, AccessoryLogPacket packet, OneLinkAccessoryType family) {
        this.types = type;
        this.date = date;
        this.packet = packet;
        this.family = family;
    }

    /**
     * The defaults leave no field null: an empty list, a fresh packet and date, and the unknown
     * family.
     */
    AccessoryLog() {
        packet = new AccessoryLogPacket();
        date = new OneLinkDate();
        types = new LinkedList<AccessoryLogType>();
        family = OneLinkAccessoryType.unknown;
    }
}
