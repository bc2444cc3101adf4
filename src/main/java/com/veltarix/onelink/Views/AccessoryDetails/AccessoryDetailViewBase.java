package com.veltarix.onelink.Views.AccessoryDetails;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkDataModel;

/**
 * Acts as a parent view that other collection views can subclass to gain access to some initial properties and view scaffold
 */

public class AccessoryDetailViewBase
	extends RelativeLayout
	implements OneLinkDataModel.OneLinkHomeAccessoryDelegate {
    /*
    Callbacks
     */

    public interface UpdateAlarmCallback {
        /**
         * Receives whether the alarm should now be on.
         */
        void callback(boolean alarmOn);
    }

    public interface HistoryRowSelectedCallback {
        /**
         * Receives the index of the history row the user selected.
         */
        void callback(int rowIndex);
    }

    /*
    Properties
     */
    public String viewTitle;
    public Activity historySelectedViewController = null;
    public UpdateAlarmCallback updateAlarm;
    public HistoryRowSelectedCallback historyRowSelected;
    protected AccessoryDetailActionView footerView;

    public AccessoryDetailViewBase(Context context) {
        super(context);
        footerView = new AccessoryDetailActionView(context);

    }

    /*
    Convenience Methods
     */

    public void viewInit() {
        // The footer is added on init rather than in the constructor, then raised above the
        // subclass content and kept hidden until a subclass shows it.
        addView(footerView);
        bringChildToFront(footerView);
        footerView.setVisibility(INVISIBLE);
        // A completed hold on the footer turns the alarm test on, closing it turns it off.
        footerView.executeDetailAction = () -> {
            if (updateAlarm != null) {
                updateAlarm.callback(true);
            }
        };
        footerView.cancelDetailAction = () -> {
            footerView.setVisibility(INVISIBLE);
            if (updateAlarm != null) {
                updateAlarm.callback(false);
            }
        };
    }

    /**
     * Shows the footer in the given state.
     */
    public void showFooter(AccessoryDetailActionView.AccessoryDetailActionType actionType) {
        footerView.setActionType(actionType);
        footerView.setVisibility(VISIBLE);
    }

    public void viewStartup() {
    }

    public void viewTearDown() {
    }

    /**
     * No-op hook; subclasses override the lifecycle methods they need.
     */
    void applicationDidBecomeActive() {
    }

    public void refreshUI() {
        //overridden in subclasses
    }

    @Override
    public void accessoryChanged(OneLinkAccessoryDataModel accessory) {

    }
}
