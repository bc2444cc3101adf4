/*
 * Button that uses the same font handling as OLHTextView: setCustomFont hands this button to
 * OLHTextView.applyFont, so buttons and text views given the same OLHFont look alike.
 */
package com.veltarix.onelink.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button that takes its typeface, and its size when the font carries one, from an OLHFont.
 */
public class OLHButton extends AppCompatButton {

    public OLHButton(Context context) {
        super(context);
    }

    public OLHButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomFont(OLHFont font) {
        OLHTextView.applyFont(this, font);
    }
}
