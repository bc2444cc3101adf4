/*
 * Shows the current accessory's event log as a list the user can pull down to refresh. The
 * constructor inflates the layout and builds the adapter, viewInit attaches the adapter and the
 * refresh listener, and refreshUI fills the adapter from the accessory's event data. A pull calls
 * exositeRefresh, which asks the accessory to update its cloud data and then reruns refreshUI on a
 * UI thread, which also stops the spinner.
 */
package com.veltarix.onelink.Views.AccessoryDetails;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewModels.AccessoryLogViewModel;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.AccessoryLog;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

/**
 * Creates a view that displays the alarm log history
 */

public class AccessoryDetailHistoryView
	extends AccessoryDetailViewBase {

    /*
    Properties
     */
    ListView tableView;

    SwipeRefreshLayout refreshControl;

    OLHTextView titleLabel;

    AccessoryDetailHistoryAdapter accessoryDetailHistoryAdapter;

    List<AccessoryLogViewModel> viewModels;

    /*
    Constructor
     */
    public AccessoryDetailHistoryView(Context context) {
        super(context);
        // All view fields and the adapter are set only when the inflater is found.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            View view = inflater.inflate(R.layout.accessory_detail_history_view, this, true);

            tableView = (ListView) view.findViewById(R.id.tableView);
            tableView.setDivider(null);
            tableView.setDividerHeight(0);

            // viewModels is still null here; the list reaches the adapter later through setData in
            // refreshUI.
            accessoryDetailHistoryAdapter = new AccessoryDetailHistoryAdapter(context, viewModels);

            titleLabel = (OLHTextView) view.findViewById(R.id.titleLabel);
            titleLabel.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));

            refreshControl = (SwipeRefreshLayout) view.findViewById(R.id.refreshControl);
        }
    }

    /*
    Convenience Methods
     */

    @Override
    public void viewInit() {
        super.viewInit();

        // The title is shown only when viewTitle was set before viewInit runs.
        if (viewTitle != null) {
            titleLabel.setTextColor(OneLinkColor.oneLinkLightGrey);
            titleLabel.setText(viewTitle);
        }

        tableView.setAdapter(accessoryDetailHistoryAdapter);
        refreshControl.setColorSchemeColors(OneLinkColor.oneLinkBlue);
        // A swipe gesture calls exositeRefresh, which reloads cloud data before refreshUI runs.
        refreshControl.setOnRefreshListener(this::exositeRefresh);
    }

    @Override
    public void refreshUI() {
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        // With no current accessory, or with null logs, viewModels keeps its previous value, and
        // that value is handed to the adapter again.
        if (accessory != null) {
            if (accessory.isAWSIoTEnabled()) {
                // The AWS IoT path uses the accessory's ready-made view model list, while the
                // other path converts the logs from exositeDeviceData through
                // AccessoryLogViewModel.viewModels.
                this.viewModels = accessory.awsEventLog;
            } else {
                List<AccessoryLog> logs = accessory.exositeDeviceData().getEventLogs();

                if (logs != null) {
                    this.viewModels = AccessoryLogViewModel.viewModels(logs, true);
                }
            }
        }

        accessoryDetailHistoryAdapter.setData(viewModels);
        // Stops the pull spinner whether or not any data changed.
        refreshControl.setRefreshing(false);
    }

    void exositeRefresh() {
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        if (accessory != null) {
            // The cloud callback may run off the main thread, so the refresh is posted to the top
            // activity's UI thread, or to this view's when no activity is on top.
            accessory.updateCloudData((response, error) -> {
                Activity topActivity = LifeCycleManager.getInstance().topActivity;
                if (topActivity != null) {
                    topActivity.runOnUiThread(this::refreshUI);
                } else {
                    post(this::refreshUI);
                }
            });
        } else {
            // Without an accessory no cloud callback will arrive, so the spinner is stopped here.
            refreshControl.setRefreshing(false);
        }
    }

    @Override
    public void viewStartup() {
        // Loads the list at once on startup, without waiting for a pull.
        refreshUI();
        accessoryDetailHistoryAdapter.setData(viewModels);
    }
}
