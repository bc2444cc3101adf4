/*
 * Holds the texts and image for a setup help screen. The constructor fills title, continue button
 * text and the clover image id from resources and shows the help button. subTitle and
 * secondaryButtonText stay null.
 */
package com.veltarix.onelink.Products.structs;

import android.content.res.Resources;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;

public class AccessorySetupModel {
    public String title;
    public String subTitle;
    public String secondaryButtonText;
    public Integer setupImage;
    public boolean hideHelpButton;
    public String continueButtonText;

    public AccessorySetupModel() {
        Resources res = Application.getInstance().getApplicationContext().getResources();
        this.title = res.getString(R.string.ONBOARDING_HELP_INSTALL);
        this.continueButtonText = res.getString(R.string.ONBOARDING_HELP_INSTALL_NEEDED);
        this.setupImage = R.drawable.onboarding_help_clover;
        this.hideHelpButton = false;
    }
}
