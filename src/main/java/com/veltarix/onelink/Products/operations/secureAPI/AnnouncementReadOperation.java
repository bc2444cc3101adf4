/*
 * Reads the accessory's "room" value with the secure Prime GET command and returns it as an int.
 * main calls performSecureAPIOperation, which sends no body and names "room" on the GET mapping.
 * On success the request callback parses the response into announcementIndex and passes it to
 * completionHandler with a null error. On failure it passes the error with 0.
 */
package com.veltarix.onelink.Products.operations.secureAPI;

import android.util.Log;

import com.veltarix.onelink.core.helpers.BaseOperation;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;

import java.util.Map;

public class AnnouncementReadOperation extends BaseOperation {

    private static final String LOG_TAG = AnnouncementReadOperation.class.getSimpleName();
    OneLinkAccessoryDataModel accessory;
    AnnouncementReadOperationCallback completionHandler;

    /**
     * Public so callers can read the last parsed value; it is reset to 0 at the start of every
     * successful response.
     */
    public int announcementIndex;

    public AnnouncementReadOperation(OneLinkAccessoryDataModel accessory, AnnouncementReadOperationCallback completionHandler) {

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
        AnnouncementReadOperation
     */

    void performSecureAPIOperation() {
        String cloudKey = accessory.loadStringValue(KeychainStringSuffixMapping.cloudKey);

        // No cloud key means no request and no callback at all.
        if (cloudKey != null)
        OneLinkNetworkServices.fireRequest(null, accessory.currentIPAddress(), OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand.setString("room"), cloudKey,
                Integer.valueOf(6), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
                    @Override
                    public void completionHandler(Map<String, Object> responseObject, Error error) {
                        if (error != null) {
                            String errorString = "Unable to set command room Error:" + error;
                            Log.d(LOG_TAG, errorString);
                            if (completionHandler != null) {
                                // On failure the value passed is 0, the same as for a missing
                                // field, so only the error argument tells the two apart.
                                completionHandler.callback(error, 0);
                            }
                        } else {
                            Log.d(LOG_TAG, "Secure API call SUCCESSFUL " + responseObject.toString());
                            // The value must arrive as a Double and is truncated: 3.0 gives 3 and
                            // 2.9 gives 2. A missing key leaves 0, and any other type throws
                            // ClassCastException, which is caught and also leaves 0.
                            announcementIndex = 0;
                            try {
                                Object obj = responseObject.get("room");
                                if (obj != null) {
                                    Double d = (Double) obj;
                                    announcementIndex = d.intValue();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            if (completionHandler != null) {
                                completionHandler.callback(null, announcementIndex);
                            }
                        }
                    }
                });
    }


    /*
        AnnouncementReadOperationCallback
     */

    public interface AnnouncementReadOperationCallback {
        /**
         * announcement is the parsed room value, or 0 on error or when the field cannot be read.
         */
        void callback( Error error, int announcement );
    }
}
