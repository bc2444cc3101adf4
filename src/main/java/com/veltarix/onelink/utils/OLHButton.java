package com.veltarix.onelink.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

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

    public OLHButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A font whose size is still 0 changes only the typeface.
     */
    public void setCustomFont(OLHFont font) {
        setTypeface(font.asTypeface(getContext()));
        if (font.getSize() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
    }
}
