/*
 * Converts between dp and pixels using the display density of the application's resources.
 */
package com.veltarix.onelink.utils;

import com.veltarix.onelink.Application;

public class MeasureUtils {
    public static int getPixelsFromDp(int sizeInDp) {
        float scale = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 10 dp at density 1.5 gives 15, and 3 dp at density 2.75
        // gives 8.25, which becomes 8.
        int sizeInPixels = (int) (sizeInDp * scale);
        return sizeInPixels;
    }

    public static int getPixelsFromDp(float sizeInDp) {
        float scale = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        int sizeInPixels = (int) (sizeInDp * scale);
        return sizeInPixels;
    }

    public static int getPixelsFromDp(double sizeInDp) {
        float scale = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        int sizeInPixels = (int) (sizeInDp * scale);
        return sizeInPixels;
    }

    public static float getDpFromPixels(int px) {
        float scale = Application.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
        // Not rounded, so 15 px at density 1.5 gives 10.0 dp and 16 px gives about 10.67.
        float sizeInDp = px / scale;
        return sizeInDp;
    }

}
