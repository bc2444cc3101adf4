/*
 * Shared base for pMesh operations. Subclasses end by calling either notifyFailedMeshOperation or
 * notifySuccessfulMeshOperation. Each one sets operationFailed and updates the pmeshNeeded flag on
 * a Prime or Clover view model. It then sends or removes the accessory's pmeshNeeded notification
 * and finally calls the completion handler. The handler is invoked without a null check, so it
 * must be non-null.
 */
package com.veltarix.onelink.Products.operations.pMesh;

import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.ViewModels.CloverViewModel;
import com.veltarix.onelink.ViewModels.OneLinkAccessoryViewModel;
import com.veltarix.onelink.ViewModels.PrimeViewModel;
import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.models.OneLinkNotificationType;

public class MeshBaseOperation extends BaseOperation {
    public interface MeshBaseOperationHandler{
        void callback(Error error);
    }
    /**
     * These debug keys are passed to forceMeshFailureForDASwitch, which returns false for every
     * key in this class.
     */
    static final String showPMeshKey = "da.debug.show.pmesh.key";
    static final String preventPMeshWrite = "da.debug.prevent.pmesh.write.key";
    static final String preventNodeIDWrite = "da.debug.prevent.nodeID.write.key";
    boolean operationFailed = false;
    OneLinkAccessoryDataModel accessory;
    MeshBaseOperationHandler completionHandler;

    public MeshBaseOperation(OneLinkAccessoryDataModel accessory, MeshBaseOperationHandler completionHandler){
        this.accessory = accessory;
        this.completionHandler = completionHandler;
    }

    @Override
    public Object main() {
        return null;
    }

    boolean forceMeshFailureForDASwitch(String key){
        return false;
    }

    /**
     * The flag and the notification are updated before the handler runs, so the handler already
     * sees the new state.
     */
    void notifyFailedMeshOperation(Error error){
        operationFailed = true;
        sendPMeshNotification();
        completionHandler.callback(error);
    }

    void notifySuccessfulMeshOperation(){
        operationFailed = false;
        removePMeshNotification();
        completionHandler.callback(null);
    }

    /**
     * Only Prime and Clover view models carry pmeshNeeded; for other view models the flag is
     * skipped, but the notification is still removed.
     */
    void removePMeshNotification(){
        OneLinkAccessoryViewModel viewModel = accessory.viewModel;
        if(viewModel instanceof PrimeViewModel)((PrimeViewModel)viewModel).pmeshNeeded = false;
        else if(viewModel instanceof CloverViewModel)((CloverViewModel)viewModel).pmeshNeeded = false;
        accessory.removeNotificationFor(OneLinkNotificationType.pmeshNeeded, true);
    }

    void sendPMeshNotification(){
        OneLinkAccessoryViewModel viewModel = accessory.viewModel;
        if(viewModel instanceof PrimeViewModel)((PrimeViewModel)viewModel).pmeshNeeded = true;
        else if(viewModel instanceof CloverViewModel)((CloverViewModel)viewModel).pmeshNeeded = true;

        // viewModel is dereferenced here whatever its type, so accessory.viewModel must be
        // non-null when a failure is reported.
        OnelinkNotificationManager.getInstance().
                handle(viewModel.generateUserNotification(OneLinkNotificationType.pmeshNeeded, OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic),
                        accessory);
    }

}
