/*
 * Holds the display name for one accessory service, keyed by a service type string. The
 * constructor builds a default name from an optional room name and a per-type ending read from
 * resources. When an accessory is supplied, it rebuilds the default from the room name or the
 * accessory's own room, and records the current name as originalServiceText.
 */
package com.veltarix.onelink.Products.structs;

import android.content.res.Resources;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

import java.util.List;

public class AccessoryServiceItem {
    public String serviceType;
    public String serviceText = new String();
    String defaultServiceText = new String();
    String originalServiceText = new String();
    String roomName;
    OneLinkAccessoryDataModel accessory;

    public AccessoryServiceItem(String serviceType) {
        // Passes null for both the accessory and the room, so the name is just the type's ending.
        this(serviceType, null, null);
    }

    public AccessoryServiceItem(String serviceType, OneLinkAccessoryDataModel accessory, String roomName) {
        this.serviceType = serviceType;
        this.roomName = roomName;

        // Set first so the ending alone is the default when roomName is null. With a room of
        // Kitchen and the smoke sensor type, the second assignment gives "Kitchen " followed by
        // the smoke alarm string.
        this.defaultServiceText = defaultNameEnding();

        if (roomName != null) {
            this.defaultServiceText = roomName + " " + defaultNameEnding();
        }

        this.serviceText = this.defaultServiceText;

        if (accessory != null) {
            this.accessory = accessory;

            // Stays empty when neither room name is available, so the default name then begins
            // with a space.
            String tmpRoomName = "";

            if (roomName != null) {
                tmpRoomName = roomName;
            } else if (accessory.mRoomName != null) {
                tmpRoomName = accessory.mRoomName;
            }

            // Recomputed so that the accessory's mRoomName can stand in for a missing roomName.
            // serviceText was copied earlier and does not pick up this value.
            this.defaultServiceText = tmpRoomName + " " + this.defaultNameEnding();

            List<Object> services = accessory.servicesOfType(serviceType);
            if (services.size() > 0) {
                services.get(0);
            } else {
                // If the accessory reports no service of this type, the name becomes empty.
                this.serviceText = new String();
            }

            this.originalServiceText = this.serviceText;
        }
    }

    /**
     * Matches the type string exactly, so unknown strings or a difference in case yield an empty
     * ending. A null serviceType throws NullPointerException at the switch.
     */
    private String defaultNameEnding() {
        Resources res = Application.getInstance().getApplicationContext().getResources();
        String ending = new String();
        switch (this.serviceType) {
            case "HMServiceTypeSmokeSensor":
                ending = res.getString(R.string.ChooseSe1SmokeAlarm);
                break;
            case "HMServiceTypeCarbonMonoxideSensor":
                ending = res.getString(R.string.ChooseSe2COAlarm);
                break;
            case "HMServiceTypeTemperatureSensor":
                ending = res.getString(R.string.SIRI_COMMANDS_TEMPERATURE);
                break;
            case "HMServiceTypeHumiditySensor":
                ending = res.getString(R.string.SIRI_COMMANDS_HUMIDITY);
                break;
            case "HMServiceTypeLockMechanism":
                ending = res.getString(R.string.SIRI_COMMANDS_LOCK);
                break;
            default:
                ending = new String();
                break;
        }
        return ending;
    }
}
