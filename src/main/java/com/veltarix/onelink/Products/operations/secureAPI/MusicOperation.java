/*
 * Sends one player or mute command to an accessory over the secure local API, chosen by a
 * secure-API key and a value. main builds the JSON body through the key's getAPICommand, loads the
 * stored cloud key, and posts to the accessory's current IP address. The callback gets null on
 * success or a generic error on failure. A debug flag in the app's shared preferences can stop the
 * whole operation before anything is built. PrivacyMuteOperation reuses this class and its
 * callback type for the mute key.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONObject;

public class MusicOperation extends BaseOperation {

    private static final String LOG_TAG = MusicOperation.class.getSimpleName();

    public static final String blockMusicPlayerTimer = "da.debug.block.music.player.timer";
    /**
     * performSecureAPIOperation reads this preference key, and when its value is true the
     * operation does nothing.
     */
    public static final String blockSecureHttpMusicControls = "da.debug.block.secure.http.music.controls";

    String baseSetCommand = "setPlayerCmd";
    /**
     * Starts as none, which getCommand treats as no command. The constructor replaces it with the
     * caller's key.
     */
    OneLinkNetworkServices.OnelinkSecureAPIKeys keyCommand = OneLinkNetworkServices.OnelinkSecureAPIKeys.none;
    OneLinkAccessoryDataModel accessory;
    Object value;
    MusicOperationCallback completionHandler;

    public MusicOperation(OneLinkAccessoryDataModel accessory_, OneLinkNetworkServices.OnelinkSecureAPIKeys key_, Object value_, MusicOperationCallback completionHandler_) {
        accessory = accessory_;
        value = value_;
        completionHandler = completionHandler_;
        keyCommand = key_;
    }

    @Override
    public Object main() {
        performSecureAPIOperation();
        return null;
    }

    JSONObject getCommand(){
        // The key turns value into the request body. A null result or the none key both give null,
        // so nothing is sent.
        JSONObject keyCMD = keyCommand.getAPICommand(value);
        if(keyCMD == null || keyCommand == OneLinkNetworkServices.OnelinkSecureAPIKeys.none){
            keyCMD = null;
        }
        return keyCMD;
    }

    void performSecureAPIOperation(){

        // This check runs first, so with the flag set no cloud key is loaded, no request is made
        // and the handler is not called.
        if(AppManager.getInstance().getSharedPreferences().getBoolean(blockSecureHttpMusicControls, false) == true){
            //debug setting that blocks music controls over secure http
            return;
        }

        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
        JSONObject param = getCommand();

        // If the cloud key is missing or no command could be built, the method ends without a
        // request or a callback.
        if(cloudKey != null && param != null){
            Log.d(LOG_TAG, "Performing Secure API: " + keyCommand.getAPICommand(value));
            final JSONObject finalParam = param;

            OneLinkNetworkServices.fireRequest(param,
                    accessory.currentIPAddress(),
                    OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand,
                    cloudKey,
                    6,
                    new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                        @Override
                        public void completionHandler(Map<String, Object> responseData, Error error) {
                            if(error != null){
                                Log.d(LOG_TAG, "Unable to set command " + finalParam.toString() + " Error:" + error);
                                if(completionHandler != null){
                                    // The network error is logged, but the caller receives a new
                                    // Error with a fixed message instead of the original.
                                    completionHandler.callback(new Error("Unable to perform operation."));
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

    public interface MusicOperationCallback {
        void callback(Error error);
    }

}
