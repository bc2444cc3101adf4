/*
 * Sets which room an accessory announces by posting {"room": n} over the secure local API, where n
 * is the int value of the chosen room type. The request carries the stored cloud key and goes to
 * the accessory's current IP address. The callback receives the original request error, or null on
 * success.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.RoomType;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomAnnouncementOperation extends BaseOperation {

    private static final String LOG_TAG = RoomAnnouncementOperation.class.getSimpleName();

    OneLinkAccessoryDataModel accessory;
    RoomAnnouncementOperationCallback completionHandler;
    /**
     * Holds the room type to send, and its int form becomes the "room" value.
     */
    RoomType announcementIndex;

    public RoomAnnouncementOperation(OneLinkAccessoryDataModel accessory_, RoomType announcement_, RoomAnnouncementOperationCallback completionHandler_) {
        accessory = accessory_;
        announcementIndex = announcement_;
        completionHandler = completionHandler_;
    }

    @Override
    public Object main() {
        performSecureAPIOperation();
        return null;
    }

    /**
     * For example, a room type whose int value is 3 gives the body {"room":3}. If put throws
     * JSONException, the method returns null and performSecureAPIOperation skips the request.
     */
    JSONObject getCommand(){
        JSONObject result = new JSONObject();
        try {
            result.put("room", announcementIndex.intValue().intValue());
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    void performSecureAPIOperation(){
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);
        JSONObject param = getCommand();

        // When no cloud key is stored or the body is null, the method ends without sending and
        // without calling the handler.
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
                            if(error != null){
                                String s = "Unable to set command " + finalParam.toString() + " Error:" + error;
                                Log.d(LOG_TAG, s);
                                if(completionHandler != null){
                                    // The network error is forwarded unchanged, so callers see the
                                    // request layer's own error.
                                    completionHandler.callback(error);
                                }
                            } else {
                                Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + finalParam.toString());
                                // null signals success, and responseData is not inspected.
                                if(completionHandler != null){
                                    completionHandler.callback(null);
                                }
                            }
                        }
                    });
        }
    }

    public interface RoomAnnouncementOperationCallback {
        void callback(Error error);
    }

}
