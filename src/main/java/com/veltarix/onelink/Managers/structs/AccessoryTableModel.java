/*
 * Data holder for one table-style onboarding screen: title, subtitle, hero image resource id, the
 * cell rows, and optional secondary and ternary button settings that callers fill in after
 * construction.
 */
package com.veltarix.onelink.Managers.structs;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.Products.structs.SecondaryButtonAction;
import com.veltarix.onelink.R;

import java.util.ArrayList;

/**
 * Model data for all the onboarding TableView-based views.
 * Title and subTitle are user-visible, localized strings.
 *
 */

public class AccessoryTableModel {
    public String title;
    public String subTitle;
    public int heroImage;
    public ArrayList<AccessoryGenericCellData> cellItems;
    public SecondaryButtonAction secondaryButtonAction;
    public String secondaryButtonText;
    public String ternaryButtonText;

    /**
     * Starts with the localized what-you-need title, an empty subtitle and no cells. heroImage
     * stays 0 and the button fields stay null.
     */
    public AccessoryTableModel() {
        title = (Application.getInstance().getApplicationContext()).getResources().getString(R.string.ONBOARDING_WHAT_YOU_NEED_TITLE);
        subTitle = "";
        cellItems = new ArrayList<AccessoryGenericCellData>();
    }
}
