/*
 * Card view for one notification of one accessory: a product image, the notification text in its
 * presentation colour, and an action button. setAccessory and setNotification fill these views.
 * Each one skips the view update when given null, so the previous content stays. The button is
 * shown only for firmware-update and push-disabled notifications. A click acts only when both
 * models are set and a top activity exists: a firmware update starts the firmware process and
 * shows its modal, and push-disabled re-enables notifications and then confirms with a dialog.
 */
package com.veltarix.onelink.ViewControllers.IssuesList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.FirmwareManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.activities.GeneralModalViewController;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.helpers.UIHelpers.ImageUtils;
import com.veltarix.onelink.core.interfaces.CommonCallback;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

public class DeviceGlidingCollectionViewCell extends LinearLayout {

    ImageView productImageView;
    OLHTextView issueDescriptionLabel;
    OLHButton actionButton;

    Context context;
    private OneLinkAccessoryDataModel accessory;
    private OneLinkNotification notification;

    public DeviceGlidingCollectionViewCell(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gliding_collection_view_cell, this, true);

        productImageView = (ImageView) view.findViewById(R.id.productImageView);
        issueDescriptionLabel = (OLHTextView) view.findViewById(R.id.issueDescriptionLabel);
        actionButton = (OLHButton) view.findViewById(R.id.actionButton);

        // actionButtonPressed is a field initializer, and those run before this constructor body,
        // so the listener is already non-null here.
        actionButton.setOnClickListener(actionButtonPressed);

        issueDescriptionLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.oneLinkDarkGrey));
        issueDescriptionLabel.setCustomFont(OLHFont.oneLinkMainText());

        actionButton.setTextColor(OneLinkColor.oneLinkDarkGrey);
        actionButton.setCustomFont(OLHFont.oneLinkMainText());
        // The button stays hidden until setNotification decides whether this notification type has
        // an action.
        actionButton.setVisibility(View.INVISIBLE);

        // Elevation exists only from API 21, so older devices get a flat button.
        if (Build.VERSION.SDK_INT >= 21) {
            actionButton.setElevation(2);
        }
    }

    ///////////////////////////////////////////////////////
    ///                     Setters                   ////
    /////////////////////////////////////////////////////
    public void setAccessory(OneLinkAccessoryDataModel accessory) {
        this.accessory = accessory;
        // A null accessory keeps whatever image the view already had.
        if (this.accessory != null) {
            productImageView.setImageResource(ImageUtils.getHeroProductImage(this.accessory));
        }
    }

    public void setNotification(OneLinkNotification notification) {
        this.notification = notification;
        if (this.notification != null) {
            issueDescriptionLabel.setText(this.notification.getNotificationDisplayText());
            // This colour replaces the default dark grey set in the constructor, and it follows
            // the notification's presentation type.
            issueDescriptionLabel.setTextColor(this.notification.presentationType.textColor());

            actionButton.setText(this.notification.notificationType.actionText());

            // Only these two types have a handler in the click listener, so other types get no
            // visible button.
            boolean showButton = this.notification.notificationType == OneLinkNotificationType.firmwareUpdate || notification.notificationType == OneLinkNotificationType.pushDisabled;
            // INVISIBLE keeps the button's space in the layout, so cards keep the same shape
            // whether or not it shows.
            actionButton.setVisibility(showButton == true ? View.VISIBLE : View.INVISIBLE);
        }
    }

    ///////////////////////////////////////////////////////
    ///                    OnClick                    ////
    /////////////////////////////////////////////////////
    View.OnClickListener actionButtonPressed = new View.OnClickListener() {
        public void onClick(View v) {
            // The top activity is looked up at click time, because the dialogs must attach to
            // whatever screen is in front at that moment.
            Activity topVC = LifeCycleManager.getInstance().topActivity;
            // If any of the three is null, the click does nothing.
            if (notification != null && accessory != null && topVC != null) {
                switch (notification.notificationType) {
                    case firmwareUpdate: {
                        FirmwareManager.getInstance().beginFirmwareProcess(accessory);
                        // The modal is read only after beginFirmwareProcess, so it is whatever
                        // that call leaves in the manager.
                        GeneralModalViewController presentedVC = FirmwareManager.getInstance().modalViewController;
                        presentedVC.show();
                    }
                    break;

                    case pushDisabled: {
                        // Turns push notifications back on, then shows an acknowledgement dialog
                        // on the activity captured at click time, whatever the result, unless that
                        // activity has finished by then.
                        OneLinkDataManager.getInstance().updateNotifications(true, null, new CommonCallback() {
                            @Override
                            public void completionHandler(Object responseData, Exception errorObject) {
                                if (topVC.isFinishing() || topVC.isDestroyed()) {
                                    return;
                                }
                                new AlertDialog.Builder(topVC)
                                        .setTitle("")
                                        .setMessage("PUSH_NOTIFICATION_ENABLED")
                                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                            // The OK button has no action of its own; pressing it
                                            // only closes the dialog.
                                            public void onClick(DialogInterface dialog, int which) { }
                                        })
                                        .show();
                            }
                        });
                    }
                    break;

                    // Other notification types have no action.
                    default:
                        break;
                }
            }
        }
    };
}
