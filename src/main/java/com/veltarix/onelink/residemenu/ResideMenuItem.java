/*
 * Builds one row of the slide-out menu in code, with no layout file: a horizontal LinearLayout
 * holding a fixed-size icon and a white title. Both are sized from the screen density so the row
 * keeps its proportions across displays. The constructor does all the work, and the row is made
 * clickable and focusable so it can take a click listener and keyboard focus.
 */
package com.veltarix.onelink.residemenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the slide-out menu: an icon followed by a title.
 */
public class ResideMenuItem extends LinearLayout {

    /**
     * @param icon      drawable resource of the icon
     * @param title     text shown next to the icon
     * @param iconTint  color laid over the icon, or 0 to show the icon's own colors
     */
    public ResideMenuItem(Context context, int icon, String title, int iconTint) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Converts 12 dp to pixels and truncates the result, e.g. 36 px at density 3.0; the same
        // value pads all four sides and spaces the title from the icon.
        int padding = (int) (12 * density);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);
        setClickable(true);
        setFocusable(true);

        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        if (iconTint != 0) {
            iconView.setColorFilter(iconTint);
        }
        int iconSize = (int) (30 * density);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = padding;
        addView(titleView, titleParams);
    }
}
