/*
 * Reads the accessory's "lang" value with the secure Prime GET command and returns it as an int.
 * main calls performSecureAPIOperation, which sends no body and names "lang" on the GET mapping.
 * On success the request callback parses the response into languageIndex and reports it to
 * completionHandler with a null error. On failure it reports the error with 0.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

public class LanguageReadOperation extends BaseOperation {

    private static final String LOG_TAG = LanguageReadOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    LanguageReadOperationCallback completionHandler;

    /**
     * Public so the last parsed value stays readable after the callback; each successful response
     * resets it to 0 first.
     */
    public int languageIndex;

    public LanguageReadOperation(OneLinkAccessoryDataModel accessory, LanguageReadOperationCallback completionHandler) {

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
        LanguageReadOperation
     */

    void performSecureAPIOperation() {
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);

        // A missing cloud key means no request is made and the callback never runs.
        if (cloudKey != null)
        OneLinkNetworkServices.fireRequest(null, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand.setString("lang"), cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            String errorString = "Unable to set command lang Error:" + error;
                            Log.d(LOG_TAG, errorString);
                            if (completionHandler != null) {
                                // The 0 sent on failure matches the value for an absent field, so
                                // callers must check the error to tell them apart.
                                completionHandler.callback(error, 0);
                            }
                        } else {
                            Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + responseObject.toString());
                            // The field must be a Double and is truncated: 2.0 gives 2 and 5.6
                            // gives 5. An absent field leaves 0, and a value of another type
                            // throws ClassCastException, which is caught and also leaves 0.
                            languageIndex = 0;
                            try {
                                Object obj = responseObject.get("lang");
                                if (obj != null) {
                                    Double d = (Double) obj;
                                    languageIndex = d.intValue();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            if (completionHandler != null) {
                                completionHandler.callback(null, languageIndex);
                            }
                        }
                    }
                });
    }


    /*
        LanguageReadOperationCallback
     */

    public interface LanguageReadOperationCallback {
        /**
         * language is the parsed lang value, or 0 on error or when the field cannot be read.
         */
        void callback( Error error, int language );
    }
}
