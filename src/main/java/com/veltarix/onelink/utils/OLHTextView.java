package com.veltarix.onelink.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Text view that takes its typeface, and its size when the font carries one, from an OLHFont.
 */
public class OLHTextView extends AppCompatTextView {

    public OLHTextView(Context context) {
        super(context);
    }

    public OLHTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OLHTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A font whose size is still 0 (no sized factory has run for it) changes only the typeface and
     * keeps the current text size.
     */
    public void setCustomFont(OLHFont font) {
        setTypeface(font.asTypeface(getContext()));
        if (font.getSize() > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
    }
}
