/*
 * Callback that runs once a spinner fade-out animation has finished.
 */
package com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView;

public interface SpinnerAfterAction {
    void execute();
}
