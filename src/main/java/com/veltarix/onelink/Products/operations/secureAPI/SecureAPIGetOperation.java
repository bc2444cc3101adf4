/*
 * Reads one value from an accessory over the secure local API and returns it through a callback
 * that takes a value and an error. main turns the secure-API key into a command string and sends
 * it through the GET mapping, with the stored cloud key, to the accessory's current IP address.
 * parseResponse then picks the value out of the response map by the key's payload key. Each branch
 * here calls the handler without a null check, so callers must supply one.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONObject;

public class SecureAPIGetOperation extends BaseOperation {

    private static final String LOG_TAG = SecureAPIGetOperation.class.getSimpleName();

    OneLinkNetworkServices.OnelinkSecureAPIKeys keyCommand = OneLinkNetworkServices.OnelinkSecureAPIKeys.none ;
    OneLinkAccessoryDataModel accessory;
    SecureAPIGetCallback completionHandler;
    /**
     * Cleared at the start of main and set from the response. It holds the last value given to the
     * callback.
     */
    Object getResponseValue;

    public SecureAPIGetOperation(OneLinkAccessoryDataModel accessory_, OneLinkNetworkServices.OnelinkSecureAPIKeys key_, SecureAPIGetCallback completionHandler_) {
        accessory = accessory_;
        completionHandler = completionHandler_;
        keyCommand = key_;
    }

    @Override
    public Object main() {
        getResponseValue = null;

        //isAlexaLogin
        String strCMD = null;
        // isAlexaLogin is sent as the key's own string form. Every other key must produce a JSON
        // command, built with an empty value, and that command's text becomes the command string.
        if(keyCommand == OneLinkNetworkServices.OnelinkSecureAPIKeys.isAlexaLogin){
            strCMD = keyCommand.toString();
        } else {
            JSONObject keyCMD = keyCommand.getAPICommand("");

            if(keyCMD != null) { //every other call must be JSON.
                strCMD = keyCMD.toString();
            }
        }

        if(strCMD != null) {

            // The body is null, and the command travels through the API mapping's setString
            // instead.
            OneLinkNetworkServices.fireRequest(null,
                    accessory.currentIPAddress(),
                    OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand.setString(strCMD),
                    accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey),
                    new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                        @Override
                        public void completionHandler(Map<String, Object> responseData, Error error) {
                            if (error != null) {
                                Log.d(LOG_TAG, "Unable to get command  Error:" + error);
                                completionHandler.callback(null, error);
                            } else {
                                parseResponse(responseData);
                            }
                        }
                    });
        } else {
            // Reached when a key other than isAlexaLogin yields no JSON command. The caller gets
            // no value and a bad-request error.
            completionHandler.callback(null, new Error ("OneLinkAPIError.network400BadRequest"));
        }
        return null;
    }

    void parseResponse(Map<String, Object> responseData){
        String responseKey = keyCommand.getResponsePayloadKey();

        if(responseKey != null && responseData != null) {
            // If the map lacks the payload key, get returns null, and the callback receives a null
            // value with no error.
            getResponseValue = responseData.get(responseKey);
            completionHandler.callback(getResponseValue, null);
        } else {
            // A key with no payload key, or a null response map, is reported as a bad-request
            // error with no value.
            completionHandler.callback(null, new Error ("OneLinkAPIError.network400BadRequest"));
        }
    }

    public interface SecureAPIGetCallback {
        void callback(Object value, Error error);
    }

}
