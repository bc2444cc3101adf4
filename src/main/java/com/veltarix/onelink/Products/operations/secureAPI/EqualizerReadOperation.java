/*
 * Reads the accessory's "eqSetting" value with the secure Prime GET command and returns it as an
 * int. main calls performSecureAPIOperation, which sends no body and names "eqSetting" on the GET
 * mapping. The request callback passes either the error with 0, or null with the parsed
 * equalizerIndex, to completionHandler.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

public class EqualizerReadOperation extends BaseOperation {

    private static final String LOG_TAG = EqualizerReadOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    EqualizerReadOperationCallback completionHandler;

    /**
     * Public so the last parsed value can be read after completion; each successful response first
     * resets it to 0.
     */
    public int equalizerIndex;

    public EqualizerReadOperation(OneLinkAccessoryDataModel accessory, EqualizerReadOperationCallback completionHandler) {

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
        EqualizerReadOperation
     */

    void performSecureAPIOperation() {
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);

        // Without a stored cloud key nothing is requested and completionHandler is never invoked.
        if (cloudKey != null)
        OneLinkNetworkServices.fireRequest(null, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand.setString("eqSetting"), cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            String errorString = "Unable to set command eqSetting Error:" + error;
                            Log.d(LOG_TAG, errorString);
                            if (completionHandler != null) {
                                // A failed request reports 0, which is also what a missing or
                                // unreadable field gives, so the error argument is the only
                                // distinguishing signal.
                                completionHandler.callback(error, 0);
                            }
                        } else {
                            Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + responseObject.toString());
                            // Parsing expects a Double and truncates it: 4.0 becomes 4 and 1.7
                            // becomes 1. An absent key keeps 0, and a non-Double value raises
                            // ClassCastException, which the catch swallows, leaving 0.
                            equalizerIndex = 0;
                            try {
                                Object obj = responseObject.get("eqSetting");
                                if (obj != null) {
                                    Double d = (Double) obj;
                                    equalizerIndex = d.intValue();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            if (completionHandler != null) {
                                completionHandler.callback(null, equalizerIndex);
                            }
                        }
                    }
                });
    }


    /*
        EqualizerReadOperationCallback
     */

    public interface EqualizerReadOperationCallback {
        /**
         * equalizer is the parsed eqSetting value, or 0 on error or when it cannot be read.
         */
        void callback( Error error, int equalizer );
    }
}
