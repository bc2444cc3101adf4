/*
 * Inflates the accelerator cell layout into itself, attached as its child, and exposes that
 * layout's image view so callers can set the picture.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltarix.onelink.R;

public class OLHAcceleratorCollectionViewCell extends RelativeLayout
{
    public ImageView imageView;

    public OLHAcceleratorCollectionViewCell(Context ctx) {
        super(ctx);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.olh_accelerator_collection_view_cell, this, true);
        this.imageView = view.findViewById(R.id.imageView);
    }
}
