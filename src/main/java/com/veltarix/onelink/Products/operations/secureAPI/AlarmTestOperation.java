/*
 * Asks an accessory to run an alarm test by posting a fixed command over the secure Prime API, and
 * reports the outcome through a one-argument callback. main calls performSecureAPIOperation. That
 * method loads the accessory's cloud key, gets the body from getCommand and sends it to the
 * accessory's current IP address. The request callback hands the error, or null on success, to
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

public class AlarmTestOperation extends BaseOperation {

    private static final String LOG_TAG = AlarmTestOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    /**
     * Optional; both branches of the request callback test it for null before use.
     */
    AlarmTestOperationCallback completionHandler;

    public AlarmTestOperation(OneLinkAccessoryDataModel accessory, AlarmTestOperationCallback completionHandler) {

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
        AlarmTestOperation
     */

    JSONObject getCommand() {

        /* Setup for return */

        JSONObject command = new JSONObject();
        try {
            // The body is {"testAlarm": true}. A JSONException makes getCommand return null, which
            // stops the request in performSecureAPIOperation.
            command.put("testAlarm", true);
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

        // Both the cloud key and the command must be non-null. Otherwise no request is made and
        // the callback never fires, leaving the caller without a result.
        if (cloudKey != null && param != null)
        OneLinkNetworkServices.fireRequest(param, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand, cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            // param.toString() puts the exact JSON body in the log, e.g.
                            // {"testAlarm":true}.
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
        AlarmTestOperationCallback
     */

    public interface AlarmTestOperationCallback {
        /**
         * Called with null when the request succeeds, or with the error it failed with.
         */
        void callback( Error error );
    }
}
