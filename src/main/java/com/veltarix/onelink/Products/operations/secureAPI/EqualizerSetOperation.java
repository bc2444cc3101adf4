/*
 * Sets an accessory's equalizer by posting the chosen EqualizerType as a number over the secure
 * Prime API. main calls performSecureAPIOperation. That method loads the cloud key, builds the
 * body with getCommand from the stored equalizerIndex and sends it to the accessory's current IP
 * address. The request callback then passes the error, or null on success, to completionHandler.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.EqualizerType;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerSetOperation extends BaseOperation {

    private static final String LOG_TAG = EqualizerSetOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    /**
     * Set from the constructor's announcement argument; its intValue is the number placed in the
     * command.
     */
    EqualizerType equalizerIndex;
    EqualizerSetOperationCallback completionHandler;

    public EqualizerSetOperation(OneLinkAccessoryDataModel accessory, EqualizerType announcement, EqualizerSetOperationCallback completionHandler) {

        super();

        /* Assign incoming args */

        this.accessory = accessory;
        this.equalizerIndex = announcement;
        this.completionHandler = completionHandler;

        /* Done */

        return;
    }


    /*
        BaseOperation
     */

    @Override
    public Object main() {
        performSecureAPIOperation();

        return null;
    }


    /*
        EqualizerSetOperation
     */

    JSONObject getCommand() {

        /* Setup for return */

        JSONObject command = new JSONObject();
        try {
            // The body is {"setEQ": n} with n taken from equalizerIndex.intValue(), so a type
            // whose intValue is 2 gives {"setEQ":2}. On JSONException the method returns null and
            // nothing is sent.
            command.put("setEQ", equalizerIndex.intValue());
        } catch (JSONException e) {
            e.printStackTrace();
            /* Make sure we return null command. */
            command = null;
        }
        return command;
    }


    void performSecureAPIOperation() {
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
        JSONObject param = getCommand();

        // A missing cloud key or a null command skips the request entirely, and the callback is
        // never called.
        if (cloudKey != null && param != null)
        OneLinkNetworkServices.fireRequest(param, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand, cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            // The failure and success logs both include the body sent, so the
                            // chosen setting shows in the log.
                            String errorString = "Unable to set command " + param.toString() + " Error:" + error;
                            Log.d(LOG_TAG, errorString);
                            if (completionHandler != null) {
                                completionHandler.callback(error);
                            }
                        } else {
                            Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + param.toString());
                            if (completionHandler != null) {
                                completionHandler.callback(null);
                            }
                        }
                    }
                });
    }


    /*
        EqualizerSetOperationCallback
     */

    public interface EqualizerSetOperationCallback {
        /**
         * Receives null on success and the network error on failure.
         */
        void callback( Error error );
    }
}
