/*
 * Offers a static accessor for the Amazon login view controller; the shown method returns null.
 */
package com.veltarix.onelink.core.helpers.ControllerNavigation;

import com.veltarix.onelink.ViewControllers.AmazonAccountFragmentActivity;

public class ControllerSource {
    public static AmazonAccountFragmentActivity amazonLoginViewController() {
        return null;
    }
}
