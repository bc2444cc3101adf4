package com.veltarix.onelink.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Multi-line text view that shrinks its text until the wrapped text fits the height it is given.
 * The size set through setTextSize (or the layout) is the largest size used, and MIN_TEXT_SIZE_SP
 * the smallest. A view whose height follows its text (wrap_content) always fits, so it keeps its
 * size.
 */
public class OLHAutoResizeTextView extends OLHTextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;
    private float minTextSize;

    public OLHAutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public OLHAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OLHAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        resize(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resize(w, h);
        }
    }

    /**
     * Largest size, from maxTextSize down in steps of one pixel, at which the text wrapped to the
     * given width is no taller than the given height.
     */
    private void resize(int width, int height) {
        // Called from the TextView constructor before init has run.
        if (maxTextSize <= 0) {
            return;
        }
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        float size = maxTextSize;
        if (availableWidth > 0 && availableHeight > 0 && text != null && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            while (size > minTextSize && textHeight(text, paint, size, availableWidth) > availableHeight) {
                size = Math.max(minTextSize, size - 1);
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private int textHeight(CharSequence text, TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        return layout.getHeight();
    }
}
