package com.veltarix.onelink.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Multi-line text view that shrinks its text until the wrapped text fits the height it is given,
 * between the same largest and smallest sizes as OLHAutofitTextView. A view whose height follows
 * its text (wrap_content) always fits, so it keeps its size.
 */
public class OLHAutoResizeTextView extends OLHAutofitTextView {

    public OLHAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs, false);
    }

    /**
     * Whether the text wrapped to the width is no taller than the height; any text fits no height,
     * or the height of a wrap_content view, which grows with its text.
     */
    @Override
    boolean fits(CharSequence text, TextPaint paint, int width, int height) {
        if (height <= 0 || (getLayoutParams() != null && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            return true;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight() <= height;
    }
}
