/*
 * Deletes a home as a task for an executor: call() skips the work on an interrupted thread,
 * otherwise main runs deleteHome. Each accessory's unpair result comes back through callbacks into
 * updateAccessoryStatus. That method keeps the per-accessory status map shared by all callbacks
 * and decides when the whole deletion is finished. With a null home nothing happens and no
 * callback is made.
 */
package com.veltarix.onelink.core.helpers;

import com.veltarix.onelink.Helpers.DB.DBHome;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.DeleteDeviceStatus;
import com.veltarix.onelink.core.DeleteDeviceStatus.Status;
import com.veltarix.onelink.core.interfaces.CommonCallback;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeleteHomeOperation extends BaseOperation {

    public interface DeleteHomeOperationCallback {
        void callback(Error error);
    }

    /**
     * Set only when the home has accessories, mapping each accessory to its latest deletion
     * status.
     */
    ConcurrentHashMap<OneLinkAccessoryDataModel, DeleteDeviceStatus> accessoryDeleteStatusMap;
    DeleteHomeOperationCallback completionHandler;
    OneLinkHomeDataModel homeToRemove;

    public DeleteHomeOperation(OneLinkHomeDataModel home, DeleteHomeOperationCallback completionHandler) {
        this.homeToRemove = home;
        this.completionHandler = completionHandler;
    }

    @Override
    public Object main() {
        this.deleteHome();
        return null;
    }

    /**
     * If the home has no accessories, it is deleted right away and the completion callback
     * is called. Otherwise every accessory is marked as deleting and unpaired; the home is
     * deleted once all unpair results have come back (see updateAccessoryStatus).
     */
    private void deleteHome() {
        if (homeToRemove != null) {
            List<OneLinkAccessoryDataModel> list = homeToRemove.accessories;
            if (list != null && !list.isEmpty()) {
                // Every accessory is marked DELETING before any unpair starts, so a quick first
                // result can't look like completion. With two accessories, if the first succeeds
                // at once, the second is already DELETING and complete stays false.
                accessoryDeleteStatusMap = new ConcurrentHashMap<>();
                for (OneLinkAccessoryDataModel kit : list) {
                    accessoryDeleteStatusMap.put(kit, new DeleteDeviceStatus(Status.DELETING));
                }
                for (OneLinkAccessoryDataModel kit : list) {
                    this.removeAccessoryFromHome(kit);
                }
            } else {
                DBHome dbHome = homeToRemove.dataStorageRef;
                if (dbHome != null) {
                    OneLinkDataManager.getInstance().deleteHome(homeToRemove, dbHome);

                    if (this.completionHandler != null) {
                        completionHandler.callback(null);
                    }
                } else {
                    // On this path the completion handler is not called; only the message goes to
                    // OnboardingManager.
                    OnboardingManager.getInstance().genericMessage("deleteHome: dataStorageRef is null");
                }
            }
        }
    }

    void updateAccessoryStatus(OneLinkAccessoryDataModel accessoryToUpdate, DeleteDeviceStatus status) {
        if (accessoryToUpdate != null) {
            // replace only changes an accessory already in the map; a response object that matches
            // no key adds nothing and leaves the tally as it was.
            accessoryDeleteStatusMap.replace(accessoryToUpdate,status);

            boolean aFailure = false;
            boolean complete = true;

            // Scans all entries on each result. With three accessories as SUCCEEDED, DELETE_FAILED
            // and DELETING, aFailure is true and complete is false, so nothing is reported. Once
            // the third turns SUCCEEDED, complete is true and the handler gets a new Error while
            // the home stays in storage.
            for (Map.Entry<OneLinkAccessoryDataModel, DeleteDeviceStatus> entry : accessoryDeleteStatusMap.entrySet()) {
                if (entry.getValue().getStatus() == Status.DELETE_FAILED) {
                    aFailure = true;
                }
                if (entry.getValue().getStatus() == Status.DELETING) {
                    complete = false;
                }
            }
            if (complete) {
                // Storage deletion of the home happens inside this check, so on the accessory path
                // it runs only when a completion handler is set.
                if (this.completionHandler != null) {
                    if (aFailure) {
                        completionHandler.callback(new Error());
                    } else {
                        DBHome dbHome = homeToRemove.dataStorageRef;
                        if (dbHome != null) {
                            OneLinkDataManager.getInstance().deleteHome(homeToRemove, dbHome);
                        }

                        this.completionHandler.callback(null);
                    }
                }
            }
        }
    }

    void removeAccessoryFromHome(final OneLinkAccessoryDataModel accessory) {

        UnpairAction action = new UnpairAction(
                accessory,
                homeToRemove,
                true,
                new CommonCallback() {

                    @Override
                    public void completionHandler(Object response, Exception error) {
                    }
                },
                new CommonCallback() {
                    @Override
                    public void completionHandler(Object response, Exception error) {
                        // The unpair response itself is used as the map key, so it has to equal
                        // the accessory that deleteHome put in the map.
                        OneLinkAccessoryDataModel accessory = (OneLinkAccessoryDataModel) response;
                        DeleteDeviceStatus status = new DeleteDeviceStatus(Status.DELETE_SUCCEEDED);
                        updateAccessoryStatus(accessory, status);

                    }
                },
                new CommonCallback() {
                    @Override
                    public void completionHandler(Object response, Exception error) {
                        // The failure callback gets no response, so the accessory being removed is
                        // the one marked failed.
                        DeleteDeviceStatus status = new DeleteDeviceStatus(Status.DELETE_FAILED);
                        updateAccessoryStatus(accessory, status);
                    }
                }
        );
        action.unpairWithoutConfirmationDialog();
    }
}
