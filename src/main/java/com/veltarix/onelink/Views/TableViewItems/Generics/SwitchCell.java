/*
 * Wraps a switch section: it sets the switch thumb drawable and forwards each checked change,
 * together with this cell, to switchPressed. The busy flag disables the switch while it is set, so
 * no toggles reach the callback until it is cleared.
 */
package com.veltarix.onelink.Views.TableViewItems.Generics;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.veltarix.onelink.R;

public class SwitchCell extends AccessorySettingsCell
{
    public TextView mainText;
    public Switch mainSwitch;
    private boolean isBusy = false;
    public SwitchPressedCallback switchPressed;

    public interface SwitchPressedCallback
    {
        void callback(boolean isChecked, SwitchCell cell);
    }

    CompoundButton.OnCheckedChangeListener didSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The listener also fires when code calls setChecked and the state changes, so setting
            // the switch in code triggers the callback too.
            if (switchPressed != null) {
                switchPressed.callback(isChecked, SwitchCell.this);
            }
        }
    };

    public SwitchCell(Context context, LinearLayout view) {
        super(context);
        mainText = view.findViewById(R.id.accessory_settings_item_title);
        mainSwitch = view.findViewById(R.id.accessory_settings_switch);
        mainSwitch.setThumbResource(R.drawable.seekbar_thumb);
        mainSwitch.setOnCheckedChangeListener(didSwitch);
    }

    boolean getIsBusy()
    {
        return isBusy;
    }

    /**
     * Setting busy to true disables the switch, and setting it to false enables it again; the flag
     * and the enabled state always move together.
     */
    void setIsBusy(boolean isBusy)
    {
        this.isBusy = isBusy;
        mainSwitch.setEnabled(!isBusy);
    }
}
