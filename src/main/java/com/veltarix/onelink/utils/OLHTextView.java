/*
 * Holds the font routine shared by OLHTextView, OLHButton and OLHCheckBox. Each of them calls
 * applyFont with itself from setCustomFont, and applyFont takes a plain TextView so that all three
 * can use it.
 */
package com.veltarix.onelink.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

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

    public void setCustomFont(OLHFont font) {
        applyFont(this, font);
    }

    /**
     * Gives the view the font's typeface. A font whose size is still 0 (no sized factory has run
     * for it) keeps the current text size. OLHButton and OLHCheckBox take their fonts this way too.
     */
    static void applyFont(TextView view, OLHFont font) {
        view.setTypeface(font.asTypeface(view.getContext()));
        if (font.getSize() > 0) {
            // The size is read as sp, so it follows the user's text scale; on an
            // OLHAutofitTextView this call goes to its override and raises its ceiling as well.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
    }
}
