/*
 * A list cell that shows one line of install instruction text from `AccessoryGenericCellData`. It
 * inflates its layout into itself and, after each layout pass, reports itself through
 * `AccessoryListCellRenderedCallback`, so the owner learns when the cell has been measured and
 * placed.
 */
package com.veltarix.onelink.Views.Onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.TableViewItems.AccessoryList.AccessoryListCellRenderedCallback;
import com.veltarix.onelink.utils.OLHTextView;

public class LocationInstallInstructionCell extends LinearLayout {

    Context mContext;
    /**
     * Fixed identifier string for this cell type.
     */
    public static final String cellIdentifier = "LocationInstallInstructionCell";

    AccessoryListCellRenderedCallback accessoryListCellRenderedCallback;
    OLHTextView attributedTextLabel;

    public LocationInstallInstructionCell(Context context, AccessoryListCellRenderedCallback accessoryListCellRenderedCallback) {
        super(context);

        mContext = context;
        this.accessoryListCellRenderedCallback = accessoryListCellRenderedCallback;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout is added to this cell, and the returned view is the
        // cell itself.
        View view = inflater.inflate(R.layout.location_install_instruction_cell, this, true);

        attributedTextLabel = (OLHTextView)view.findViewById(R.id.attributedTextLabel);

        // The listener field is already set here because field initialisers run after
        // `super(context)` and before the rest of the constructor body.
        addOnLayoutChangeListener(onLayoutChangeListener);
    }

    public void setup(AccessoryGenericCellData item){
        // Must be called after construction, because the label is only found during construction.
        attributedTextLabel.setText(item.text);
    }

    View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Runs on every layout change, so `done` can be called many times for one cell; a null
            // callback simply skips the report.
            if (LocationInstallInstructionCell.this.accessoryListCellRenderedCallback != null)
                LocationInstallInstructionCell.this.accessoryListCellRenderedCallback.done(LocationInstallInstructionCell.this);

        }
    };
}
