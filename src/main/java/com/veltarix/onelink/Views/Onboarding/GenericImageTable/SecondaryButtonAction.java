/*
 * The single action run when the image-table fragment's top button is tapped on its callback path.
 */
package com.veltarix.onelink.Views.Onboarding.GenericImageTable;

public interface SecondaryButtonAction {
    void execute();
}
