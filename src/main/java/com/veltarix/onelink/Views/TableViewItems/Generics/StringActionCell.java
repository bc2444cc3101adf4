/*
 * Wraps the title, subtext, disclosure arrow and spinner of a string-action section; the cell
 * object is a bare layout whose fields point into that section.
 */
package com.veltarix.onelink.Views.TableViewItems.Generics;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltarix.onelink.R;

public class StringActionCell extends AccessorySettingsCell {

    public TextView mainText;
    public TextView subText;
    public ImageView disclosureIndicator;
    public ProgressBar spinner;

    public StringActionCell(Context context, LinearLayout view)
    {
        super(context);
        // Lookups run against the passed section rather than this object, so the views belong to
        // the container's layout.
        mainText = view.findViewById(R.id.accessory_settings_item_title);
        subText = view.findViewById(R.id.accessory_settings_item_subtext);
        disclosureIndicator = view.findViewById(R.id.disclosureIndicator);
        this.spinner = view.findViewById(R.id.spinner);
    }

    @Override
    public void updateActionable(boolean actionable)
    {
        // Unlike the base class, this override also shows or hides the disclosure arrow, so an
        // actionable row gets the arrow and a non-actionable one loses it.
        this.setEnabled(actionable); // from our superclass

        // a disclosure arrow is displayed on the right hand side of the text of the actionable
        disclosureIndicator.setVisibility(actionable ? VISIBLE : GONE);
    }
}
