/*
 * Describes one tool or part in a what-you-need list. The constructor picks a localized label and
 * a drawable name given as a string. It flags pencil, screwdriver, drill and hammer with
 * showNotIncludedText.
 */
package com.veltarix.onelink.Products.structs;

import android.content.res.Resources;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;

public class AccessoryWhatYouNeedItem {

    String text = "";
    /**
     * Stored as a resource name string, unlike the int id in AccessoryGenericCellData, so it needs
     * a lookup by name before display.
     */
    String imageName = "";
    boolean showNotIncludedText = false;
    /**
     * Not assigned by the constructor, so it stays false unless a caller sets it.
     */
    boolean fullScreen = false;

    public AccessoryWhatYouNeedItem(AccessoryWhatYouNeedType whatYouNeedType) {
        Resources res = Application.getInstance().getApplicationContext().getResources();
        switch (whatYouNeedType) {
            case batteryAlarm:
                this.text = res.getString(R.string.WhatYouN1BatternAlarm);
                this.imageName = "need_alarm_icon";
                break;
            case mountingBracket:
                this.text = res.getString(R.string.WhatYouN2Mountiracket);
                this.imageName = "need_bracket_icon";
                break;
            case screwAnchors:
                this.text = res.getString(R.string.WhatYouN3Screwnnchors);
                this.imageName = "need_screws_icon";
                break;
            case pencil:
                this.text = res.getString(R.string.WhatYouN4Pencil);
                this.imageName = "need_pencil_icon";
                // Starting with pencil, every handled item sets this flag, while the first three
                // items leave it false.
                this.showNotIncludedText = true;
                break;
            case philipsScrewdriver:
                this.text = res.getString(R.string.WhatYouN5Phillidriver);
                this.imageName = "need_phillipshead_icon";
                this.showNotIncludedText = true;
                break;
            case drill:
                this.text = res.getString(R.string.WhatYouN6Drill);
                this.imageName = "need_drill_icon";
                this.showNotIncludedText = true;
                break;
            case hammer:
                this.text = res.getString(R.string.WhatYouN7Hammer);
                this.imageName = "need_hammer_icon";
                this.showNotIncludedText = true;
                break;
            // Types with no case here, such as ladder, wifi, the notification types and custom,
            // keep an empty label and image name.
            default:
                break;
        }
    }
}
