/*
 * Asks an accessory to reset by posting a fixed reset command over the secure Prime API, and
 * reports the result through a one-argument callback. main calls performSecureAPIOperation. That
 * method reads the accessory's cloud key, builds the body with getCommand and posts it to the
 * accessory's current IP address. The request callback forwards the error, or null on success, to
 * completionHandler.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FactoryResetOperation extends BaseOperation {

    private static final String LOG_TAG = FactoryResetOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    /**
     * May be null; the request callback checks it before each call.
     */
    FactoryResetOperationCallback completionHandler;

    public FactoryResetOperation(OneLinkAccessoryDataModel accessory, FactoryResetOperationCallback completionHandler) {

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
        FactoryResetOperation
     */

    JSONObject getCommand() {

        /* Setup for return */

        JSONObject command = new JSONObject();
        try {
            // The body is {"reset": 2}; the value 2 is fixed here and not supplied by the caller.
            // A JSONException makes this return null, which blocks the request.
            command.put("reset", 2);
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

        // Both the cloud key and the command are required. If either is null, no request goes out
        // and completionHandler is never called.
        if (cloudKey != null && param != null)
        OneLinkNetworkServices.fireRequest(param, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand, cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            // A failure is also sent to OnboardingManager's genericMessage with
                            // the same text as the log, while success is only logged.
                            OnboardingManager.getInstance().genericMessage("Unable to set command " + param.toString() + " Error:" + error);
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
        FactoryResetOperationCallback
     */

    public interface FactoryResetOperationCallback {
        /**
         * Called with null on success or with the request's error.
         */
        void callback( Error error );
    }
}
