/*
 * Holds the app's homes as OneLinkHomeDataModel objects loaded from DataStorage, the current home
 * (its identifier saved in the app's shared preferences) and, through it, the current accessory;
 * changes to the home list reach homeDelegate. Lookups and sorting work across all homes'
 * accessories. Notification subscriptions go through DeviceListManager with a timeout. The AWS IoT
 * part first gets a certificate ARN, then connects over MQTT from a worker thread, and the status
 * callback makes every accessory reconnect and listen for shadow updates.
 */
package com.veltarix.onelink.Managers;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.regions.Region;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.amazonaws.services.iotdata.AWSIotDataClient;
import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.DB.DBAccessory;
import com.veltarix.onelink.Helpers.DB.DBHome;
import com.veltarix.onelink.Helpers.DB.DataStorage;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Views.TableViewItems.Generics.SwitchCell;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.interfaces.CommonCallback;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.onelink.core.services.OneLinkAccessoryCloudServices;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's homes and accessories as loaded from local storage, the home and accessory the user is
 * looking at, and the one AWS IoT connection that every accessory's device shadow goes through.
 */
public class OneLinkDataManager {

    public interface OneLinkDataManagerDelegate {
        void dataManagerUpdate();
    }

    public interface OneLinkDataHomeManagerDelegate {
        void homesChanged();
    }

    public interface GetAWSCertificateArnCallback {
        void callback(String certificateArn);
    }

    private static final String SELECTED_HOME_KEY = "selectedHome";
    private static final String CERTIFICATE_ARN_KEY = "iotCertificateArn";
    /**
     * Milliseconds: 30 seconds before updateNotifications stops waiting for the cloud.
     */
    private static final long NOTIFICATION_UPDATE_TIMEOUT = 30 * 1000;

    private static OneLinkDataManager instance;

    public OneLinkDataManagerDelegate managerDelegate;
    public OneLinkDataHomeManagerDelegate homeDelegate;

    public AWSIotMqttManager iotDataManager;
    public AWSIotDataClient iotDataClient;
    /**
     * Volatile because the worker thread and the MQTT callback set it while the main thread reads
     * it.
     */
    private volatile AWSConstants.AWSConnectionState awsConnectionState = AWSConstants.AWSConnectionState.notConnected;

    /**
     * Replaced as a whole by updateHomes rather than changed in place, so a loop over the old list
     * is not disturbed; being copy-on-write also lets single removals happen while others iterate.
     */
    private volatile List<OneLinkHomeDataModel> homes = new CopyOnWriteArrayList<>();
    private OneLinkHomeDataModel currentHome;

    OneLinkDataManager() {
        // A random client id for each manager, so a new instance after resetInstance connects as a
        // different client.
        iotDataManager = new AWSIotMqttManager(UUID.randomUUID().toString(), AWSConstants.IOT_ENDPOINT());
    }

    /**
     * The instance is published before the homes load, because building the accessory models
     * calls back into this manager.
     */
    public static synchronized OneLinkDataManager getInstance() {
        if (instance == null) {
            instance = new OneLinkDataManager();
            // Runs while the lock is held; DataStorage calls back into getInstance, which the
            // reentrant lock lets through and which returns this instance with its still empty
            // list.
            instance.dataStorageHomeManagerDidUpdateHomes();
        }
        return instance;
    }

    /**
     * Drops the signed-out user's state; the next getInstance starts from storage again.
     */
    public static synchronized void resetInstance() {
        // Iterates a copy, because removing accessories changes the notification manager's list.
        for (OneLinkAccessoryDataModel accessory : new ArrayList<>(OnelinkNotificationManager.getInstance().notificationAccessories)) {
            OnelinkNotificationManager.getInstance().removeAccessoryFromNotificationQueue(accessory);
        }
        instance = null;
    }

    // MARK: - Homes

    public List<OneLinkHomeDataModel> getHomes() {
        return homes;
    }

    public OneLinkHomeDataModel getCurrentHome() {
        return currentHome;
    }

    public OneLinkHomeDataModel currentHome() {
        return getCurrentHome();
    }

    public void setCurrentHome(OneLinkHomeDataModel home) {
        currentHome = home;
        // A null home clears the selection but leaves the saved identifier as it was.
        if (home != null) {
            AppManager.getInstance().getSharedPreferences().edit().putString(SELECTED_HOME_KEY, home.uniqueIdentifier).apply();
        }
        // The notification manager is told on every change, including a change to no home.
        OnelinkNotificationManager.getInstance().prioritizeNotificationsAndUpdateOverallAppState();
        if (homeDelegate != null) {
            homeDelegate.homesChanged();
        }
    }

    public void setSelectedHome(String uniqueIdentifier) {
        OneLinkHomeDataModel home = homeWithIdentifier(uniqueIdentifier);
        if (home != null) {
            setCurrentHome(home);
        }
    }

    public OneLinkHomeDataModel getPrimaryHome() {
        for (OneLinkHomeDataModel home : homes) {
            // A home flagged primary wins; otherwise the first home, or null when there are no
            // homes.
            if (home.dataStorageRef != null && home.dataStorageRef.isPrimary) {
                return home;
            }
        }
        return homes.isEmpty() ? null : homes.get(0);
    }

    /**
     * Adds a home to storage. selectNewHome makes it the current home, as when the user names a
     * new home; homes made from the cloud device list leave the selection alone unless there was
     * none.
     */
    public void addHome(String name, boolean selectNewHome, OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completion) {
        DBHome row = DataStorage.getInstance().addHome(name);
        if (row == null) {
            if (completion != null) {
                completion.callback(null, new Error("Unable to store the home " + name));
            }
            return;
        }
        // All homes are reloaded so the new one gets its model the same way as the rest, and it is
        // then found by its "home-" identifier.
        dataStorageHomeManagerDidUpdateHomes();
        OneLinkHomeDataModel home = homeWithIdentifier(row.uniqueIdentifier);
        if (selectNewHome || currentHome == null) {
            setCurrentHome(home);
        }
        if (completion != null) {
            completion.callback(home, null);
        }
    }

    public void deleteHome(OneLinkHomeDataModel home, DBHome dbHome) {
        DataStorage.getInstance().deleteHome(dbHome);
        // Removed from the list before a replacement is chosen, so getPrimaryHome cannot pick the
        // deleted home.
        homes.remove(home);
        if (currentHome == home) {
            // With no homes left getPrimaryHome gives null, and setCurrentHome still tells the
            // notification manager and homeDelegate.
            currentHome = null;
            setCurrentHome(getPrimaryHome());
        } else if (homeDelegate != null) {
            homeDelegate.homesChanged();
        }
    }

    /**
     * Stores the new name, sends it to the cloud with each accessory of the home, and returns the
     * name as stored.
     */
    public String saveName(String name, OneLinkHomeDataModel home) {
        // A home without a stored row is only renamed in memory.
        if (home.dataStorageRef != null) {
            DataStorage.getInstance().renameHome(home.dataStorageRef, name);
            home.updateHomeData();
        } else {
            home.name = name;
        }
        // Each accessory is sent with its own room name and the home's name as it stands after the
        // save.
        for (OneLinkAccessoryDataModel accessory : home.accessories) {
            DeviceListManager.getInstance().updateDevice(accessory, home.name, accessory.mRoomName, null);
        }
        if (homeDelegate != null) {
            homeDelegate.homesChanged();
        }
        return home.name;
    }

    /**
     * Reloads the homes from storage, keeping the models (and their accessories' state) of the
     * homes already known.
     */
    public void dataStorageHomeManagerDidUpdateHomes() {
        updateHomes(DataStorage.getInstance().getHomes());
    }

    public void updateHomes(List<OneLinkHomeDataModel> storedHomes) {
        List<OneLinkHomeDataModel> updated = new ArrayList<>();
        for (OneLinkHomeDataModel stored : storedHomes) {
            // Known homes keep their model and take the fresh row, so accessory state held in the
            // model survives a reload.
            OneLinkHomeDataModel known = homeWithIdentifier(stored.uniqueIdentifier);
            if (known != null) {
                known.updateHomeData(stored.dataStorageRef);
                updated.add(known);
            } else {
                updated.add(stored);
            }
        }
        homes = new CopyOnWriteArrayList<>(updated);

        // Looked up after the list is replaced, so a deleted current home is not kept. The order
        // is: the current home if it is still present, then the saved identifier, then the primary
        // home.
        OneLinkHomeDataModel selected = (currentHome != null) ? homeWithIdentifier(currentHome.uniqueIdentifier) : null;
        if (selected == null) {
            String savedIdentifier = AppManager.getInstance().getSharedPreferences().getString(SELECTED_HOME_KEY, null);
            selected = homeWithIdentifier(savedIdentifier);
        }
        currentHome = (selected != null) ? selected : getPrimaryHome();
        if (homeDelegate != null) {
            homeDelegate.homesChanged();
        }
    }

    private OneLinkHomeDataModel homeWithIdentifier(String uniqueIdentifier) {
        // Null never matches, so a missing saved identifier falls through to the primary home.
        if (uniqueIdentifier == null) {
            return null;
        }
        for (OneLinkHomeDataModel home : homes) {
            if (uniqueIdentifier.equals(home.uniqueIdentifier)) {
                return home;
            }
        }
        return null;
    }

    // MARK: - Accessories

    public List<OneLinkAccessoryDataModel> getAccessoriesForAllHomes() {
        // A new list on each call, in home order; changing it does not change the homes.
        List<OneLinkAccessoryDataModel> accessories = new ArrayList<>();
        for (OneLinkHomeDataModel home : homes) {
            accessories.addAll(home.accessories);
        }
        return accessories;
    }

    /**
     * The OneLink accessories of the current home, in the home's order (most urgent first).
     */
    public List<OneLinkAccessoryDataModel> getFilteredAccessoriesForCurrentHome() {
        List<OneLinkAccessoryDataModel> accessories = new ArrayList<>();
        if (currentHome != null) {
            for (OneLinkAccessoryDataModel accessory : currentHome.accessories) {
                if (accessory.isOneLinkAccessory()) {
                    accessories.add(accessory);
                }
            }
        }
        return accessories;
    }

    public OneLinkAccessoryDataModel accessoryWithSerialNumber(String serialNumber) {
        for (OneLinkHomeDataModel home : homes) {
            OneLinkAccessoryDataModel accessory = home.accessoryWithSerialNumber(serialNumber);
            if (accessory != null) {
                return accessory;
            }
        }
        return null;
    }

    public OneLinkAccessoryDataModel accessoryPrimeWithName(String mDnsName) {
        for (OneLinkAccessoryDataModel accessory : getAccessoriesForAllHomes()) {
            // Only prime accessories match, and names are compared without regard to case.
            if (accessory.mAccessoryType == OneLinkAccessoryType.prime && accessory.mName != null && accessory.mName.equalsIgnoreCase(mDnsName)) {
                return accessory;
            }
        }
        return null;
    }

    public OneLinkAccessoryDataModel currentAccessory() {
        // Null when there is no current home.
        return (currentHome != null) ? currentHome.currentAccessory : null;
    }

    public void setCurrentAccessory(OneLinkAccessoryDataModel accessory) {
        // Ignored when there is no current home.
        if (currentHome != null) {
            currentHome.currentAccessory = accessory;
        }
    }

    /**
     * Stores a newly paired accessory in the current home and hands back the stored row.
     */
    public void addAccessoryToCurrentHomeLegacy(DBAccessory accessory, OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completion) {
        // completion must not be null; it is called without a check.
        if (currentHome == null || currentHome.dataStorageRef == null) {
            completion.callback(null, new Error("There is no home to add the accessory to"));
            return;
        }
        DBAccessory stored = DataStorage.getInstance().addAccessory(currentHome.dataStorageRef, accessory);
        if (stored == null) {
            completion.callback(null, new Error("Unable to store the accessory " + accessory.name));
        } else {
            completion.callback(stored, null);
        }
    }

    /**
     * Puts each home's accessories in order of their most urgent notification: critical alarms
     * first, accessories without notifications last; the order is otherwise kept.
     */
    public void sortHomeAccessoriesByNotificationType() {
        // One more than the highest ordinal, so accessories without notifications sort after all
        // others. Example: with four presentation types, ordinals run from 0 to 3 and no
        // notification counts as 4.
        final int noNotification = OneLinkNotification.OneLinkPresentationType.values().length;
        for (OneLinkHomeDataModel home : homes) {
            // Collections.sort is stable, so accessories of equal rank keep their order.
            Collections.sort(home.accessories, (a0, a1) -> Integer.compare(priority(a0, noNotification), priority(a1, noNotification)));
        }
    }

    private static int priority(OneLinkAccessoryDataModel accessory, int noNotification) {
        int best = noNotification;
        // Iterates a copy of the queue, so changes made to it meanwhile do not break the loop;
        // notifications without a type do not count.
        for (OneLinkNotification notification : new ArrayList<>(accessory.notificationsQueue)) {
            if (notification.presentationType != null) {
                // The smallest ordinal is the most urgent type, since the sort puts low values
                // first.
                best = Math.min(best, notification.presentationType.ordinal());
            }
        }
        return best;
    }

    // MARK: - Notifications

    /**
     * Subscribes the current accessory to push notifications, or removes the subscription, then
     * shows the resulting state on the cell. The completion is always called, on the main thread.
     */
    public void updateNotifications(final boolean enabled, final SwitchCell cell, final CommonCallback completion) {
        final OneLinkAccessoryDataModel accessory = currentAccessory();
        // Every result is posted to the main thread, so the done flag, the cell and the completion
        // are all handled there.
        final Handler main = new Handler(Looper.getMainLooper());
        final AtomicBoolean done = new AtomicBoolean(false);
        final CommonCallback finish = (response, error) -> main.post(() -> {
            // Only the first result counts: the timeout, a failed send and the cloud's answer may
            // all arrive, and the later ones are dropped.
            if (!done.compareAndSet(false, true)) {
                return;
            }
            if (error == null && enabled) {
                // Set only on a successful enable; a disable leaves the flag as it was.
                OnelinkNotificationManager.getInstance().pushNotificationEnabled = true;
            }
            if (cell != null && accessory != null) {
                // The press callback is taken off while the switch is set and put back afterwards,
                // so this update is not handled as a user's press.
                SwitchCell.SwitchPressedCallback pressed = cell.switchPressed;
                cell.switchPressed = null;
                // The switch shows whether an apns value is stored for the accessory, rather than
                // the value that was asked for.
                cell.mainSwitch.setChecked(accessory.loadStringValue(KeychainStringSuffixMapping.apns) != null);
                cell.switchPressed = pressed;
            }
            if (completion != null) {
                completion.completionHandler(response, error);
            }
        });

        if (accessory == null) {
            finish.completionHandler(null, new Exception("No accessory selected"));
            return;
        }
        // The timeout stays posted after a result; when it fires, the done flag makes it do
        // nothing.
        main.postDelayed(() -> finish.completionHandler(null, new Exception("The notification settings could not be updated")), NOTIFICATION_UPDATE_TIMEOUT);
        if (enabled) {
            boolean sent = DeviceListManager.getInstance().addSub(accessory, (result, error) ->
                    finish.completionHandler(result, (error != null) ? new Exception(error.getMessage()) : null));
            // A false return from addSub ends the call with an error at once.
            if (!sent) {
                finish.completionHandler(null, new Exception("The accessory is not known to the cloud"));
            }
        } else {
            DeviceListManager.getInstance().removeSub(accessory, (result, error) ->
                    finish.completionHandler(result, (error != null) ? new Exception(error.getMessage()) : null));
        }
    }

    /**
     * After the push token changed: moves every subscribed accessory to the new token and refreshes
     * its cloud data.
     */
    public void syncAccessoriesWithCloud() {
        String token = OnelinkNotificationManager.getInstance().token();
        for (OneLinkAccessoryDataModel accessory : getAccessoriesForAllHomes()) {
            String subscribedToken = accessory.loadStringValue(KeychainStringSuffixMapping.apns);
            // Only accessories already subscribed with another token are moved; a missing or empty
            // token changes nothing. Every accessory is synced with the cloud either way.
            if (token != null && !token.isEmpty() && subscribedToken != null && !subscribedToken.equals(token)) {
                DeviceListManager.getInstance().addSub(accessory, null);
            }
            accessory.syncWithCloud(true);
        }
    }

    // MARK: - AWS IoT

    public AWSConstants.AWSConnectionState connectedToAWS() {
        return awsConnectionState;
    }

    /**
     * Opens the MQTT connection with this install's IoT certificate (made on first use), on a
     * worker thread. Accessories start listening to their shadows once it is up.
     */
    public void connectToAWS() {
        // The check and the change to connecting happen under the lock, so only one caller starts
        // a connection thread.
        synchronized (this) {
            if (awsConnectionState != AWSConstants.AWSConnectionState.notConnected) {
                return;
            }
            awsConnectionState = AWSConstants.AWSConnectionState.connecting;
        }
        new Thread(() -> {
            try {
                // The network and key store work that follows all runs off the calling thread.
                iotDataClient = new AWSIotDataClient(UserManager.getInstance().getCredentialProvider());
                iotDataClient.setEndpoint(AWSConstants.IOT_ENDPOINT());
                // certificateArn also creates and stores the certificate when there is none, so
                // the key store read next has the alias.
                if (certificateArn() == null) {
                    throw new IllegalStateException("no IoT certificate");
                }
                KeyStore keyStore = AWSIotKeystoreHelper.getIotKeystore(AWSConstants.CERTIFICATE_ID, keystorePath(),
                        AWSConstants.KEYSTORE_NAME, AWSConstants.KEYSTORE_PASSWORD);
                iotDataManager.connect(keyStore, this::onMqttStatusChanged);
            } catch (Exception e) {
                // Reset so that a later call can try again.
                awsConnectionState = AWSConstants.AWSConnectionState.notConnected;
                OnboardingManager.getInstance().awsError("connectToAWS failed: " + e.getLocalizedMessage());
            }
        }).start();
    }

    private void onMqttStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status, Throwable throwable) {
        OnboardingManager.getInstance().aws("AWS IoT connection status: " + status);
        switch (status) {
            case Connected:
                // Accessories made before the connection was up only subscribe now; each one
                // reconnects and listens again on every Connected status.
                awsConnectionState = AWSConstants.AWSConnectionState.connected;
                for (OneLinkAccessoryDataModel accessory : getAccessoriesForAllHomes()) {
                    accessory.forceReconnect();
                    accessory.listenForShadowUpdates();
                }
                break;
            case ConnectionLost:
                // A lost connection lets connectToAWS start a new one; all other statuses count as
                // still connecting.
                awsConnectionState = AWSConstants.AWSConnectionState.notConnected;
                break;
            default:
                awsConnectionState = AWSConstants.AWSConnectionState.connecting;
                break;
        }
    }

    public void disconnectFromAWS() {
        for (OneLinkAccessoryDataModel accessory : getAccessoriesForAllHomes()) {
            // Subscriptions are dropped before the disconnect, and the state ends as not connected
            // even when the disconnect fails.
            accessory.unsubscribeFromAllMqttTopics();
        }
        try {
            iotDataManager.disconnect();
        } catch (Exception e) {
            OnboardingManager.getInstance().awsError("disconnectFromAWS: " + e.getLocalizedMessage());
        }
        awsConnectionState = AWSConstants.AWSConnectionState.notConnected;
    }

    /**
     * Forgets this install's IoT certificate, so the next user gets a new one.
     */
    public void deleteKeystoreAlias() {
        try {
            AWSIotKeystoreHelper.deleteKeystoreAlias(AWSConstants.CERTIFICATE_ID, keystorePath(),
                    AWSConstants.KEYSTORE_NAME, AWSConstants.KEYSTORE_PASSWORD);
        } catch (Exception e) {
            OnboardingManager.getInstance().awsError("deleteKeystoreAlias: " + e.getLocalizedMessage());
        }
        // The saved ARN is removed even if the key store could not be changed, so the next
        // certificateArn call makes a new certificate.
        Keychain.getInstance().delete(CERTIFICATE_ARN_KEY);
    }

    public void getAWSCertificateArn(final GetAWSCertificateArnCallback callback) {
        new Thread(() -> {
            // Runs on its own thread because certificateArn may call the IoT service; the answer,
            // possibly null, is posted to the main thread.
            String arn = certificateArn();
            new Handler(Looper.getMainLooper()).post(() -> callback.callback(arn));
        }).start();
    }

    /**
     * Lets the certificate act on the accessory's thing, so its shadow is reachable over MQTT.
     */
    public void attachCertToThings(String certificateArn, String serialNumber, String accessToken) {
        Map<String, String> thing = new HashMap<>();
        thing.put("name", serialNumber);
        thing.put("access_token", accessToken);
        List<Map<String, String>> things = new ArrayList<>();
        things.add(thing);
        // The id is what follows the last slash of the ARN: for "a/b" it is "b", and an ARN
        // without a slash is passed whole, since -1 plus one is 0.
        OneLinkAccessoryCloudServices.getInstance().attachCertToThings(certificateArn.substring(certificateArn.lastIndexOf('/') + 1), things, null);
    }

    /**
     * The ARN of this install's IoT certificate. On first use the certificate and its key are made
     * by the IoT service, kept in the key store and given the app's policy. Null when that fails.
     * Blocks: call from a worker thread.
     */
    private synchronized String certificateArn() {
        String arn = Keychain.getInstance().loadString(CERTIFICATE_ARN_KEY);
        try {
            // The saved ARN is used only while the key store still holds the matching alias; if
            // either is missing, a new certificate is made.
            if (arn != null && AWSIotKeystoreHelper.keystoreContainsAlias(AWSConstants.CERTIFICATE_ID, keystorePath(),
                    AWSConstants.KEYSTORE_NAME, AWSConstants.KEYSTORE_PASSWORD)) {
                return arn;
            }
            AWSIotClient iotClient = new AWSIotClient(UserManager.getInstance().getCredentialProvider());
            iotClient.setRegion(Region.getRegion(AWSConstants.AwsRegion));

            CreateKeysAndCertificateRequest request = new CreateKeysAndCertificateRequest();
            request.setSetAsActive(true);
            CreateKeysAndCertificateResult result = iotClient.createKeysAndCertificate(request);
            // The key store is written and the policy attached before the ARN is saved, so a
            // failure in any step leaves no saved ARN and the next call starts over.
            AWSIotKeystoreHelper.saveCertificateAndPrivateKey(AWSConstants.CERTIFICATE_ID, result.getCertificatePem(),
                    result.getKeyPair().getPrivateKey(), keystorePath(), AWSConstants.KEYSTORE_NAME, AWSConstants.KEYSTORE_PASSWORD);

            AttachPrincipalPolicyRequest policyRequest = new AttachPrincipalPolicyRequest();
            policyRequest.setPolicyName(AWSConstants.AWS_IOT_POLICY_NAME);
            policyRequest.setPrincipal(result.getCertificateArn());
            iotClient.attachPrincipalPolicy(policyRequest);

            Keychain.getInstance().save(CERTIFICATE_ARN_KEY, result.getCertificateArn());
            return result.getCertificateArn();
        } catch (Exception e) {
            OnboardingManager.getInstance().awsError("IoT certificate: " + e.getLocalizedMessage());
            return null;
        }
    }

    private static String keystorePath() {
        // The key store lives in the app's files directory.
        return Application.getInstance().getApplicationContext().getFilesDir().getPath();
    }
}
