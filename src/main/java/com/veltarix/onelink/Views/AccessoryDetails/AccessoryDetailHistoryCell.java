/*
 * Renders one row of an accessory's event log. The constructor inflates the row layout into itself
 * and finds three labels and two separator strips, and initWith then fills them from the view
 * model at the given index. The timestamp is read as a time interval when the new format is
 * requested, and is otherwise formatted with the pattern h:mma MMM d yyyy. The status colour tints
 * the status text and both separators.
 */
package com.veltarix.onelink.Views.AccessoryDetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewModels.AccessoryLogViewModel;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

public class AccessoryDetailHistoryCell extends RelativeLayout {
    OLHTextView rightLabel;
    RelativeLayout topSeperatorView;
    RelativeLayout bottomSeperatorView;
    OLHTextView leftTimeLabel;
    OLHTextView leftMainLabel;

    public AccessoryDetailHistoryCell( Context context ) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.accessory_detail_history_view_cell, this, true);

            rightLabel = view.findViewById(R.id.rightLabel);
            topSeperatorView = view.findViewById(R.id.topSeparatorView);
            bottomSeperatorView = view.findViewById(R.id.bottomSeparatorView);
            leftTimeLabel = view.findViewById(R.id.leftTimeLabel);
            leftMainLabel = view.findViewById(R.id.leftMainLabel);
        }
    }
    /**
     * The index must lie inside viewModels, since get throws otherwise; the adapter checks the
     * bounds before creating the cell. The adapter passes true only when the current accessory
     * reports AWS IoT as enabled.
     */
    void initWith( List<AccessoryLogViewModel> viewModels, int index, boolean newTimestampFormat ){
        AccessoryLogViewModel viewModel = viewModels.get(index);
        if ( newTimestampFormat ){
            leftTimeLabel.setText(OneLinkString.getDateFromTimeIntervalString(viewModel.logDate).dateStringForEventLog());
        } else {
            leftTimeLabel.setText(OneLinkString.getFormattedDate(viewModel.logDate, "h:mma MMM d yyyy", true));
        }
        rightLabel.setText(viewModel.logEventStatus);
        leftMainLabel.setText(viewModel.logMainText);
        int alertColor = viewModel.eventStatusTextColor();
        topSeperatorView.setBackgroundColor(alertColor);
        bottomSeperatorView.setBackgroundColor(alertColor);
        rightLabel.setTextColor(alertColor);

    }
}
