/*
 * A list row view that inflates the accessory cell layout into itself and shows one text label
 * taken from the generic cell data passed to setup. Each time its layout changes, it passes itself
 * to an optional rendered callback. That happens on every layout pass, not only the first, so a
 * receiver can be called many times for the same cell.
 */
package com.veltarix.onelink.Views.Onboarding.NotificationView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.TableViewItems.AccessoryList.AccessoryListCellRenderedCallback;
import com.veltarix.onelink.utils.OLHTextView;

public class NotificationCell extends LinearLayout {
    public static final String cellIdentifier = "NotificationCell";

    OLHTextView label;
    Context mContext;
    AccessoryListCellRenderedCallback accessoryListCellRenderedCallback;

    public NotificationCell(Context context, AccessoryListCellRenderedCallback accessoryListCellRenderedCallback) {
        super(context);

        mContext = context;
        this.accessoryListCellRenderedCallback = accessoryListCellRenderedCallback;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService((Context.LAYOUT_INFLATER_SERVICE));
        View view = inflater.inflate(R.layout.accessory_cell, this, true);

        label = view.findViewById(R.id.label);

        // Field initializers run after super(context) and before the rest of this body, so
        // onLayoutChangeListener is already built when it is registered here.
        addOnLayoutChangeListener(onLayoutChangeListener);
    }

    View.OnLayoutChangeListener onLayoutChangeListener = new OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight,
                                   int oldBottom) {

            // The null check lets a cell be built without a callback; layout changes are then
            // simply ignored.
            if (accessoryListCellRenderedCallback != null) {
                accessoryListCellRenderedCallback.done(NotificationCell.this);
            }

        }
    };

    public void setup(AccessoryGenericCellData item) {
        label.setText(item.text);
    }
}
