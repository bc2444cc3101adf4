/*
 * Reads a cloud device-data map for one accessory, saves the accessory's key into its keychain and
 * keeps the accessory's event history as AccessoryLog objects. updateKeyChain is the only writer:
 * it turns each entry into a log through logFrom and then swaps the whole list in under the
 * object's lock. getEventLogs hands out copies under the same lock. A call replaces the previous
 * history only when the map carries an event-log list.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkDate;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * What the legacy cloud keeps for one accessory, taken from its device-data answer:
 * "device_ckey" (the accessory's local encryption key, saved in the keychain as encryption) and
 * "device_event_log", the accessory's event history. An event is either an object
 * {"event": name, "timestamp": seconds} or a pair [seconds, name]; names are those of
 * AccessoryLogType.getByName.
 */
public class ExositeDeviceData {
    private final OneLinkAccessoryDataModel accessory;
    private List<AccessoryLog> eventLogs;

    public ExositeDeviceData(OneLinkAccessoryDataModel accessory) {
        this.accessory = accessory;
    }

    public void updateKeyChain(Map<String, Object> data) {
        if (data == null) {
            return;
        }
        Object key = data.get("device_ckey");
        // An absent, non-text or empty "device_ckey" leaves the saved key as it was; otherwise the
        // key text is stored as its US-ASCII bytes.
        if (key instanceof String && !((String) key).isEmpty()) {
            accessory.saveDataValue(KeychainStringSuffixMapping.encryption, ((String) key).getBytes(Charset.forName("US-ASCII")), null);
        }
        Object log = data.get("device_event_log");
        if (log instanceof List) {
            // The list is built outside the lock and published with one assignment, so a reader
            // sees either the old list or the complete new one. Entries that logFrom rejects are
            // dropped, so a log with no usable entry gives an empty list, not null.
            List<AccessoryLog> logs = new ArrayList<>();
            for (Object entry : (List<?>) log) {
                AccessoryLog accessoryLog = logFrom(entry);
                if (accessoryLog != null) {
                    logs.add(accessoryLog);
                }
            }
            synchronized (this) {
                eventLogs = logs;
            }
        }
    }

    /**
     * The events of the last device-data answer, or null when none has arrived yet. The list is a
     * copy; callers may sort it.
     */
    public synchronized List<AccessoryLog> getEventLogs() {
        return eventLogs == null ? null : new ArrayList<>(eventLogs);
    }

    private AccessoryLog logFrom(Object entry) {
        Object event = null;
        Object timestamp = null;
        if (entry instanceof Map) {
            event = ((Map<?, ?>) entry).get("event");
            timestamp = ((Map<?, ?>) entry).get("timestamp");
        } else if (entry instanceof List && ((List<?>) entry).size() >= 2) {
            timestamp = ((List<?>) entry).get(0);
            event = ((List<?>) entry).get(1);
        }
        if (event == null || timestamp == null) {
            return null;
        }
        long seconds;
        try {
            // Both a number and numeric text are accepted, and any fraction is cut off:
            // "1500000000.7" gives 1500000000 seconds, which becomes 1500000000000 milliseconds
            // below.
            seconds = timestamp instanceof Number ? ((Number) timestamp).longValue() : (long) Double.parseDouble(timestamp.toString());
        } catch (NumberFormatException e) {
            return null;
        }
        AccessoryLogPacket packet = new AccessoryLogPacket();
        packet.rawPacket = event.toString();
        packet.family = accessory.mAccessoryType;
        // singletonList cannot be changed, so its one type is copied into a LinkedList to hand the
        // log a modifiable list.
        List<AccessoryLogType> types = new LinkedList<>(Collections.singletonList(AccessoryLogType.getByName(event.toString())));
        return new AccessoryLog(types, new OneLinkDate(seconds * 1000L), packet, accessory.mAccessoryType);
    }
}
