/*
 * Changes an accessory's mute state from a wanted Alexa-enabled flag by passing the mute key to
 * MusicOperation. main first records the wanted value in the accessory's desiredAlexaEnabled
 * tracker. It sends only when that tracker reports that a request is needed, and the mute value
 * sent is the inverse of the flag.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

/**
 * An operation that will mute an accessory on desiredAlexaEnabled
 */

public class PrivacyMuteOperation extends BaseOperation {

    OneLinkAccessoryDataModel accessory;
    protected boolean alexaEnabled;
    MusicOperation.MusicOperationCallback completionHandler;

    public PrivacyMuteOperation(OneLinkAccessoryDataModel accessory_,
                             boolean alexaEnabled_,
                             MusicOperation.MusicOperationCallback completionHandler_) {
        accessory = accessory_;
        alexaEnabled = alexaEnabled_;
        completionHandler = completionHandler_;
    }

    @Override
    public Object main() {
        // desireValue decides whether anything is sent. When it returns false, main does nothing
        // and no callback runs.
        boolean fireRequest = accessory.desiredAlexaEnabled.desireValue(alexaEnabled);
        if(fireRequest == true){
            fireOperation(new MusicOperation.MusicOperationCallback() {
                @Override
                public void callback(Error error) {
                    // Reached only with a non-null error, because fireOperation's inner callback
                    // forwards failures only. On success neither the tracker nor completionHandler
                    // is touched.
                    error.printStackTrace();
                    // On failure the pending desired value is cleared, so a later call with the
                    // same value can fire again, and the caller hears of the failure.
                    accessory.desiredAlexaEnabled.clear();
                    if (completionHandler != null) {
                        completionHandler.callback(error);
                    }
                }
            });
        }
        return null;
    }

    public void fireOperation(MusicOperation.MusicOperationCallback onComplete){

        // Mute is the inverse of the wanted flag: alexaEnabled true sends mute false, and false
        // sends mute true.
        final boolean mute = !alexaEnabled;

        MusicOperation secureAPIOperation = new MusicOperation(accessory,
                OneLinkNetworkServices.OnelinkSecureAPIKeys.mute,
                mute,
                new MusicOperation.MusicOperationCallback() {
                    @Override
                    public void callback(Error error) {
                        if(error != null && onComplete != null) {
                            onComplete.callback(error);
                        }
                    }
                });

        // The MusicOperation's main is invoked directly within this call.
        secureAPIOperation.main();
    }

}
