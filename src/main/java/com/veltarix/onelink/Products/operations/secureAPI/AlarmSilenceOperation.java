/*
 * Sends a single silence command to an accessory over the secure Prime API and reports the outcome
 * through a one-argument callback. main only calls performSecureAPIOperation. That method reads
 * the accessory's cloud key, builds the JSON body with getCommand and posts it to the accessory's
 * current IP address. The request callback then passes the network error, or null on success, to
 * completionHandler.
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

public class AlarmSilenceOperation extends BaseOperation {

    private static final String LOG_TAG = AlarmSilenceOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    /**
     * May be null; each call site in the request callback checks it first, so passing null runs
     * the command with no notification.
     */
    AlarmSilenceOperationCallback completionHandler;

    public AlarmSilenceOperation(OneLinkAccessoryDataModel accessory, AlarmSilenceOperationCallback completionHandler) {

        super();

        /* Assign incoming args */

        this.accessory = accessory;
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
        AlarmSilenceOperation
     */

    JSONObject getCommand() {

        /* Setup for return */

        JSONObject command = new JSONObject();
        // Builds the body {"silence": true}. If put throws JSONException, null is returned instead
        // of a partly built object, and no request is sent.
        try {
            command.put("silence", true);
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

        // Without a stored cloud key or a command, nothing is sent and completionHandler is never
        // called, so a caller waiting on it gets no answer.
        if (cloudKey != null && param != null)
        OneLinkNetworkServices.fireRequest(param, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand, cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            // The log includes the JSON that was sent, so a failure line reads
                            // like "Unable to set command {"silence":true} Error:…".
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
        AlarmSilenceOperationCallback
     */

    public interface AlarmSilenceOperationCallback {
        /**
         * error is null on success and the network error otherwise.
         */
        void callback( Error error );
    }
}
