/*
 * A row view that shows a label and an optional image for one item of the generic image table.
 */
package com.veltarix.onelink.Views.Onboarding.GenericImageTable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHTextView;

public class WhatYouNeedTableViewCell extends LinearLayout {
    Context mContext;
    OLHTextView cellLabel;
    ImageView cellImage;

    /**
     * This constructor inflates nothing, so cellLabel and cellImage stay null and setup cannot be
     * used on cells made this way.
     */
    public WhatYouNeedTableViewCell(Context context){
        super(context);
    }

    public WhatYouNeedTableViewCell(Context context, AccessoryGenericCellData item) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this layout as the root attaches the content to the cell itself, and the
        // child views are then found inside it.
        View view = inflater.inflate(R.layout.what_you_need_table_view_cell, this, true);

        cellLabel = view.findViewById(R.id.what_need_name);
        cellImage = view.findViewById(R.id.what_need_image);

        setup(item);
    }

    public void setup(AccessoryGenericCellData item) {
        cellLabel.setText(item.text);
        // An image id of 0 means no image, so the layout's own image is left in place.
        if (item.imageName != 0) {
            cellImage.setImageResource(item.imageName);
        }
    }
}
