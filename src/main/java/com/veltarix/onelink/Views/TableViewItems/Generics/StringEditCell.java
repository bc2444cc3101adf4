/*
 * Holds the title and edit-text views found inside a given string-edit section; reading and
 * writing the text is left to callers.
 */
package com.veltarix.onelink.Views.TableViewItems.Generics;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltarix.onelink.R;

public class StringEditCell extends LinearLayout
{
    public EditText edittext;
    public TextView mainText;

    public StringEditCell(Context context, LinearLayout view) {
        super(context);
        mainText = view.findViewById(R.id.accessory_settings_item_title);
        edittext = view.findViewById(R.id.accessory_settings_item_stringedit);
    }
}
