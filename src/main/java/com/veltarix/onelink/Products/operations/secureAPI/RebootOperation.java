/*
 * Asks an accessory to reset by posting {"reset":"1"} over the secure local API, with the stored
 * cloud key, to the accessory's current IP address. Success is reported to the callback with null,
 * while a failed request is only logged.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RebootOperation extends BaseOperation {

    private static final String LOG_TAG = RebootOperation.class.getSimpleName();

    OneLinkAccessoryDataModel accessory;
    RebootOperationCallback completionHandler;

    public RebootOperation(OneLinkAccessoryDataModel accessory_, RebootOperationCallback completionHandler_) {
        accessory = accessory_;
        completionHandler = completionHandler_;
    }

    @Override
    public Object main() {
        performSecureAPIOperation();
        return null;
    }

    /**
     * The reset value here is the string "1", while RestartDeviceOperation sends the number 1
     * under the same key, so the two bodies serialize differently ("1" versus 1). On JSONException
     * the body becomes null.
     */
    JSONObject getCommand(){
        JSONObject result = new JSONObject();
        try {
            result.put("reset", "1");
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    void performSecureAPIOperation(){
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
        JSONObject param = getCommand();

        // If no cloud key is stored or the body could not be built, nothing is sent and the
        // handler is not called.
        if(cloudKey != null && param != null){
            final JSONObject finalParam = param;

            OneLinkNetworkServices.fireRequest(param,
                    accessory.currentIPAddress(),
                    OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand,
                    cloudKey,
                    6,
                    new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                        @Override
                        public void completionHandler(Map<String, Object> responseData, Error error) {
                            // This branch logs the failed body and the error and does not invoke
                            // completionHandler.
                            if(error != null){
                                Log.d(LOG_TAG, "Unable to set command " + finalParam.toString() + " Error:" + error);
                            } else {
                                // finalParam is the same object that was posted, so the log shows
                                // the exact body sent.
                                Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + finalParam.toString());
                                if(completionHandler != null){
                                    completionHandler.callback(null);
                                }
                            }
                        }
                    });
        }
    }

    public interface RebootOperationCallback {
        void callback(Error error);
    }

}
