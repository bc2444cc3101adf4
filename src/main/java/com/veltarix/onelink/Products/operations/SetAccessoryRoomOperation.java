/*
 * Assigns an accessory to a named room in the data manager's current home. main() starts the
 * assignment and returns null at once. The outcome arrives later through the assign callback,
 * which stores the error on the operation and forwards it to the completion handler when one was
 * given. The retry label is the room-write failure string.
 */
package com.veltarix.onelink.Products.operations;

import android.app.Activity;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

public class SetAccessoryRoomOperation extends  OnboardingBaseOperation {

    OneLinkAccessoryDataModel model;
    String roomName;
    SetAccessoryRoomOperationCallback completionHandler;

    public interface SetAccessoryRoomOperationCallback{
        void callback(Error error);
    }
    public SetAccessoryRoomOperation(OneLinkAccessoryDataModel model, String roomName, SetAccessoryRoomOperationCallback callback){
        // The label is resolved through the application singleton, so that singleton must already
        // exist when the operation is built.
        super(Application.getInstance().getApplicationContext().getResources().getString(R.string.ROOM_WRITE_FAIL));
        this.model = model;
        this.roomName = roomName;
        completionHandler = callback;
    }


    @Override
    public Object main(){
        // The current home is read when main() runs, not when the operation is constructed.
        model.assign(roomName, OneLinkDataManager.getInstance().getCurrentHome(), (val, error) -> {
            this.error = error;
            if(completionHandler != null) completionHandler.callback(error);
        });
        return null;
    }

    @Override
    Activity getRetryViewController(){
        return null;
    }
}
