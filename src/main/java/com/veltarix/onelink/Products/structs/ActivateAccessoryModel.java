/*
 * Holds the image id, title and subtitle for an activate-accessory screen, chosen from the
 * product's type.
 */
package com.veltarix.onelink.Products.structs;

import android.content.res.Resources;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.R;

public class ActivateAccessoryModel {
    public int image;
    /**
     * This constructor never assigns tip, so it stays null.
     */
    public String tip;
    public String title;
    public String subTitle;

    public ActivateAccessoryModel(OneLinkProduct product) {
        Resources res = Application.getInstance().getApplicationContext().getResources();
        // Every branch sets the same title and subtitle strings. Only prime also sets an image, so
        // other types keep image 0. A null product or productType throws NullPointerException
        // here.
        switch (product.productType) {
            case prime:
                this.image = R.drawable.prime_install_03_;
                this.title = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_TITLE);
                this.subTitle = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_SUBTITLE);
                break;
            case primeJrBattery:
                this.title = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_TITLE);
                this.subTitle = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_SUBTITLE);
                break;
            case primeJrHardwire:
                this.title = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_TITLE);
                this.subTitle = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_SUBTITLE);
                break;
            default:
                this.title = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_TITLE);
                this.subTitle = res.getString(R.string.ACTIVATE_ACCESSORY_CLOVER_SUBTITLE);
                break;
        }
    }
}
