package com.veltarix.onelink.core.helpers.ThirdParty.ColorPicker;

/**
 * The ColorPickerDelegate protocol.
 * This protocol allows the ColorPickerViewController delegate to take
 * various actions such as cancel the current changes, store the current selected
 * color etc.
 */
public interface ColorPickerDelegate {
    /**
     * Called as the selected color changes, before a final pick is made.
     */
    abstract void colorWheelDidChangeColor(int aColor);
    /**
     * Called once the user settles on a color.
     */
    abstract void colorWheelColorPicked(int aColor);
}
