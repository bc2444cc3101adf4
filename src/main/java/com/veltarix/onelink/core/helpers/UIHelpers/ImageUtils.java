/*
 * Picks the hero product drawable id for an accessory by its accessory type.
 */
package com.veltarix.onelink.core.helpers.UIHelpers;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

public class ImageUtils {
    public static int getHeroProductImage(OneLinkAccessoryDataModel accessory) {
        int resId;
        // A null accessory or type throws NullPointerException; prime gives 0, not a drawable id,
        // and unlisted types get prime_home.
        switch (accessory.getAccessoryType()) {
            case prime:
                resId = 0;
                break;

            case primeJrBattery:
            case primeJrHardwire:
                resId = R.drawable.prime_jr_mounting_bracket;
                break;

            default:
                resId = R.drawable.prime_home;
                break;
        }
        return resId;
    }
}
