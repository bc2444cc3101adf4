package com.veltarix.onelink.Views.AccessoryDetails.Prime;

/**
 * Each argument to nightLightConfigChanged is nullable, and null means leave that setting
 * unchanged, so a caller can report one control at a time.
 */
public interface OLHNightLightConfigDelegate {

    /*
     * Required Delegate Methods
     */

    /**
     * Fires when the night light configuration is changed by the user
     *
     * @param newHue The new hue value after the user color change
     * @param newSaturation The new saturation value after the user color change
     * @param brightness The new brightness value after the user changes the brightness slider
     * @param newIsOn True or False
     * @param autoMode True or False
     */

    void nightLightConfigChanged(Integer newHue,
                                 Integer newSaturation,
                                 Integer brightness,
                                 Boolean newIsOn,
                                 Boolean autoMode);

    /**
     *
     * Tells delegate to dismiss the night light config view
     */
    void dismissAreaTapped();


}
