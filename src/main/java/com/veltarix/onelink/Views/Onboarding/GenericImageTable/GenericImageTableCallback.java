/*
 * Called by the image-table fragment once its views exist, when it was given no model.
 */
package com.veltarix.onelink.Views.Onboarding.GenericImageTable;

public interface GenericImageTableCallback {
    public void fragmentOnCreated();
}
