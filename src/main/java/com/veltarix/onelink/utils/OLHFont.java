/*
 * Maps named fonts to TTF files in the assets folder and offers factory methods that pick one of
 * these constants and set a point size on it. Because size is a field of the single shared enum
 * constant, each factory call changes that size for every holder of the constant. For example,
 * after oneLinkHeader1 (GOTHAM_BOOK, 18), a call to oneLinkMainText sets the same GOTHAM_BOOK to
 * 15, so getSize on the earlier result also returns 15.
 */
package com.veltarix.onelink.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

public enum OLHFont {
    MONTSERRAT_BOLD("fonts/Montserrat-Bold.ttf"),
    MONTSERRAT_LIGHT("fonts/Montserrat-Light.ttf"),
    MONTSERRAT_REGULAR("fonts/Montserrat-Regular.ttf"),
    ROBOTOSLAB_REGULAR("fonts/RobotoSlab-Regular.ttf"),
    GOTHAM_MEDIUM("fonts/Gotham-Medium.ttf"),
    GOTHAM_THIN("fonts/gotham-thin.ttf"),
    MONSERRAT_LIGHT("fonts/gotham-light.ttf"),
    GOTHAM_BOOK("fonts/gotham-book.ttf"),
    GOTHAM_BOOK_ITALIC("fonts/gotham-BookItalic.ttf"),
    AMAZON_EMBER_LIGHT("fonts/Amazon-Ember-Light.ttf"),
    AMAZON_EMBER_REGULAR("fonts/Amazon-Ember-Regular.ttf"),
    AMAZON_EMBER_THIN("fonts/Amazon-Ember-Thin.ttf"),
    AMAZON_LIGHT("fonts/Amazon-Light.ttf"),
    AMAZON_REGULAR("fonts/Amazon-Regular.ttf"),
    AMAZON_REGULAR_BOLD("fonts/Amazon-Regular-Bold.ttf"),
    AMAZON_THIN("fonts/Amazon-Thin.ttf");


    /**
     * Zero until a factory method sets it, and then it holds the last value set for this constant.
     */
    private float size;

    /**
     * The name of the file in the assets dir
     */
    private final String fileName;

    OLHFont(String fileName) {
        this.fileName = fileName;
    }

    OLHFont(String fileName, float size) {
        this.fileName = fileName;
        this.size = size;
    }

    /**
     * @param fontName The name of the enum value
     * @return The enum value corresponding to the given name
     */
    static OLHFont fromString(String fontName) {
        // Locale.US keeps upper-casing independent of the device locale; an unknown name throws
        // IllegalArgumentException and a null name throws NullPointerException.
        return OLHFont.valueOf(fontName.toUpperCase(Locale.US));
    }

    /**
     * Loads a new Typeface from the asset file on every call, with no caching.
     */
    public Typeface asTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), fileName);
    }

    public float getSize() {
        return this.size;
    }

    /**
     * The constant 1.0 leaves every size below unchanged, so 24 * 1.0 gives 24.
     */
    private static float fontMultiplier() {
        return 1.0f;
    }

    public static OLHFont oneLinkDisplay1() {
        // toString of a constant is its name, so the round trip through fromString returns the
        // same constant MONSERRAT_LIGHT.
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        font.size = (float) 24 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkHeader1() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 18 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkHeader1Medium() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_MEDIUM.toString());
        font.size = (float) 18 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkLargeMainText() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 17 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkMainText() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 15 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkMainTextMedium() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_MEDIUM.toString());
        font.size = (float) 15 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkMainTitleText() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 21 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkTextStyle() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 16 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkSecondaryText() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 12 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkFinePrintText() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 11 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkRangeValueText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        font.size = (float) 50 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkLegalText() {
        OLHFont font = OLHFont.fromString(OLHFont.GOTHAM_BOOK.toString());
        font.size = (float) 14 * fontMultiplier();
        return font;
    }

    public static OLHFont oneLinkCellText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        // Set directly rather than scaled; with the multiplier at 1.0 the result is the same.
        font.size = 37;
        return font;
    }

    /**
     * No size is set, so the result carries whatever size ROBOTOSLAB_REGULAR last had, or 0 if
     * none was set.
     */
    public static OLHFont oneLinkWelcomeTitle() {
        OLHFont font = OLHFont.fromString(OLHFont.ROBOTOSLAB_REGULAR.toString());
        return font;
    }

    /**
     * No size is set, so this returns MONSERRAT_LIGHT with the size from the last factory that set
     * it, such as 12 after sidebarAppVersionText.
     */
    public static OLHFont oneLinkWelcomeText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        return font;
    }

    public static OLHFont oneLinkAgreeText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        font.size = 15;
        return font;
    }

    public static OLHFont sidebarAppVersionText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        font.size = 12;
        return font;
    }

    public static OLHFont oneLinkRangeValueLargeText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONSERRAT_LIGHT.toString());
        // 140 * 1.0 gives 140, the largest size set in this enum.
        font.size = (float) 140 * fontMultiplier();
        return font;
    }

    public static OLHFont nightlightTitleText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONTSERRAT_REGULAR.toString());
        font.size = (float) 15 * fontMultiplier();
        return font;
    }

    public static OLHFont nightlightMainText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONTSERRAT_LIGHT.toString());
        font.size = (float) 15 * fontMultiplier();
        return font;
    }

    public static OLHFont nightlightLabelText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONTSERRAT_LIGHT.toString());
        font.size = (float) 16 * fontMultiplier();
        return font;
    }

    public static OLHFont nightlightResetText() {
        OLHFont font = OLHFont.fromString(OLHFont.MONTSERRAT_LIGHT.toString());
        font.size = (float) 14 * fontMultiplier();
        return font;
    }
}
