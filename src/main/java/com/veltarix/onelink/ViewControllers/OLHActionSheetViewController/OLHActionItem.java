/*
 * Pairs a display title with a no-argument callback, so an action sheet can label one choice and
 * run it when it is picked.
 */
package com.veltarix.onelink.ViewControllers.OLHActionSheetViewController;

public class OLHActionItem {
    String title;
    OLHActionItemActionCallback action;

    public OLHActionItem(String title, OLHActionItemActionCallback action){
        this.title = title;
        this.action = action;
    }

    public void performAction(){
        this.action.callback();
    }
}
