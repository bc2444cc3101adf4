package com.veltarix.onelink.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * One-line text view that shrinks its text until it fits the width it is given. The size set
 * through setTextSize (or the layout) is the largest size used; the text never goes below
 * MIN_TEXT_SIZE_SP and is cut with an ellipsis past that.
 */
public class OLHAutofitTextView extends OLHTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;
    private float minTextSize;

    public OLHAutofitTextView(Context context) {
        super(context);
        init();
    }

    public OLHAutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OLHAutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        maxTextSize = getTextSize();
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        refit(getWidth());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refit(getWidth());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }

    /**
     * Largest size, from maxTextSize down in steps of one pixel, at which the whole text fits on
     * one line of the given width.
     */
    private void refit(int width) {
        // Called from the TextView constructor before init has run.
        if (maxTextSize <= 0) {
            return;
        }
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        float size = maxTextSize;
        if (available > 0 && text != null && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(size);
            while (size > minTextSize && paint.measureText(text, 0, text.length()) > available) {
                size = Math.max(minTextSize, size - 1);
                paint.setTextSize(size);
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
