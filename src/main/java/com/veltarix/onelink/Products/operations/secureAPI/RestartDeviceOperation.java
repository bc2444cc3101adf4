/*
 * Posts a reset command with the numeric value 1 to an accessory over the secure local API, using
 * the stored cloud key and the accessory's current IP address. A successful request calls the
 * callback with null, and a failed one is only logged.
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

public class RestartDeviceOperation extends BaseOperation {

    private static final String LOG_TAG = RestartDeviceOperation.class.getSimpleName();

    OneLinkAccessoryDataModel accessory;
    RestartDeviceOperationCallback completionHandler;

    public RestartDeviceOperation(OneLinkAccessoryDataModel accessory_, RestartDeviceOperationCallback completionHandler_) {
        accessory = accessory_;
        completionHandler = completionHandler_;
    }

    @Override
    public Object main() {
        performSecureAPIOperation();
        return null;
    }

    /**
     * Builds {"reset":1}. Because the value is put as an int, it serializes as a number rather
     * than the string RebootOperation uses. On JSONException the body becomes null and
     * performSecureAPIOperation sends nothing.
     */
    JSONObject getCommand(){

        JSONObject result = new JSONObject();

        try {
            result.put("reset", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    void performSecureAPIOperation(){

        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
        JSONObject param = getCommand();

        // The cloud key and the body must both be present. Otherwise the method returns without a
        // request or a callback.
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
                            // On failure the sent body and the error are logged, and
                            // completionHandler is not called in this branch.
                            if(error != null){
                                Log.d(LOG_TAG, "Unable to set command " + finalParam.toString() + " Error:" + error);
                            } else {
                                Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + finalParam.toString());
                                // The null check lets callers pass no handler when they do not
                                // need the result.
                                if(completionHandler != null){
                                    completionHandler.callback(null);
                                }
                            }
                        }
                    });
        }
    }

    public interface RestartDeviceOperationCallback {
        void callback(Error error);
    }

}
