/*
 * Gathers diagnostic text for a customer support request. The constructor takes a single snapshot
 * of the app version, connectivity, OS, phone model, customer id, language and time, and
 * generateAppLog turns that snapshot plus current home data into lines, including three
 * placeholder lines. fillInUserInput later swaps those placeholders for the user's desc, reason
 * and deviceID, so it needs text produced by generateAppLog. generateAccessoryLog clears and
 * refills the per-accessory fields on each call, so one instance can describe several accessories
 * in turn.
 */
package com.veltarix.onelink.core.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CustomerSupportContext {
    // app info
    String appVersion;
    /**
     * Holds the name of the accessory being logged, not the phone; the phone's name goes to
     * phoneModel.
     */
    String deviceName;
    String osVersion;
    String phoneModel;

    OneLinkAccessoryDataModel accessory;
    OneLinkRoomDataModel room;
    String serialNumber;

    // internet connection info
    Boolean bleConnection = false;
    Boolean dataConnection = false;

    // user info
    String customerID;
    /**
     * deviceID, desc and reason are public so the caller can set the user's input before
     * fillInUserInput. A null desc or reason prints as empty, and a null deviceID prints as N/A.
     */
    public String deviceID;
    public String desc;
    public String reason;
    String pushToken;
    String homeName;
    String roomName;
    String language;
    String model;
    String firmwareVersion;
    Integer batteryLife;
    Boolean primaryUser;
    String deviceRID;
    /**
     * Marker lines that generateAppLog puts into the app log and fillInUserInput replaces. They
     * must not appear elsewhere in the log, since replace swaps every occurrence.
     */
    String reasonPlaceholder = "--Reason--";
    String descriptionPlaceholder = "--Description--";
    String deviceInfoPlaceholder = "--DeviceInfo--";

    // customer support specific
    String customerSupportIdentifier;
    String error;
    Integer errorCode;

    // date
    Date date;

    String screenID;

    /**
     * Every snapshot value is taken here, so the app log reflects the moment the context was
     * created, not the moment it is generated. customerSupportIdentifier is assigned before
     * getScreenID reads it.
     */
    public CustomerSupportContext (String scrIdentifier, String error, Integer errorCode) {
        this.customerSupportIdentifier = scrIdentifier;
        this.error = error;
        this.errorCode = errorCode;

        // get the date
        date = new Date();

        // get the app version
        appVersion = getAppVersion();

        // get the ble connection
        bleConnection = getBleConnection();

        // get the data connection
        dataConnection = getDataConnection();

        // get the os version
        osVersion = getOSVersion();

        // get the screen name
        screenID = getScreenID();

        // get the device name
        phoneModel = getDeviceName();

        // get the customer account ID
        customerID = getCustomerID();

        // get the language code
        language = getLanguage();
    }

    /**
     * Falls back to "Version N/A (build 0)" when the package can't be found; versionCode is read
     * as the int build number.
     */
    String getAppVersion() {
        PackageManager pm = Application.getInstance().getApplicationContext().getPackageManager();
        String packageName = Application.getInstance().getApplicationContext().getPackageName();

        String versionName = "N/A";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

            versionName= packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return "Version " + versionName + " (build " + versionCode + ")";
    }

    Boolean getBleConnection() {
        // todo get actual ble state
        return false;
    }

    /**
     * True only when an active network exists and reports connected; no active network gives
     * false.
     */
    Boolean getDataConnection() {
        ConnectivityManager cm =
                (ConnectivityManager)Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    /**
     * For example, SDK 30 with release "11" gives "Android SDK: 30 (11)".
     */
    String getOSVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;

        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    /**
     * Returns null when no user is signed in; generateAppLog resolves the id again itself.
     */
    String getCustomerID() {
        String customerId = null;

        User user = UserManager.getInstance().currentUser;

        if (user != null)
            customerId = user.id;

        return customerId;
    }

    String getScreenID() {
        return customerSupportIdentifier;
    }

    String getLanguage() {
        return  Locale.getDefault().getLanguage();
    }

    /**
     * Avoids repeating the maker when the model name already starts with it, ignoring case. Maker
     * "abc" with model "abc Z1" gives "Abc Z1", and model "Z1" also gives "Abc Z1".
     */
    String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The accessory fields are reset and refilled before the text is built, so no value carries
     * over from an accessory logged earlier. Missing values print as N/A, and the final newline
     * entry leaves a blank line at the end of the text.
     */
    public String generateAccessoryLog(OneLinkAccessoryDataModel logAccessory) {
        clearHomeKitData();
        getDataForAccessory(logAccessory);

        List<String> accessoryInfoArray = new LinkedList<String>();
        accessoryInfoArray.add("Device Name: " + printOptional(deviceName));
        accessoryInfoArray.add("APNS Token: " + printOptional(pushToken));
        accessoryInfoArray.add("Home Name: " + printOptional(homeName));
        accessoryInfoArray.add("Room Name: " + printOptional(roomName));
        accessoryInfoArray.add("Primary User: " + printOptional(primaryUser));
        accessoryInfoArray.add("Device RID: " + printOptional(deviceRID));
        accessoryInfoArray.add("Serial Number: " + printOptional(serialNumber));
        accessoryInfoArray.add("Model: " + printOptional(model));
        accessoryInfoArray.add("Firmware Version: " + printOptional(firmwareVersion));
        accessoryInfoArray.add("\n");

        String accessoryInfoText =  TextUtils.join("\n", accessoryInfoArray);

        return accessoryInfoText;
    }

    // to reset information usually collected from homekit
    void clearHomeKitData() {
        deviceRID = null;
        deviceName = null;
        model = null;
        pushToken = null;
        homeName = null;
        roomName = null;
        primaryUser = null;
        serialNumber = null;
        firmwareVersion = null;
        batteryLife = null;
    }

    /**
     * Home and primary-user values come from the current home, not from the accessory.
     */
    void getDataForAccessory(OneLinkAccessoryDataModel logAccessory){
        // The characteristic getters catch their own failures and return null, so one missing
        // value doesn't stop the rest from being filled.
        deviceName = logAccessory.mName;
        deviceRID = getDeviceRid(logAccessory);
        model = getModel(logAccessory);
        pushToken = getPushToken(logAccessory);
        homeName = getHomeName();
        roomName = getRoomName(logAccessory);
        primaryUser = getPrimaryUser();
        serialNumber = getSerialNumber(logAccessory);
        firmwareVersion = getFirmwareVersion(logAccessory);
        batteryLife = getBatteryLife(logAccessory);
    }

    /**
     * The order of the lines fixes where the three placeholders sit: device info right after the
     * customer id, and description and reason at the end.
     */
    public String generateAppLog() {
        List<String> appInfoArray = new LinkedList<>();
        // Formats only the calendar day, with no time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        appInfoArray.add("Date: " + dateFormat.format(date));
        appInfoArray.add("App Version: " + printOptional(appVersion));
        appInfoArray.add("BLE Connection: " + bleConnection);
        appInfoArray.add("Data Connection: " + dataConnection);
        appInfoArray.add("OS Version: " + printOptional(osVersion));
        appInfoArray.add("Phone model: " + printOptional(phoneModel));

        // get the customer id
        String customerID;
        // With no current user, reading .id throws; the catch turns that, and a null id, into
        // "N/A".
        try {
            customerID  = UserManager.getInstance().currentUser.id;
            if (customerID == null)
                customerID = "N/A";
        } catch (Exception e) {
            customerID = "N/A";
        }

        appInfoArray.add("Customer ID: " + customerID);
        appInfoArray.add(deviceInfoPlaceholder); // to insert the rid later once it's selected
        appInfoArray.add("Screen ID: " + printOptional(screenID));
        appInfoArray.add("Error Code: " + printOptional(errorCode));
        appInfoArray.add("Error Description: " + printOptional(error));
        appInfoArray.add("Language: " + printOptional(language));

        // need to get the Homes information
        appInfoArray.add("Home Count: " + OneLinkDataManager.getInstance().getHomes().size());
        // Room and accessory counts are left out entirely when there is no current home.
        OneLinkHomeDataModel currentHome = OneLinkDataManager.getInstance().getCurrentHome();
        if (currentHome != null) {
            appInfoArray.add("Room Count: " + currentHome.rooms.size());
            appInfoArray.add("Accessory Count: " + currentHome.accessories.size());
        }

        appInfoArray.add("Accessories: " + getAccessoryNames());
        // primaryUser is set only by generateAccessoryLog, so it prints N/A unless an accessory
        // log was generated first.
        appInfoArray.add("Primary User: " + printOptional(primaryUser));
        appInfoArray.add(descriptionPlaceholder);
        appInfoArray.add(reasonPlaceholder);
        appInfoArray.add("\n");

        String appInfoText = TextUtils.join("\n", appInfoArray);

        return appInfoText;
    }

    /**
     * Each placeholder is replaced with a labelled user value, and text without a placeholder
     * passes through unchanged for that part. For example, reason "Setup" turns "--Reason--" into
     * "Reason: Setup".
     */
    public String fillInUserInput(String appTextLog) {

        appTextLog = appTextLog.replace(descriptionPlaceholder, "Description: " +
                (desc == null ? "" : desc));

        appTextLog = appTextLog.replace(reasonPlaceholder, "Reason: " +
                (reason == null ? "" : reason));

        appTextLog = appTextLog.replace(deviceInfoPlaceholder, "Selected Device Information: " +
                printOptional(deviceID));

        return appTextLog;
    }

    /**
     * Renders null as "N/A" and anything else with toString.
     */
    String printOptional(Object in) {
        String out = in != null ? in.toString() : "N/A";
        return out;
    }

    String getDeviceRid(OneLinkAccessoryDataModel logAccessory) {
        return logAccessory.loadStringValue(KeychainStringSuffixMapping.rid);
    }

    /**
     * A failed lookup or a non-String value is caught and gives null.
     */
    String getSerialNumber(OneLinkAccessoryDataModel logAccessory) {
        String out = null;
        try {
            out =  (String) logAccessory.getCharacteristicValue(OneLinkCharacteristicMapping.serialNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    String getModel(OneLinkAccessoryDataModel logAccessory) {
        String out = null;
        try {
            out = (String) logAccessory.getCharacteristicValue(OneLinkCharacteristicMapping.model);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    String getPushToken(OneLinkAccessoryDataModel logAccessory) {
        return logAccessory.loadStringValue(KeychainStringSuffixMapping.apns);
    }

    String getFirmwareVersion(OneLinkAccessoryDataModel logAccessory) {
        String out = null;
        try {
            out = (String) logAccessory.getCharacteristicValue(OneLinkCharacteristicMapping.firmwareVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Read as Integer, so a value of any other type fails the cast and gives null.
     */
    Integer getBatteryLife(OneLinkAccessoryDataModel logAccessory) {
        Integer out = null;
        try {
            out = (Integer) logAccessory.getCharacteristicValue(OneLinkCharacteristicMapping.batteryLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;

    }

    /**
     * Uses the current home, which may differ from the home the logged accessory belongs to.
     */
    String getHomeName() {
        String out = null;
        OneLinkHomeDataModel currentHome = OneLinkDataManager.getInstance().getCurrentHome();

        if (currentHome != null) {
            out = currentHome.name;
        }

        return out;
    }

    String getRoomName(OneLinkAccessoryDataModel logAccessory) {
        return logAccessory.mRoomName;
    }

    // need to get the accessory names for all homes
    String getAccessoryNames() {
        List<OneLinkAccessoryDataModel> accessories = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();
        List<String> accessoryNames = new LinkedList<>();

        for (OneLinkAccessoryDataModel accessory : accessories) {
            accessoryNames.add(accessory.mName);
        }

        // Names are joined with " ,", so A and B give "A ,B"; no accessories give an empty string.
        String namesString = TextUtils.join(" ,", accessoryNames);
        return namesString;
    }

    // fixme need to iterate through the homes to see if user is admin of any homes
    Boolean getPrimaryUser() {
        // With no current home, the user counts as not primary.
        OneLinkHomeDataModel currentHome = OneLinkDataManager.getInstance().getCurrentHome();
        Boolean primaryUser = currentHome != null ?  currentHome.isAdministrator : false;
        return primaryUser;
    }
}
