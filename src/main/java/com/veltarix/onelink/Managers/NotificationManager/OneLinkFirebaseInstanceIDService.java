/*
 * On every token refresh, reads the current Firebase instance ID token and passes it first to
 * sendRegistrationToServer, then to saveToken. saveToken stores the token in the Keychain under
 * "apns_token", which is the key OnelinkNotificationManager.token() reads. It then asks
 * DeviceListManager to updateLambda and OneLinkDataManager to sync accessories with the cloud.
 * deleteToken removes the same key.
 */
package com.veltarix.onelink.Managers.NotificationManager;

import android.util.Log;

import com.veltarix.onelink.Managers.DeviceListManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.core.helpers.Keychain;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class OneLinkFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String LOG_TAG = OneLinkFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Called when the InstanceID token is updated, including when it is first generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG_TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);

        saveToken(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Intentionally empty.
    }

    private void saveToken(String token) {
        Log.d(LOG_TAG, "didRegisterForRemoteNotificationsWithDeviceToken");
        // Overwrites any earlier token stored under this key.
        Keychain.getInstance().save("apns_token", token);
        DeviceListManager.getInstance().updateLambda(null);
        OneLinkDataManager.getInstance().syncAccessoriesWithCloud();
    }

    private void deleteToken() {
        Keychain.getInstance().delete("apns_token");
    }
}
