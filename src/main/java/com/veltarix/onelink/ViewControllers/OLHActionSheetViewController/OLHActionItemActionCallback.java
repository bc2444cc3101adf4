/*
 * Single no-argument callback that runs when an action-sheet item is chosen.
 */
package com.veltarix.onelink.ViewControllers.OLHActionSheetViewController;

public interface OLHActionItemActionCallback
{
    public void callback();
}
