/*
 * Base settings row whose updateActionable only toggles the enabled state; subclasses override it
 * to add visual cues.
 */
package com.veltarix.onelink.Views.TableViewItems.Generics;

import android.content.Context;
import android.widget.LinearLayout;

public class AccessorySettingsCell extends LinearLayout {
    public AccessorySettingsCell(Context context)
    {
        super(context);
    }

    public void updateActionable(boolean actionable)
    {
        this.setEnabled(actionable);
    }
}
