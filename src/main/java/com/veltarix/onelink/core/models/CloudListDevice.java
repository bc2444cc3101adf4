/*
 * Represents one device entry from a user's cloud device list and turns it into a local accessory.
 * An entry is built either from a local accessory, copying its names and keychain credentials, or
 * from a JSON record, which sets mIsComplete only when every required field is non-empty.
 * addToLocalDevices finds or creates the named home and room, writes a SQL row, seeds the keychain
 * under that row id, starts mDNS discovery and then passes the stored accessory to
 * DeviceListManager.addSub. startDiscoverDevice later overwrites the seeded placeholder address
 * with the IP that discovery finds.
 */
package com.veltarix.onelink.core.models;

import android.util.Log;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.DB.DataStorage;
import com.veltarix.onelink.Managers.DeviceListManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.Keychain;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudListDevice {
    private static final String LOG_TAG = CloudListDevice.class.getSimpleName();

    /**
     * Keychain key prefix used by saveStringValue for every key it builds; addToLocalDevices sets
     * it to the new SQL row id as a string.
     */
    private String mIdentifier;
    /**
     * Progress flags for cloud add and remove; each starts false and is only ever set to true by
     * its setter below.
     */
    private boolean mHasAttemptedAddToAwsCloud = false;
    private boolean mHasBeenAddedToAwsCloud = false;
    private boolean mAttemptedToRemoveFromAwsCLoud = false;
    private boolean mRemovedFromAwsCLoud = false;
    /**
     * True only when the JSON constructor found every required field non-empty; the accessory
     * constructor leaves it false.
     */
    public boolean mIsComplete = false;

    public String mUserId;
    public String mSerialNumber;
    public String mDnsName;
    public String mHomeName;
    public String mRoomName;
    public String mModelId;
    public String mAccessToken;
    public String mEncryptKey;

    /**
     * Home name stays null when the accessory has no home. The access token and cloud key come
     * from the accessory's own keychain entries rather than from fields on the model.
     */
    public CloudListDevice(String forUserId, OneLinkAccessoryDataModel accessoryDataModel) {
        mUserId = forUserId;
        mSerialNumber = accessoryDataModel.getSerialNumber();
        mDnsName = accessoryDataModel.mName;
        OneLinkHomeDataModel home = accessoryDataModel.getHome();
        if (home != null) {
            mHomeName = home.name;
        }
        mRoomName = accessoryDataModel.mRoomName;
        mAccessToken = accessoryDataModel.loadStringValue(KeychainStringSuffixMapping.accessToken);
        mEncryptKey = accessoryDataModel.loadStringValue(KeychainStringSuffixMapping.cloudKey);

        //  todo: THIS MODEL ID IS HARDCODED FOR NOW
        mModelId = "1039102";
    }

    /**
     * getString throws JSONException for a missing key, which is caught, so fields read before the
     * failing key keep their values, later ones stay null and mIsComplete stays false. A null
     * jsonObject fails on the first getString and is caught as NullPointerException.
     */
    public CloudListDevice(String forUserId, JSONObject jsonObject) {
        mIsComplete = false;

        mUserId = forUserId;

        try {
            mSerialNumber = jsonObject.getString("device_id").trim();
            mHomeName = jsonObject.getString("home").trim();
            mRoomName = jsonObject.getString("room").trim();
            mModelId = jsonObject.getString("model_id").trim();

            // The mDNS name, access token and crypto key are read only for this model id; for any
            // other id they stay null.
            if (mModelId.equals("1039102")) {
                mDnsName = jsonObject.getString("mDNS_name").trim();
                mAccessToken = jsonObject.getString("access_token").trim();
                mEncryptKey = jsonObject.getString("crypto_key").trim();
            }

            // All four base fields must be non-empty, and the inner checks run only for model id
            // 1039102, so only records with that id can be marked complete. For example, a record
            // with an empty room string stays incomplete.
            if (!mSerialNumber.isEmpty() && !mHomeName.isEmpty() && !mRoomName.isEmpty() && !mModelId.isEmpty()) {
                if (mModelId.equals("1039102")) {
                    if (!mDnsName.isEmpty() && !mAccessToken.isEmpty() && !mEncryptKey.isEmpty()) {
                        mIsComplete = true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setAttemptedToAddToAwsCloud () {
        mHasAttemptedAddToAwsCloud = true;
    }

    public void setAddedToAwsCloud () {
        mHasBeenAddedToAwsCloud = true;
    }

    public boolean hasAttemptedAddToAwsCloud () {
        return mHasAttemptedAddToAwsCloud;
    }

    public boolean hasBeenAddedToAwsCloud () {
        return mHasBeenAddedToAwsCloud;
    }

    public void setAttemptedToRemoveFromAwsCloud () {
        mAttemptedToRemoveFromAwsCLoud = true;
    }

    public void setRemovedFromAwsCloud () {
        mRemovedFromAwsCLoud = true;
    }

    /**
     * Both names are trimmed and compared ignoring case, so " Cabin" and "cabin" match. Returns
     * false when either name is null.
     */
    public boolean isInSameHome (OneLinkAccessoryDataModel withLocalVersion) {
        boolean result = false;

        String remoteDeviceHome = mHomeName;
        String localDeviceHome = withLocalVersion.getHome().name;
        if (remoteDeviceHome != null && localDeviceHome != null) {
            remoteDeviceHome = remoteDeviceHome.trim();
            localDeviceHome = localDeviceHome.trim();
            if (remoteDeviceHome.equalsIgnoreCase(localDeviceHome)) {
                result = true;

            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Requires the same home first, then applies the same trimmed, case-insensitive test to the
     * room names.
     */
    public boolean isInSameHomeAndRoom (OneLinkAccessoryDataModel withLocalVersion) {
        boolean result = false;

        boolean isInSameHome = isInSameHome(withLocalVersion);

        if (isInSameHome) {
            String remoteDeviceRoom = mRoomName;
            String localDeviceRoom = withLocalVersion.mRoomName;
            if (remoteDeviceRoom != null && localDeviceRoom != null) {
                remoteDeviceRoom = remoteDeviceRoom.trim();
                localDeviceRoom = localDeviceRoom.trim();
                if (remoteDeviceRoom.equalsIgnoreCase(localDeviceRoom)) {
                    result = true;

                } else {
                    result = false;
                }
            }
        }

        return result;
    }
    /**
     * Looks up a home in OneLinkDataManager by exact, case-sensitive name, unlike the trimmed,
     * case-insensitive test in isInSameHome. Returns null when no home matches.
     */
    private OneLinkHomeDataModel getHomeByName(String name) {
        List<OneLinkHomeDataModel> homes = OneLinkDataManager.getInstance().getHomes();

        OneLinkHomeDataModel result = null;

        //  First home with a matching name wins
        for (OneLinkHomeDataModel home : homes) {
            if (home.name.contentEquals(name)) {
                result = home;
                break;
            }
        }

        return result;
    }

    /**
     * Same exact, case-sensitive search over the rooms of the given home; returns null when none
     * matches.
     */
    private OneLinkRoomDataModel getRoomByNameInHome(OneLinkHomeDataModel home, String name) {
        OneLinkRoomDataModel result = null;

        for (OneLinkRoomDataModel room : home.rooms) {
            if (room.name.contentEquals(name)) {
                result = room;
                break;
            }
        }

        return result;
    }

    /**
     * Each branch ends by looking the home and room up again by name after any add, so the device
     * is stored only when both lookups succeed.
     */
    public void addToLocalDevices () {
        String debugText = "addToLocalDevices: Remote has Home \"" + mHomeName + "\", Room \"" + mRoomName + "\"";
        Log.d(LOG_TAG, debugText);
        // Every step is both logged and passed to OnboardingManager.genericMessage so it shows up
        // in the onboarding output.
        OnboardingManager.getInstance().genericMessage(debugText);

        OneLinkRoomDataModel room = null;
        OneLinkHomeDataModel home = getHomeByName(mHomeName);

        if (home != null) {
            //  Still have to make sure there's a room in the SQL
            room = getRoomByNameInHome(home, mRoomName);
            if (room == null) {
                debugText = "Creating ROOM during AWS sync.\n" + "Remote has Room \"" + mRoomName + "\"";
                Log.d(LOG_TAG, debugText);
                OnboardingManager.getInstance().genericMessage(debugText);
                // The new room is fetched by name right after it is added, so room holds the model
                // as stored in the home.
                home.addRoomWith(mRoomName, null);
                room = getRoomByNameInHome(home, mRoomName);
            }

        } else {
            //  I need to add a home AND a room
            debugText = "Creating HOME and ROOM during AWS sync.\n" +
                    "Remote has Home \"" + mHomeName + "\"\n" +
                    "Remote has Room \"" + mRoomName + "\"";
            Log.d(LOG_TAG, debugText);
            OnboardingManager.getInstance().genericMessage(debugText);
            // The new home is found again by name below; if that lookup fails, room stays null and
            // nothing is stored.
            OneLinkDataManager.getInstance().addHome(mHomeName, false, null);

            //  Just added the home
            home = getHomeByName(mHomeName);
            if (home != null) {
                home.addRoomWith(mRoomName, null);
                room = getRoomByNameInHome(home, mRoomName);
            }
        }

        if (home != null && room != null) {
            //  Add the device to SQL and then start trying to mDNS discover it
            debugText = "Adding device to this room in this home. Remote has Home: \"" + mHomeName + "\"\n" +
                    "Remote has Room: \"" + mRoomName + "\"\n" +
                    "Remote has mDns name: \"" + mDnsName + "\"\n" +
                    "Remote has serial number: \"" + mSerialNumber;
            Log.d(LOG_TAG, debugText);
            OnboardingManager.getInstance().genericMessage(debugText);
            // Returns the new row id; a value of -1 or less means no row was written.
            Integer rowId = DataStorage.getInstance().createPrimeAccessoryInSqlDbFromCloudList(this, home, room);
            OnboardingManager.getInstance().genericMessage("createPrimeAccessoryFromCloudList result = " + rowId);

            // Order matters: mIdentifier must hold the row id before writeToSecurePreferences
            // runs, because every keychain key is prefixed with it. For example, row 7 gives keys
            // that start with "7".
            if (rowId.intValue() > -1) {
                mIdentifier = "" + rowId;
                writeToSecurePreferences();
                startDiscoverDevice();
                // Tells the data manager that homes changed, after the SQL row and keychain
                // entries exist.
                OneLinkDataManager.getInstance().dataStorageHomeManagerDidUpdateHomes();

                //  Tell cloud we added the device
                OneLinkAccessoryDataModel withLocalVersion = OneLinkDataManager.getInstance().accessoryPrimeWithName(mDnsName);
                // The stored accessory is looked up by mDNS name, and that local model is what
                // DeviceListManager.addSub receives.
                DeviceListManager.getInstance().addSub(withLocalVersion, null);

            } else {
                OnboardingManager.getInstance().generalError("Error: createPrimeAccessoryFromCloudList failed to create cloud device in local SQL");
            }
        }
    }

    /**
     * The callback checks each response map for a non-empty name and ip and acts only when the
     * name equals mDnsName, ignoring case. It returns true only for that match.
     */
    public void startDiscoverDevice () {
        Application.getDnsBrowser().browseForBonjourServices(true,null, (response, error) -> {
            boolean result = false;

            String name = response.get("name");
            String ip = response.get("ip");

            if (name != null && !name.isEmpty() && ip != null && !ip.isEmpty()) {
                if (name.equalsIgnoreCase(mDnsName)) {
                    result = true;

                    //  Save IP now (get home and room first)
                    OnboardingManager.getInstance().genericMessage("CloudListDevice startDiscoverDevice discovered \""
                            + mDnsName + "\" IP = " + ip);

                    // The home is found by exact name and the accessory by serial number within
                    // it.
                    OneLinkHomeDataModel home = getHomeByName(mHomeName);
                    if (home != null) {
                        getRoomByNameInHome(home, mRoomName);
                    }

                    // With no matching home, or no accessory with this serial, the discovered IP
                    // is not saved.
                    OneLinkAccessoryDataModel accessoryDataModel = home != null ? home.accessoryWithSerialNumber(mSerialNumber) : null;
                    if (accessoryDataModel != null) {
                        OnboardingManager.getInstance().genericMessage("CloudListDevice startDiscoverDevice updated ip for prime: " + ip);
                        accessoryDataModel.saveStringValue(
                                KeychainStringSuffixMapping.ip,
                                String.format("http://%s", ip),
                                null
                        );
                        // Found on the local network, so the accessory is reachable.
                        accessoryDataModel.setReachable(true);
                    }
                }
            }

            return result;
        });
    }

    /**
     * The address a device holds until discovery finds it (a setting, R.string.cloud_device_placeholder_address).
     */
    public static String placeholderAddress() {
        return Application.getInstance().getString(R.string.cloud_device_placeholder_address);
    }

    /**
     * Seeds the keychain with the placeholder address. The real one is written once discovery finds
     * the device. The serial number is stored as both serialNumber and thingName.
     */
    private void writeToSecurePreferences () {
        // Runs only after mIdentifier is set, so each key below is the row id followed by the
        // suffix's string form.
        OnboardingManager.getInstance().genericMessage("Creating Prime accessory in SECURE PREFERENCES from cloud list...");
        saveStringValue(KeychainStringSuffixMapping.deviceType,         "prime",                    null);
        saveStringValue(KeychainStringSuffixMapping.devicePowerType,    "prime",                    null);
        saveStringValue(KeychainStringSuffixMapping.serialNumber,       mSerialNumber,              null);
        saveStringValue(KeychainStringSuffixMapping.cloudKey,           mEncryptKey,                null);
        saveStringValue(KeychainStringSuffixMapping.accessToken,        mAccessToken,               null);
        saveStringValue(KeychainStringSuffixMapping.ip,                 placeholderAddress(),       null);
        saveStringValue(KeychainStringSuffixMapping.thingName,          mSerialNumber,              null);
    }

    /**
     * For uuidRid the roles swap: the passed value goes into the key as "rid_<value>_uuid", and
     * mIdentifier is stored as the value. Empty values are not written, but the completion handler
     * is still called with two nulls.
     */
    public void saveStringValue (KeychainStringSuffixMapping suffix, String value, OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback completionHandler) {
        String key;
        if (suffix.equals(KeychainStringSuffixMapping.uuidRid)) {
            key = "rid_" + value + "_uuid";
            value = mIdentifier;
        } else {
            key = mIdentifier + suffix.toString();
        }
        if (!value.isEmpty())
            Keychain.getInstance().save(key, value);

        if (completionHandler != null) {
            completionHandler.callback(null, null);
        }
    }
}
