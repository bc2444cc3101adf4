/*
 * Builds a list row that inflates the instruction_cell layout into itself and fills its two text
 * labels from a cell data object's text and subText.
 */
package com.veltarix.onelink.Views.TableViewItems.InstructionCell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHTextView;

public class InstructionCell extends LinearLayout {

    Context mContext;
    OLHTextView instructionLabel;
    OLHTextView instructionDetailLabel;

    public InstructionCell(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds content; the one-argument form leaves an empty LinearLayout. If
     * no inflater service is returned, the cell just keeps the context and shows nothing.
     */
    public InstructionCell(Context context, AccessoryGenericCellData instructionData) {
        this(context);

        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {

            // With attachToRoot true the layout's views become children of this cell, so the
            // returned view is the cell itself and the lookups below search its children.
            View view = inflater.inflate(R.layout.instruction_cell, this, true);

            instructionLabel = (OLHTextView) view.findViewById(R.id.instructionLabel);
            instructionDetailLabel = (OLHTextView) view.findViewById(R.id.instructionDetailLabel);

            instructionLabel.setText(instructionData.text);
            instructionDetailLabel.setText(instructionData.subText);
        }
    }
}
