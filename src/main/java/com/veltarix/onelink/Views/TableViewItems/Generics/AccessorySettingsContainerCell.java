/*
 * Inflates one settings layout that holds four alternative row sections and switches among them.
 * Each getter shows its own section, hides the other three, and returns a new wrapper bound to
 * that section's views. The wrappers are never added to the view tree; they only hold references
 * to views inside the section. Calling a getter again wraps the same views, so listeners installed
 * by the new wrapper replace those installed by the earlier one.
 */
package com.veltarix.onelink.Views.TableViewItems.Generics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltarix.onelink.R;

public class AccessorySettingsContainerCell extends RelativeLayout {

    Context mContext;

    private LinearLayout stringActionCell;
    private LinearLayout buttonCell;
    private LinearLayout switchCell;
    private LinearLayout stringEditCell;

    public AccessorySettingsContainerCell(Context context)
    {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When no inflater is available, the four section fields stay null and nothing is shown.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.accessory_settings_cell, this, true);
            this.stringActionCell = view.findViewById(R.id.stringActionCell);
            this.buttonCell = view.findViewById(R.id.buttonCell);
            this.switchCell = view.findViewById(R.id.switchCell);
            this.stringEditCell = view.findViewById(R.id.stringEditCell);

            // by default, the String Action Cell is displayed
            this.stringActionCell.setVisibility(VISIBLE);
            this.buttonCell.setVisibility(GONE);
            this.switchCell.setVisibility(GONE);
            this.stringEditCell.setVisibility(GONE);
        }
    }

    public StringActionCell getStringActionCell()
    {
        this.stringActionCell.setVisibility(VISIBLE);
        this.buttonCell.setVisibility(GONE);
        this.switchCell.setVisibility(GONE);
        this.stringEditCell.setVisibility(GONE);

        // The returned object reads its views from the shown section, so callers set text and
        // state through it.
        return new StringActionCell(mContext, stringActionCell);
    }

    public ButtonCell getButtonCell()
    {
        this.stringActionCell.setVisibility(GONE);
        this.buttonCell.setVisibility(VISIBLE);
        this.switchCell.setVisibility(GONE);
        this.stringEditCell.setVisibility(GONE);

        return new ButtonCell(mContext, buttonCell);
    }

    public SwitchCell getSwitchCell()
    {
        this.stringActionCell.setVisibility(GONE);
        this.buttonCell.setVisibility(GONE);
        this.switchCell.setVisibility(VISIBLE);
        this.stringEditCell.setVisibility(GONE);

        return new SwitchCell(mContext, switchCell);
    }

    public StringEditCell getStringEditCell()
    {
        this.stringActionCell.setVisibility(GONE);
        this.buttonCell.setVisibility(GONE);
        this.switchCell.setVisibility(GONE);
        this.stringEditCell.setVisibility(VISIBLE);

        return new StringEditCell(mContext, stringEditCell);
    }
}
