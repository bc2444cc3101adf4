/*
 * Shrinks a text view's text until it fits its content area, and works the size out again whenever
 * the set size, the text or the view's dimensions change. Each of those hooks calls refit, which
 * steps down from maxTextSize and asks fits at every step; the base fits checks one-line width,
 * and a subclass may replace it. refit applies its result through super.setTextSize, so the
 * overridden setTextSize does not lower the ceiling to the shrunken size.
 */
package com.veltarix.onelink.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * One-line text view that shrinks its text until it fits the width it is given. The size set
 * through setTextSize (or the layout) is the largest size used; the text never goes below
 * MIN_TEXT_SIZE_SP and is cut with an ellipsis past that. Subclasses say what fitting means
 * through fits.
 */
public class OLHAutofitTextView extends OLHTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;
    /**
     * Floor in pixels: 8 sp scaled by the display, e.g. 24 px when the scaled density is 3.
     */
    private final float minTextSize;

    public OLHAutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, true);
    }

    OLHAutofitTextView(Context context, AttributeSet attrs, boolean singleLine) {
        super(context, attrs);
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        // The size from the layout attributes, already in pixels, becomes the ceiling that
        // shrinking starts from.
        maxTextSize = getTextSize();
        if (singleLine) {
            setMaxLines(1);
            setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Records the requested size as the new ceiling before refit may lower the size shown.
        maxTextSize = getTextSize();
        refit(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            refit(w, h);
        }
    }

    /**
     * Whether the text, drawn with the paint (already at the size tried), fits the given content
     * width and height: here, whether it fits on one line of that width.
     */
    boolean fits(CharSequence text, TextPaint paint, int width, int height) {
        return paint.measureText(text, 0, text.length()) <= width;
    }

    /**
     * Largest size, from maxTextSize down in steps of one pixel, at which the text fits the given
     * view size.
     */
    private void refit(int width, int height) {
        // Called from the TextView constructor before this constructor has run.
        if (maxTextSize <= 0) {
            return;
        }
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        float size = maxTextSize;
        // With no width yet (before layout) or no text, size stays at maxTextSize, so the view
        // goes back to full size when its text is cleared.
        if (availableWidth > 0 && text != null && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(size);
            while (size > minTextSize && !fits(text, paint, availableWidth, availableHeight)) {
                // Steps of 1 px, clamped at the floor: from 40 px with a 24 px floor the loop
                // tries 39, 38 and so on, and stops at 24 even if the text still does not fit.
                size = Math.max(minTextSize, size - 1);
                paint.setTextSize(size);
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
