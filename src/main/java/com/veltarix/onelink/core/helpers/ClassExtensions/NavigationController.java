/*
 * Recolors the navigation bar inside the top activity's layout_top view. The two shorter
 * updateBarColor overloads fill in missing colors with OneLinkColor.oneLinkBlack and pass
 * everything to the four-argument version. That version takes the activity from LifeCycleManager,
 * finds the bar by id and sets its background. It then walks the bar's children, restyling
 * OLHTextView text and tinting OLHButton backgrounds and ImageViews with the element color.
 */
package com.veltarix.onelink.core.helpers.ClassExtensions;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

public class NavigationController {
    public NavigationController() {
    }

    /**
     * Both the element color and the text color default to oneLinkBlack.
     */
    public static void updateBarColor(int barColor, boolean statusBarIsLight) {
        NavigationController.updateBarColor(barColor, OneLinkColor.oneLinkBlack, OneLinkColor.oneLinkBlack, statusBarIsLight);
    }

    /**
     * Only the text color defaults here, to oneLinkBlack.
     */
    public static void updateBarColor(int barColor, int elementColor, boolean statusBarIsLight) {
        NavigationController.updateBarColor(barColor, elementColor, OneLinkColor.oneLinkBlack, statusBarIsLight);
    }

    /**
     * Each lookup stops quietly on null, so nothing changes when there is no top activity or the
     * layout lacks layout_top or navigation_bar.
     */
    public static void updateBarColor(
            int barColor,
            int elementColor,
            int textColor,
            boolean statusBarIsLight) {

        Activity activity = LifeCycleManager.getInstance().topActivity;
        if (activity != null) {
            View tabBarLayout = activity.findViewById(R.id.layout_top);
            if (tabBarLayout != null) {
                View navBar = tabBarLayout.findViewById(R.id.navigation_bar);
                if (navBar != null) {
                    navBar.setBackgroundColor(barColor);


                    // Only direct children are visited, so views nested deeper inside the bar keep
                    // their colors.
                    for (int i = 0; i < ((ViewGroup) navBar).getChildCount(); ++i) {
                        View currentChild = ((ViewGroup) navBar).getChildAt(i);

                        if (currentChild instanceof OLHTextView) {
                            OLHTextView currentTextView = (OLHTextView) currentChild;
                            currentTextView.setTextColor(textColor);
                            // Size is fixed at 15sp and the font at Montserrat Regular whatever
                            // the arguments are; only the color follows textColor.
                            currentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            currentTextView.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));
                        }
                        if (currentChild instanceof OLHButton) {
                            OLHButton currentTextView = (OLHButton) currentChild;
                            Drawable imageDrawable = currentTextView.getBackground();
                            // SRC_ATOP keeps the drawable's own alpha shape and fills it with
                            // elementColor.
                            PorterDuffColorFilter filter = new PorterDuffColorFilter(elementColor, PorterDuff.Mode.SRC_ATOP);
                            imageDrawable.setColorFilter(filter);
                            currentTextView.setBackground(imageDrawable);
                        }
                        // These are separate ifs, not else-ifs, so a child that matches several
                        // types gets every matching treatment.
                        if (currentChild instanceof ImageView) {
                            ImageView currentImageView = (ImageView) currentChild;
                            currentImageView.setColorFilter(elementColor);
                        }
                    }
                }
            }
        }
    }
}
