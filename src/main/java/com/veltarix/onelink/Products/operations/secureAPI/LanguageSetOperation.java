/*
 * Sends a language-change command to one accessory over the secure local API and reports the
 * outcome through a single callback. main builds a JSON body from the chosen language type, loads
 * the accessory's stored cloud key, and posts both to the accessory's current IP address. The
 * network callback then gives the caller either the request error or null for success.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.LanguageType;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageSetOperation extends BaseOperation {

    private static final String LOG_TAG = LanguageSetOperation.class.getSimpleName();

    OneLinkAccessoryDataModel accessory;
    LanguageSetOperationCallback completionHandler;
    /**
     * Despite the constructor parameter name, this holds the language to send, and its int form
     * becomes the "lang" value.
     */
    LanguageType languageIndex;

    public LanguageSetOperation(OneLinkAccessoryDataModel accessory_, LanguageType announcement_, LanguageSetOperationCallback completionHandler_) {
        accessory = accessory_;
        languageIndex = announcement_;
        completionHandler = completionHandler_;
    }

    @Override
    public Object main() {
        performSecureAPIOperation();
        return null;
    }

    /**
     * Builds the request body. For example, a language type whose int value is 2 gives {"lang":2}.
     * On JSONException the method returns null, and performSecureAPIOperation then sends nothing.
     */
    JSONObject getCommand() {
        JSONObject result = new JSONObject();
        try {
            result.put("lang", languageIndex.intValue().intValue());
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    void performSecureAPIOperation() {
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
        JSONObject param = getCommand();

        // The stored cloud key and the body must both be present. If either is null, no request is
        // made and the completion handler is not called.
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
                            // The request error goes to the caller unchanged, whereas
                            // MusicOperation substitutes its own message.
                            if(error != null){
                                String s = "Unable to set command " + finalParam.toString() + " Error:" + error;
                                Log.d(LOG_TAG, s);
                                if(completionHandler != null){
                                    completionHandler.callback(error);
                                }
                            } else {
                                Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + finalParam.toString());
                                if(completionHandler != null){
                                    completionHandler.callback(null);
                                }
                            }
                        }
                    });
        }
    }

    public interface LanguageSetOperationCallback {
        void callback(Error error);
    }

}
