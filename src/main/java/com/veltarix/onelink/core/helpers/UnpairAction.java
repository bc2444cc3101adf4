/*
 * Removes a paired accessory from a home, with an optional factory reset first, and reports the
 * outcome through three callbacks. showUnpairAlertController asks the user to confirm first, while
 * unpairWithoutConfirmationDialog does not; both call unpair. unpair either starts a factory reset
 * or goes straight to removeFromBackEnd. A reset that succeeds moves on to removal, and one that
 * fails reports a failure and, only on the dialog path, offers an error dialog whose OK still
 * removes the device. Removal updates the device list, the cloud add-failure list and the home,
 * then ends in completeRemoval or failRemoval, which also manage the spinner.
 */
package com.veltarix.onelink.core.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.CloudAddFailureList;
import com.veltarix.onelink.Managers.DeviceListManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Products.operations.secureAPI.FactoryResetOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.core.interfaces.CommonCallback;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class UnpairAction {

    private OneLinkAccessoryDataModel accessory;
    private OneLinkHomeDataModel home;
    /**
     * When true, unpair goes through the factory reset operation before the removal.
     */
    private boolean factoryReset;
    /**
     * Called on success and on failure alike, always after the matching success or failure
     * callback.
     */
    private CommonCallback onBackendComplete;
    private CommonCallback onBackendSuccess;
    private CommonCallback onBackendFailure;
    /**
     * Set only by the confirmation path, and it decides whether a factory reset failure shows an
     * error dialog.
     */
    private boolean showDialogs = false;

    /**
     * onBackendFailure must be non-null whenever factoryReset is true, because the factoryReset
     * method calls it without a null check; the other callbacks are checked before use.
     */
    public UnpairAction(OneLinkAccessoryDataModel accessory, OneLinkHomeDataModel home, boolean factoryReset, CommonCallback onBackendComplete, CommonCallback onBackendSuccess, CommonCallback onBackendFailure) {
        this.accessory = accessory;
        this.home = home;
        this.factoryReset = factoryReset;
        this.onBackendComplete = onBackendComplete;
        this.onBackendSuccess = onBackendSuccess;
        this.onBackendFailure = onBackendFailure;
    }

    /**
     * When there is no top activity or context, no dialog is built and nothing happens, and no
     * callback fires.
     */
    public void showUnpairAlertController(Activity viewController) {
        AlertDialog alert = unpairAlertController(viewController);
        if (alert != null) {
            alert.show();
        }
    }

    /**
     * Caution: This does not show a confirmation dialog, otherwise it is the same
     */
    public void unpairWithoutConfirmationDialog() {
        // The spinner text here is a fixed English string, not a string resource.
        SpinnerUtility.getInstance().displaySpinner("Removing device from your Onelink account");
        unpair();
    }

    /**
     * Builds the dialog on the top activity while taking its text from viewController's resources.
     * showDialogs is set even when no dialog is created.
     */
    private AlertDialog unpairAlertController(Activity viewController) {

        AlertDialog alertDialog = null;
        showDialogs = true;

        final Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            Context context = topActivity.getApplicationContext();

            if (context != null) {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                TextView message = (TextView) dialogView.findViewById(R.id.message);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
                alertDialogBuilder.setView(dialogView);

                if (factoryReset) {
                    title.setText(viewController.getResources().getString(R.string.FACTORY_RESET_CONFIRM_TITLE));
                    message.setText(viewController.getResources().getString(R.string.FACTORY_RESET_CONFIRM_TEXT));
                } else {
                    title.setText(viewController.getResources().getString(R.string.UNPAIR_DEVICE_CONFIRM_TITLE));
                    message.setText(viewController.getResources().getString(R.string.UNPAIR_DEVICE_CONFIRM_TEXT));
                }

                // Back or an outside tap cannot close the dialog, so only its two buttons can.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(viewController.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The spinner is posted to the UI thread, while unpair starts at once
                        // inside the click handler.
                        viewController.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SpinnerUtility.getInstance().displaySpinner("Removing device from your Onelink account");
                            }
                        });
                        unpair();
                    }
                });

                // Cancel closes the dialog and runs no callback.
                alertDialogBuilder.setNegativeButton(viewController.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                alertDialog = alertDialogBuilder.create();
            }
        }

        return alertDialog;
    }

    private void unpair() {
        if (factoryReset) {
            factoryReset(accessory);
        } else {
            removeFromBackEnd(accessory);
        }
    }

    /**
     * Runs the factory reset, and its completion callback decides whether removal goes ahead.
     */
    private void factoryReset(OneLinkAccessoryDataModel accessory) {
        if (accessory != null) {
            FactoryResetOperation factoryResetOperation = new FactoryResetOperation(accessory, error -> {
                // A non-null error means the reset failed. The failure is reported and removal
                // does not go ahead unless the user presses OK in the error dialog.
                if (error != null) {  // Factory reset failed
                    onBackendFailure.completionHandler(null, new Exception("Unable to perform Factory Reset."));

                    if (showDialogs) {
                        showFactoryResetError();
                    }
                } else {
                    removeFromBackEnd(accessory);
                }
            });

            factoryResetOperation.main();
        } else {
            onBackendFailure.completionHandler(null, new Exception("Unable to perform Factory Reset."));
            removeFromBackEnd(accessory);
        }
    }

    private void showFactoryResetError() {
        // The spinner from the confirmation step is removed before the error dialog appears.
        AndroidSchedulers.mainThread().scheduleDirect(() -> SpinnerUtility.getInstance().removeSpinner());

        Resources resources = Application.getInstance().getResources();
        AlertDialog alertDialog = null;

        final Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            Context context = topActivity.getApplicationContext();

            if (context != null) {
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
                TextView title = (TextView) dialogView.findViewById(R.id.title);
                TextView message = (TextView) dialogView.findViewById(R.id.message);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setView(dialogView);

                title.setText(resources.getString(R.string.FACTORY_RESET_ERROR_TITLE));
                message.setText(resources.getString(R.string.FACTORY_RESET_ERROR_TEXT));

                // This later call overrides the earlier setCancelable(true), so the dialog can
                // only be closed by its buttons.
                alertDialogBuilder.setCancelable(false);
                // OK brings the spinner back and removes the device from the account even though
                // the reset failed.
                alertDialogBuilder.setPositiveButton(resources.getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AndroidSchedulers.mainThread().scheduleDirect(() -> {
                            SpinnerUtility.getInstance().displaySpinner("Removing device from your Onelink account");

                        });

                        removeFromBackEnd(accessory);
                    }
                });

                // Cancel ends the flow: the spinner has already been removed and onBackendComplete
                // never fires after this failure.
                alertDialogBuilder.setNegativeButton(resources.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    private void removeFromBackEnd(OneLinkAccessoryDataModel accessory) {
        // The spinner is shown before the null and IoT checks. On those early-return paths
        // failRemoval removes it and reports the failure.
        SpinnerUtility.getInstance().displaySpinner(Application.getInstance().getApplicationContext().getResources().getString(R.string.FINISHING_UP));

        if (accessory == null || home == null) {
            failRemoval();
            return;
        }

        // Only AWS IoT accessories are removed. For any other accessory the removal is reported
        // as failed.
        if (accessory.isAWSIoTEnabled()) {
            // The local lists and the home are updated in this order before any callback runs.
            DeviceListManager.getInstance().removeDevice(accessory, null);

            CloudAddFailureList.getInstance().removeDevice(accessory.getSerialNumber(), accessory.productID);

            home.removeAccessory(accessory);

            completeRemoval();
        } else {
            failRemoval();
        }
    }

    /**
     * Hides the spinner and reports a failure followed by completion, with a null result in both.
     */
    private void failRemoval() {
        AndroidSchedulers.mainThread().scheduleDirect(() -> SpinnerUtility.getInstance().removeSpinner());
        if (onBackendFailure != null) {
            onBackendFailure.completionHandler(null, new Exception("Unable to remove device."));
        }
        if (onBackendComplete != null) {
            onBackendComplete.completionHandler(null, null);
        }
    }

    /**
     * The success callback gets the removed accessory. Notification queue cleanup and MQTT
     * unsubscription happen only after both callbacks have returned.
     */
    private void completeRemoval() {
        // Runs before the callbacks, so they see the accessory after resetKeychain has run.
        accessory.resetKeychain();

        if (onBackendSuccess != null) {
            onBackendSuccess.completionHandler(accessory, null);
        }

        if (onBackendComplete != null) {
            onBackendComplete.completionHandler(null, null);
        }

        OnelinkNotificationManager.getInstance().removeAccessoryFromNotificationQueue(accessory);
        accessory.unsubscribeFromAllMqttTopics();

        // Removes the spinner on the main thread, where it does nothing without a top activity.
        AndroidSchedulers.mainThread().scheduleDirect(() -> SpinnerUtility.getInstance().removeSpinner());
    }


}
