/*
 * Check box that hands setCustomFont to OLHTextView.applyFont, so its label follows the same rule:
 * it always takes the typeface, and takes the size only when the font's size is above 0.
 */
package com.veltarix.onelink.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Check box whose label takes its typeface, and its size when the font carries one, from an
 * OLHFont.
 */
public class OLHCheckBox extends AppCompatCheckBox {

    public OLHCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFont(OLHFont font) {
        OLHTextView.applyFont(this, font);
    }
}
