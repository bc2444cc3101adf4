/*
 * Turns night-light settings received through the delegate interface into characteristic writes on
 * the held accessory, for the three prime types only; other types match no case and write nothing.
 * A null argument skips that setting, and each write gets the completion handler given to the
 * constructor.
 */
package com.veltarix.onelink.core.models;

import android.util.Log;

import com.veltarix.onelink.Views.AccessoryDetails.Prime.OLHNightLightConfigDelegate;

import java.nio.ByteBuffer;

public class PrimeAccessoryWriteHandler implements OLHNightLightConfigDelegate {
    OneLinkAccessoryDataModel accessory;
    OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completionHandler;

    public PrimeAccessoryWriteHandler(OneLinkAccessoryDataModel acc, OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completion) {
        this.accessory = acc;
        this.completionHandler = completion;
    }

    @Override
    public void dismissAreaTapped() {

    }

    @Override
    public void nightLightConfigChanged(Integer hkHueValue, Integer hkSaturationValue, Integer hkBrightnessValue, Boolean nightLightMode, Boolean autoMode) {
        OneLinkAccessoryType accessoryType = this.accessory.getAccessoryType();

        switch (accessoryType) {
            case primeJrBattery:
            case primeJrHardwire:
            case prime:
                // Hue and saturation are sent as one value, so both must be present; if either is
                // null, neither is written.
                if (hkHueValue != null && hkSaturationValue != null) {
                    // ByteBuffer is big-endian, so index 3 is the lowest byte and only the low 8
                    // bits of saturation and the low 16 bits of hue survive; for example,
                    // saturation 100 and hue 300 give 64012C, and saturation 200 prints C8 because
                    // %X treats a byte as unsigned.
                    byte[] theHs = ByteBuffer.allocate(4).putInt(hkSaturationValue).array();
                    byte[] theHh = ByteBuffer.allocate(4).putInt(hkHueValue).array();

                    // Three hex bytes: low saturation byte followed by the two low hue bytes
                    String hueSaturation = String.format("%02X%02X%02X", theHs[3], theHh[2], theHh[3]);

                    Log.e("LOG", "hueSaturation: " + hueSaturation);
                    accessory.setCharacteristicValue(OneLinkCharacteristicMapping.hueSaturation, hueSaturation, completionHandler);

                }

                if (hkBrightnessValue != null) {
                    this.accessory.setCharacteristicValue(OneLinkCharacteristicMapping.brightness, hkBrightnessValue, completionHandler);
                }

                if (nightLightMode != null) {
                    this.accessory.setCharacteristicValue(OneLinkCharacteristicMapping.lightOn, nightLightMode, completionHandler);
                }

                if (autoMode != null) {
                    this.accessory.setCharacteristicValue(OneLinkCharacteristicMapping.autoBrightness, autoMode, completionHandler);
                }


                break;
        }
    }


}
