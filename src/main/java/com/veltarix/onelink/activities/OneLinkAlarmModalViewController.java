/*
 * Full-screen dialog that shows an alarm view for a notification and its accessory. The
 * constructor picks a view kind from the notification's presentation type, builds the view with
 * retrieveViewNamed and keeps it. onCreate then adds the kept view as content filling the dialog.
 * Each presentation type, including the default, maps to AlarmView.
 */
package com.veltarix.onelink.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;

public class OneLinkAlarmModalViewController extends Dialog {
    private Context mContext;
    private OneLinkAccessoryDataModel mAccessory;
    private OneLinkNotification mNotification;

    private FrameLayout customView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // If no view was built, the dialog is created with no content of its own.
        FrameLayout mView = customView;
        if (mView != null) {
            addContentView(mView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public OneLinkAlarmModalViewController(@NonNull Context context, OneLinkNotification notification, OneLinkAccessoryDataModel accessory) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen );

        mContext = context;
        mAccessory = accessory;
        mNotification = notification;

        FrameLayout mView = null;
        OneLinkAlarmModalViewMapping viewName = OneLinkAlarmModalViewMapping.AlarmView;
        // Reads presentationType from the notification, so notification must not be null.
        switch (notification.presentationType) {
            case criticalAlarmView:
                viewName = OneLinkAlarmModalViewMapping.AlarmView;
                break;
            case alarmView:
                viewName = OneLinkAlarmModalViewMapping.AlarmView;
                break;
            default:
                viewName = OneLinkAlarmModalViewMapping.AlarmView;
                break;
        }

        mView = retrieveViewNamed(viewName);

        if (mView != null) {
            customView = mView;
        }
    }

    /**
     * Builds the view for the given kind from the context, notification and accessory stored by
     * the constructor, which is why those fields are assigned before this call. A kind with no
     * case returns null.
     */
    FrameLayout retrieveViewNamed (OneLinkAlarmModalViewMapping named) {
        AlarmView view = null;
        switch (named) {
            case AlarmView:

                view = new AlarmView(mContext, mNotification, mAccessory);
            break;
        }

        return view;
    }
}
