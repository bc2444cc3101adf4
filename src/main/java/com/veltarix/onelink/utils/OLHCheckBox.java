package com.veltarix.onelink.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Check box whose label takes its typeface, and its size when the font carries one, from an
 * OLHFont.
 */
public class OLHCheckBox extends AppCompatCheckBox {

    public OLHCheckBox(Context context) {
        super(context);
    }

    public OLHCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OLHCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomFont(OLHFont font) {
        setTypeface(font.asTypeface(getContext()));
        if (font.getSize() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
    }
}
