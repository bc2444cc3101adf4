/*
 * Runs the firmware update flow for one accessory at a time and drives a modal view controller
 * through its screens. beginFirmwareProcess records the accessory and opens a new modal. It then
 * either shows a download already in progress or starts a firmware check after a one-second delay,
 * and the check result picks the next screen. updateState feeds FirmwareUIState values into
 * handleViewChange, where the downloading state starts the download request. That request's
 * callbacks move the modal on and, on success, clear the accessory's firmware notification and
 * call the success handler. The accessory, pending download request and current state live in the
 * singleton and are shared by all these paths.
 */
package com.veltarix.onelink.Managers;

import android.util.Log;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.activities.GeneralModalViewController;
import com.veltarix.onelink.api.domain.firmware.CheckFirmwareRequest;
import com.veltarix.onelink.api.domain.firmware.DownloadFirmwareRequest;
import com.veltarix.onelink.api.domain.firmware.FirmwareStatus;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class FirmwareManager implements OneLinkDataModel.OneLinkHomeAccessoryDelegate{

    private final static String LOG_TAG = FirmwareManager.class.getSimpleName();

    private static FirmwareManager instance = null;
    /**
     * Kept across calls so a reopened modal can resume showing an active download; it is destroyed
     * only when a different accessory is started.
     */
    private DownloadFirmwareRequest downloadFirmwareRequest;
    public OneLinkAccessoryDataModel accessoryModel;
    /**
     * Set only by the one-argument beginFirmwareProcess, from the accessory's otaFirmwareVersion
     * field; it keeps its previous value if that key is missing.
     */
    public String targetFWVersion;

    /**
     * Stored only when the accessory changes, and called after the download reports IDLE or
     * FIRMWARE_UPDATE_SUCCESS.
     */
    SuccessHandlerCallback successHandler;
    public GeneralModalViewController modalViewController;
    public enum FirmwareUIState
    {
        checkingFirmware,
        firmwareAvailable,
        firmwareComplete,
        confirmUpdate,
        updateFailed,
        updateInProgress,
        firmwareUpToDate,
        firmwareUpdateSuccess,
        firmwareDownloading,
        none,
    }

    /**
     * Starts at none; updateState acts only on a change, so passing the current state again does
     * nothing.
     */
    FirmwareUIState currentState = FirmwareUIState.none;

    public static FirmwareManager getInstance()
    {
        if(instance == null)
            instance = new FirmwareManager();

        return instance;
    }

    FirmwareManager()
    {
        if(instance != null)
            throw new RuntimeException("need to use 'getInstance' method to get instance");
    }

    @Override
    public void accessoryChanged(OneLinkAccessoryDataModel changedAccessory)
    {

    }

    public interface SuccessHandlerCallback{
        void callback();
    }

    public void beginFirmwareProcess(OneLinkAccessoryDataModel accessoryModel)
    {
        try
        {
            targetFWVersion = accessoryModel.accessoryData.getString("otaFirmwareVersion");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Passes a null handler, so starting a different accessory this way clears any handler set
        // earlier.
        beginFirmwareProcess(accessoryModel, null);
    }
    public void beginFirmwareProcess(OneLinkAccessoryDataModel accessoryModel,
                                     SuccessHandlerCallback successHandler)
    {

        // Compared by reference: calling again for the same accessory keeps the earlier handler
        // and the pending download, even when a new handler is passed.
        if(this.accessoryModel != accessoryModel)
        {
            this.accessoryModel = accessoryModel;
            this.successHandler = successHandler;

            // if we change accessories, destroy any pending requests
            if(downloadFirmwareRequest != null)
            {
                // The destroyed request stays in the field; the isDestroyed check below then
                // treats it as absent.
                downloadFirmwareRequest.destroy();
            }
        }

        // instantiate our view controller
        modalViewController = new GeneralModalViewController(LifeCycleManager.getInstance().topActivity);

        // if we currently have an download request, skip to that view
        if(downloadFirmwareRequest != null && !downloadFirmwareRequest.isDestroyed())
        {
            modalViewController.addViewsToModalStack(Collections.singletonList(GeneralModalViewController.GeneralModalViewType.firmwareDownloading));
        }
        else
        {
            // add the checking firmware view and start the check request with a 1 second delay
            modalViewController.addViewsToModalStack(Collections.singletonList(GeneralModalViewController.GeneralModalViewType.firmwareCheck));
            // Results go to onCheckFirmwareSuccess and onCheckFirmwareError, which push the next
            // screen onto the modal created just above.
            CheckFirmwareRequest checkFirmwareRequest = new CheckFirmwareRequest(accessoryModel, this::onCheckFirmwareSuccess, this::onCheckFirmwareError);
            // The request runs when the one-second timer completes, on the timer's scheduler
            // rather than the calling thread.
            Completable.timer(1, TimeUnit.SECONDS).subscribe(() -> checkFirmwareRequest.call());
        }
    }

    private void onCheckFirmwareSuccess(FirmwareStatus response)
    {
        // Example: READY_TO_UPDATE pushes firmwareNeeded and advances to it; statuses not listed
        // fall to the default branch.
        switch(response.getStatus())
        {
            case UPDATE_AVAILABLE:
            case READY_TO_UPDATE:
                setModalState(GeneralModalViewController.GeneralModalViewType.firmwareNeeded);
                break;
            case DOWNLOADING:
                setModalState(GeneralModalViewController.GeneralModalViewType.firmwareDownloading);
                break;
            case UPDATING_FIRMWARE:
            case WAITING_TO_REBOOT:
                setModalState(GeneralModalViewController.GeneralModalViewType.firmwareUpdating);
                break;
            case DOWNLOAD_FAILED:
            case UNKNOWN:
            case FIRMWARE_UPDATE_FAILED:
                setModalState(GeneralModalViewController.GeneralModalViewType.firmwareError);
                break;
            // IDLE and FIRMWARE_UPDATE_SUCCESS are up to date and clear the accessory's pending
            // firmware notification.
            default:
                removeNotificationForAccessory();
                setModalState(GeneralModalViewController.GeneralModalViewType.firmwareUpToDate);
                break;
        }
    }
    private void onCheckFirmwareError(Error error)
    {
        setModalState(GeneralModalViewController.GeneralModalViewType.firmwareError);
    }

    private void setModalState(GeneralModalViewController.GeneralModalViewType state)
    {
        // Each call appends one view and advances to it; before the first beginFirmwareProcess the
        // controller is null and the call does nothing.
        if(modalViewController != null)
        {
            modalViewController.addViewsToModalStack(Collections.singletonList(state));
            modalViewController.moveToNextView();
        }
    }

    public void updateState(Object data)
    {
        // Takes Object so any caller can pass data; null and anything that is not a
        // FirmwareUIState are ignored.
        if(data == null || !(data instanceof FirmwareUIState))
            return;

        if(currentState != (FirmwareUIState)data)
        {
            currentState = (FirmwareUIState)data;
            handleViewChange();
        }
    }

    void handleViewChange()
    {
        // Nothing happens until beginFirmwareProcess has set an accessory, although updateState
        // has already recorded the new state.
        if(accessoryModel == null)
            return;

        switch(currentState)
        {
            case checkingFirmware:
            {
                logMessage(4, "Checking Firmware State", currentState);
            }
            break;
            case firmwareAvailable:
            {
                logMessage(4, "Firmware Available State", currentState);
                List<GeneralModalViewController.GeneralModalViewType> views = new ArrayList<GeneralModalViewController.GeneralModalViewType>(Arrays.asList(GeneralModalViewController.GeneralModalViewType.firmwareDownloading));
                // Only queues the downloading view; it is not shown until something calls
                // moveToNextView.
                modalViewController.addViewsToModalStack(views);
            }
            break;
            case confirmUpdate:
            {
                logMessage(4, "Confirm Firmware Update State", currentState);
            }
            break;
            case firmwareDownloading: {
                logMessage(4, "Downloading firmware", currentState);

                if(downloadFirmwareRequest != null && !downloadFirmwareRequest.isDestroyed())
                    // We are already in the middle of downloading the firmware, don't redo the call
                    return;

                // Start the download request.
                downloadFirmwareRequest = new DownloadFirmwareRequest(accessoryModel,
                        status -> {
                            // Success callback
                            switch(status.getStatus())
                            {
                                // Statuses without their own case, such as DOWNLOADING or
                                // UPDATING_FIRMWARE, show the updating screen; WAITING_TO_REBOOT
                                // and UNKNOWN leave the screen as it is.
                                default:
                                    setModalState(GeneralModalViewController.GeneralModalViewType.firmwareUpdating);
                                    break;
                                case WAITING_TO_REBOOT:
                                    break;
                                case UNKNOWN:
                                    break;
                                case IDLE:
                                case FIRMWARE_UPDATE_SUCCESS:
                                    // On success the notification is cleared, then the success
                                    // screen is shown, then the handler runs, in that order.
                                    removeNotificationForAccessory();
                                    setModalState(GeneralModalViewController.GeneralModalViewType.firmwareUpdateSuccess);
                                    if(successHandler != null)
                                        successHandler.callback();
                                    break;
                                case DOWNLOAD_FAILED:
                                case FIRMWARE_UPDATE_FAILED:
                                    setModalState(GeneralModalViewController.GeneralModalViewType.firmwareError);
                            }
                        },
                        error -> {
                            // Error callback
                            setModalState(GeneralModalViewController.GeneralModalViewType.firmwareError);
                        });
                // The request stays in downloadFirmwareRequest after it finishes, so a later
                // firmwareDownloading state starts no new download until it is destroyed.
                downloadFirmwareRequest.call();
            }
            break;
            case none:
            {
                logMessage(5, "Beginning/End State", currentState);
            }
            break;
            case firmwareUpToDate:
            break;
            default:
                logMessage(5, "Unhandled State", currentState);
                break;
        }

    }


    /**
     * Every call ends with an info-level line naming the state and the accessory ("unknown" if
     * none); levels 5 and 6 add higher-severity lines before it.
     */
    void logMessage(int logLevel, String message, FirmwareUIState state)
    {
        String accessoryName = "unknown";
        if(accessoryModel != null && accessoryModel.mName != null)
            accessoryName = accessoryModel.mName;

        switch (logLevel)
        {
            case 5:
            {
                Log.w(LOG_TAG, String.format("OTA Step %s: Accessory: %s, message: %s", state.toString(), accessoryName, message));
            }
            case 6:
                Log.e(LOG_TAG, String.format("OTA Step %s: Accessory: %s, message: %s", state.toString(), accessoryName, message));
                break;
        }

        Log.i(LOG_TAG, String.format("OTA Step %s: Accessory: %s, message: %s", state.toString(), accessoryName, message));
    }

    private void removeNotificationForAccessory()
    {
        // Needs accessoryModel to be set. Only the first firmwareUpdate notification is removed,
        // and the loop stops right after the queue is modified.
        for(OneLinkNotification notification : this.accessoryModel.notificationsQueue)
        {
            if(notification.notificationType == OneLinkNotificationType.firmwareUpdate)
            {
                this.accessoryModel.notificationsQueue.remove(notification);
                OnelinkNotificationManager.getInstance().dismissActiveNotification(accessoryModel, notification);
                break;
            }
        }
    }
}
