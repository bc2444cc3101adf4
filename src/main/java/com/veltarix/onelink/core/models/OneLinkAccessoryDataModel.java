/*
 * Models one smart-home accessory and keeps its state in three places: characteristic objects read
 * or written locally, a flat JSON map filled from the AWS IoT device shadow, and keychain strings
 * keyed by the accessory identifier. Reads and writes try local characteristics first while the
 * accessory is reachable or AWS is off. Otherwise they use the shadow map, or a desired-state
 * update published over MQTT; unsent changes are merged into pendingJSON until a later accepted
 * message. Shadow listening needs the shared AWS connection and a non-empty thing name, and moves
 * connectedToShadow from notConnected through connecting to connected. Cloud onboarding advances
 * currentAccessStep one step per handleAccessStepCompletion call, and static helpers talk to a
 * device over its local address during onboarding.
 */
package com.veltarix.onelink.core.models;

import android.content.Context;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.services.iotdata.model.UpdateThingShadowRequest;
import com.amazonaws.services.lambda.AWSLambdaClient;
import com.amazonaws.services.lambda.model.InvokeRequest;
import com.amazonaws.services.lambda.model.InvokeResult;
import com.amazonaws.services.lambda.model.LogType;
import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.DB.DBAccessory;
import com.veltarix.onelink.Managers.AccessoryOnboardingController;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Products.operations.secureAPI.PrivacyMuteOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.ViewModels.AccessoryLogViewModel;
import com.veltarix.onelink.ViewModels.CloverViewModel;
import com.veltarix.onelink.ViewModels.OneLinkAccessoryViewModel;
import com.veltarix.onelink.ViewModels.PrimeJrViewModel;
import com.veltarix.onelink.ViewModels.PrimeViewModel;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.interfaces.CommonCallback;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.onelink.core.services.OneLinkAPIServices;
import com.veltarix.onelink.core.services.OneLinkAccessoryCloudServices;
import com.veltarix.onelink.core.services.OneLinkAccessoryRouter;
import com.veltarix.onelink.core.services.OneLinkNetworkServices;
import com.veltarix.onelink.utils.DesiredState;
import com.veltarix.onelink.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneLinkAccessoryDataModel {
    private static final String LOG_TAG = OneLinkAccessoryDataModel.class.getSimpleName();
    /**
     * Minimum wait in milliseconds, 10 000, after a failed local request before
     * attemptLocalConnection allows another one.
     */
    private static final long LOCAL_RECHABILITY_RETRY_TIMEOUT = 10 * 1000;
    /**
     * Age in milliseconds, 30 000, after which getAlexaLoggedIn asks the device again instead of
     * using its cached login value.
     */
    private static final long LOCAL_UPDATE_TIMEOUT = (30 * 1000);
    static List <String> cloudKeyFetchedIDs = new LinkedList <String> ();
    /**
     * Incremented on every publish attempt in updateDeviceShadow, successful or not; being static,
     * it totals attempts across all accessories.
     */
    static int shadowOutBoundCount = 0;
    static int shadowInboundCount = 0;

    /**
     * Starts with local storage only; setupAWSIoT appends the aws type, which turns
     * isAWSIoTEnabled on and makes isLocalStorageEnabled depend on reachability.
     */
    List <OneLinkDataModel.OneLinkDataType> dataTypes = new ArrayList <> (Arrays.asList (OneLinkDataModel.OneLinkDataType.localStorage));

    public String mRoomName;

    public OneLinkAccessoryViewModel viewModel;
    /**
     * Returns a view model matching the type from getAccessoryType, replacing the current one when
     * it is not an instance of the required class: PrimeViewModel for prime, PrimeJrViewModel for
     * both junior types. For any other type, setViewModel() builds a new view model chosen by the
     * stored mAccessoryType on every call, so those callers get a fresh instance each time.
     */
    public OneLinkAccessoryViewModel getViewModel(){
        switch (getAccessoryType()){
            case prime:
                if (viewModel instanceof PrimeViewModel){
                    return viewModel;
                }
                setViewModel(OneLinkAccessoryType.prime);
                break;

            case primeJrBattery:
                if (viewModel instanceof PrimeJrViewModel){
                    return viewModel;
                }
                setViewModel(OneLinkAccessoryType.primeJrBattery);
                break;

            case primeJrHardwire:
                if (viewModel instanceof PrimeJrViewModel){
                    return viewModel;
                }
                setViewModel(OneLinkAccessoryType.primeJrHardwire);
                break;

            default:
                setViewModel();
                return viewModel;
        }
        return viewModel;
    }


    public void updateViewModel(){
        getViewModel().update();
    }

    void updateDeviceState(){
        updateDeviceState(false);
    }

    /**
     * resetState is passed straight to the view model, which re-derives the displayed device state
     * from the current data.
     */
    void updateDeviceState(boolean resetState){
        getViewModel().determineDeviceState(resetState);
    }

    public boolean showSetup() {
        return getViewModel().needsSetup();
    }
    /**
     * Used by getAlexaLoggedIn to hand back the login flag.
     */
    public interface BooleanStateCallback {
        void callback(Boolean state);
    }

    public Date getMusiclayerStatusLastRequestTime() {
        return _musicPlayerStatusLastRequestTime;
    }

    /**
     * A null argument is ignored, so the last request time can never be cleared, only moved.
     */
    public void setMusiclayerStatusLastRequestTime(Date newValue) {
        if (newValue != null) {
            _musicPlayerStatusLastRequestTime = newValue;
        }
    }

    /**
     * Resetting connectedToShadow to notConnected reopens the guard in listenForShadowUpdates so
     * its next call subscribes again; no topic is unsubscribed here.
     */
    public void forceReconnect() {
        OnboardingManager.getInstance().aws("Called forceReconnect for " + getSerialNumber());
        connectedToShadow = AWSConstants.AWSConnectionState.notConnected;
    }

    /**
     * The unreachable notification is raised or cleared right away through
     * handleReachabilityNotification.
     */
    void setReachable(boolean isReachable) {
        mIsReachable = isReachable;
        handleReachabilityNotification();
    }

    private ExositeDeviceData _exositeData;
    /**
     * Created on first use with this accessory as its owner and cached for the life of the object.
     */
    public ExositeDeviceData exositeDeviceData()
    {
        if (_exositeData == null) {
            _exositeData = new ExositeDeviceData(this);
        }
        return _exositeData;
    }

    boolean canShowActionButton = false;
    /**
     * The view model is refreshed only on a false-to-true change; turning the flag off or setting
     * the same value just stores it.
     */
    public void setCanShowActionButton(boolean newValue){
        if (newValue != canShowActionButton && newValue){
            updateViewModel();
        }
        canShowActionButton = newValue;
    }

    /**
     * For the prime family an empty thing name is filled from the keychain serial number through
     * setThingName, which also saves it and starts shadow listening; without a serial number a
     * warning toast shows and the empty name is returned. Any other type shows the same toast and
     * returns "". Callers test the result with isEmpty, so "" is the no-thing signal.
     */
    public String thingName() {
        String name = "";
        switch (mAccessoryType) {
            case prime:
            case primeJrBattery:
            case primeJrHardwire:  // prime and primeJr
                if (mThingName == null || mThingName.isEmpty()) {
                    // fall back to the serial number
                    String serialNumber = getSerialNumber();
                    if (serialNumber != null && (!serialNumber.isEmpty())){
                        setThingName(serialNumber);
                    } else {
                        ToastManager.show("Warning: accessory exists locally with no serial number.");
                    }
                }
                name = mThingName;
                break;
            default: // unknown
                ToastManager.show("Warning: accessory exists locally with no serial number.");
                break;
        }
        return name;
    }

	/**
	 * Only the first change from an empty to a non-empty name saves the value under the thingName
	 * suffix and calls listenForShadowUpdates; later renames just replace the field. A null value
	 * throws here because isEmpty is called on it.
	 */
	public void setThingName(String value){
        String previous = mThingName;
        mThingName = value;
        if (previous.isEmpty() && (!value.isEmpty())){
            saveStringValue(KeychainStringSuffixMapping.thingName, value,null);
            listenForShadowUpdates();
        }
    }

    /**
     * Desired-state keys waiting to be published; updateDeviceShadow deep-merges each new change
     * into it and sends the whole object, so earlier unsent keys travel with the next update.
     */
    JSONObject pendingJSON = new JSONObject();
    public JSONObject pendingJSON() {
        return pendingJSON;
    }

    /**
     * Set while pendingJSON holds changes that have not been published;
     * thingShadowAcceptedCallback resends them when it is set.
     */
    boolean pendingUpdates = false;
    public boolean pendingUpdates(){
        return pendingUpdates;
    }

    /**
     * Only a true-to-false change discards the accumulated pendingJSON; setting true, or false
     * again, leaves it intact.
     */
    void setPendingUpdates(boolean value){
        boolean prior = pendingUpdates;
        pendingUpdates = value;
        if (prior && (! value)){
            pendingJSON = new JSONObject();
        }
    }

    public void disableNotifications () {
        for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {
            characteristic.disableNotification ();
        }
    }

    public void enableNotifications () {
        for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {
            characteristic.enableNotification ();
        }
    }

    /**
     * Shorthand for a local-first lookup with no fetch callback.
     */
    public  Object getCharacteristicValue (OneLinkCharacteristicMapping name) {
        return getCharacteristicValue (name, false, null);
    }

    public  Object getCharacteristicValue (OneLinkCharacteristicMapping name, boolean forceToAWS) {
        return getCharacteristicValue (name, forceToAWS, null);
    }

    public Object getCharacteristicValue(OneLinkCharacteristicMapping name, OneLinkAccessoryDataCallback fetchHandler) {
        return getCharacteristicValue (name, false, fetchHandler);
    }

    /**
     * The local lookup runs only when local storage is enabled and forceToAWS is false. It matches
     * characteristics by type name, keeps the last match and caches a non-null value in
     * accessoryData under the mapping name. A local match returns at once, even when its value is
     * null, and never calls fetchHandler. Otherwise the shadow map is read through the mapping's
     * shadowKey, and fetchHandler gets that value or null.
     */
    public Object getCharacteristicValue(OneLinkCharacteristicMapping name, boolean forceToAWS, OneLinkAccessoryDataCallback fetchHandler) {
        Object realValue;

        if (isLocalStorageEnabled() && !forceToAWS) {

            boolean found = false;
            {
                // check the local characteristics first
                realValue = null;
                for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {
                    if (characteristic.mCharacteristicType.equals (name.name())) {
                        found = true;
                        realValue = characteristic.getValue ();
                        if(realValue!=null) {
                            try {
                                accessoryData.put (name.name (), realValue);
                            } catch (JSONException e) {
                                e.printStackTrace ();
                            }
                        }
                    }
                }

            }
            if (found) {
                return realValue;
            }
        }

        // check the aws attributes
        if (isAWSIoTEnabled ())
        {
            try {
                // Shadow values are stored as strings by updateAccessoryData, so getAnyValue turns
                // the string back into the mapping's type.
                if (name.shadowKey() != null && accessoryData.get(name.shadowKey()) != null ){
                    realValue = name.getAnyValue(accessoryData.get(name.shadowKey()).toString());

                    // For these three mappings the value is parsed as an integer and compared with
                    // a fixed code: 1 makes testingRead true, 2 smokeDetected, 3
                    // carbonMonoxideDetected, anything else false. A stored "2" therefore gives
                    // true for smokeDetected and false for the other two. A non-integer string is
                    // caught and leaves the getAnyValue result unchanged.
                    if(name == OneLinkCharacteristicMapping.smokeDetected || name == OneLinkCharacteristicMapping.carbonMonoxideDetected || name == OneLinkCharacteristicMapping.testingRead){
                        try {
                            Integer newValue = Integer.valueOf(realValue.toString());
                            if (name == OneLinkCharacteristicMapping.testingRead) {
                                realValue = newValue == 1 ? true : false;
                            }
                            if (name == OneLinkCharacteristicMapping.smokeDetected) {
                                realValue = newValue == 2 ? true : false;
                            }
                            if (name == OneLinkCharacteristicMapping.carbonMonoxideDetected) {
                                realValue = newValue == 3 ? true : false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(fetchHandler != null){
                        fetchHandler.callback(realValue, null);
                    }
                    return realValue;
                }

            } catch (JSONException e) {
                Log.w(LOG_TAG, "getCharacteristicValue: " +name.name()+ " error: " + e.getLocalizedMessage());
            }
        }


        // Reached when neither source had a value; the handler is told with a null value and no
        // error.
        if(fetchHandler != null){
            fetchHandler.callback(null, null);
        }
        return null;
    }

    /**
     * Matches on the unique identifier through equalsCharacteristic, unlike getCharacteristicValue
     * which compares type names, and returns the first match or null.
     */
    public OneLinkCharacteristicDataModel getCharacteristic(OneLinkCharacteristicMapping name){
        for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {
            if (characteristic.mUniqueIdentifier.equalsCharacteristic (name)) {
                return characteristic;

            }
        }
        return null;
    }


    public void setCharacteristicValue (OneLinkCharacteristicMapping name, Object value) {

        setCharacteristicValue (name, value, false, null);
    }

    public void setCharacteristicValue(OneLinkCharacteristicMapping name, Object value, OneLinkAccessoryDataCallback completionHandler) {
        setCharacteristicValue (name, value, false, completionHandler);
    }


    /**
     * With local storage enabled and no forceToAWS, every matching characteristic gets the value
     * and the method returns without calling completionHandler. Otherwise, with AWS on, the value
     * is converted by the mapping's JSON type and sent as a one-key desired-state update. With
     * neither, nothing happens and the handler is not called.
     */
    public void setCharacteristicValue(OneLinkCharacteristicMapping name, Object value, boolean forceToAWS, OneLinkAccessoryDataCallback completionHandler) {

        if (isLocalStorageEnabled() && !forceToAWS) {

            boolean characteristicFound = false;
            for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {
                if (characteristic.mUniqueIdentifier.equalsCharacteristic (name)) {
                    characteristicFound = true;
                    characteristic.setValue (value);
                }
            }
            if (characteristicFound) {
                return;
            }
        }

        if(isAWSIoTEnabled()){

            // Conversion by type: cString and cHexString upper-case the text ("ab1f" becomes
            // "AB1F"), cFloat and cInt parse it ("7" becomes 7), and cBool uses Boolean.valueOf,
            // so any text but "true" in some case is false. A non-numeric value for a number type
            // throws NumberFormatException, which is not caught here.
            JSONObject tempJSON = new JSONObject();
            Log.w(LOG_TAG, "shadowKey: " + name.shadowKey()+ " value: " + value.toString());
            switch (name.jsonDataType ()) {
                case cHexString:
                case cString:
                    try {
                        tempJSON.put(name.shadowKey(), String.valueOf(value.toString()).toUpperCase());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case cFloat:
                    try {
                        tempJSON.put(name.shadowKey(), Float.valueOf(value.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case cInt:
                    try {
                        tempJSON.put(name.shadowKey(), Integer.valueOf(value.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case cBool:
                    try {
                        tempJSON.put(name.shadowKey(), Boolean.valueOf(value.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }

            updateDeviceShadow(tempJSON);

            // The handler runs as soon as the update has been handed to updateDeviceShadow, which
            // publishes on its own thread or queues it, so it does not confirm delivery.
            if (completionHandler != null) {
                completionHandler.callback(null, null);
            }
        }
    }

    /**
     * The write needs the key stored under the encryption suffix; each matching characteristic
     * gets the value together with that key. The handler is called only when the key is missing,
     * and then with an error; a write that goes ahead is not reported through it here.
     */
    public void setEncryptedValue (OneLinkCharacteristicMapping name, byte[] value, OneLinkAccessoryDataCallback completionHandler)
    {
        for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {

            if (characteristic.mUniqueIdentifier.equalsCharacteristic (name)) {

                byte [] encryption = loadDataValue (KeychainStringSuffixMapping.encryption);

                if(encryption != null){
                    characteristic.setEncryptedValue(value, encryption);
                }
                else if (completionHandler != null) {
                    completionHandler.callback (null, new Error ("Error"));
                }
            }
        }
    }

    public void setRoomName(String value) {
        mRoomName = value;
    }

    /**
     * True as soon as one characteristic matches by identifier; the fetchHandler argument is not
     * consulted.
     */
    public boolean doesCharacteristicExist (OneLinkCharacteristicMapping name, OneLinkAccessoryDataCallback fetchHandler)
    {
        boolean exists = false;

        for (OneLinkCharacteristicDataModel characteristic : mCharacteristics) {
            if (characteristic.mUniqueIdentifier.equalsCharacteristic (name)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    public OneLinkAccessoryType getAccessoryType()
    {
        return getAccessoryType(false, true);
    }

    public OneLinkAccessoryType getAccessoryType(boolean returnCloverPowerType)
    {
        return getAccessoryType(returnCloverPowerType, true);
    }

    /**
     * The model name comes from the model characteristic, else from the stored database name, and
     * is lower-cased and matched by prefix: "prime" or "onelink" give prime, "pjrdc"
     * primeJrBattery, "pjrac" primeJrHardwire. For example "PJRAC-2" becomes "pjrac-2" and so
     * primeJrHardwire. An empty or unmatched name falls back to the type string saved in the
     * keychain, the power type when returnCloverPowerType is set.
     */
    public OneLinkAccessoryType getAccessoryType(boolean returnCloverPowerType, boolean includeReplaceable)
    {
        String name = (String)getCharacteristicValue (OneLinkCharacteristicMapping.model, null);
        String modelName = "";

        if(name != null){
            modelName = name.toLowerCase();
        }
        else {
            modelName = dataStorageRef.name.toLowerCase();
        }
        if (modelName.isEmpty()) {
            // no model name, fall back to the stored device type
            return getAccessoryTypeFromString(loadStringValue(returnCloverPowerType ? KeychainStringSuffixMapping.devicePowerType: KeychainStringSuffixMapping.deviceType));
        } else if (modelName.startsWith("prime") || modelName.startsWith("onelink")) {
            return OneLinkAccessoryType.prime;
        } else if ( modelName.startsWith("pjrdc")) {
            return OneLinkAccessoryType.primeJrBattery;
        } else if ( modelName.startsWith("pjrac")) {
            return OneLinkAccessoryType.primeJrHardwire;
        } else {
            return getAccessoryTypeFromString(loadStringValue(returnCloverPowerType ? KeychainStringSuffixMapping.devicePowerType: KeychainStringSuffixMapping.deviceType));
        }
    }

    /**
     * Exact, case-sensitive match of the saved strings; null or any other text gives unknown.
     */
    OneLinkAccessoryType getAccessoryTypeFromString (String string)
    {
        if(string == null){
            return OneLinkAccessoryType.unknown;
        }
        switch (string) {
            case "prime":
            case "onelink":
                return OneLinkAccessoryType.prime;
            case "primeJrBattery":
                return OneLinkAccessoryType.primeJrBattery;
            case "primeJrHardwire":
                return OneLinkAccessoryType.primeJrHardwire;
            default:
                return OneLinkAccessoryType.unknown;
        }
    }

    /**
     * The raw alarm-state string from the characteristic or shadow is turned into an AlarmState by
     * AlarmState.getById.
     */
    public AlarmState getAlarmState(){
        AlarmState state = AlarmState.getById(((String) getCharacteristicValue (OneLinkCharacteristicMapping.alarmState)));
        Log.d(LOG_TAG, "Alarm State: " + state.name());
        return state;
    }

    public boolean isOneLinkAccessory()
    {
        return mAccessoryType != OneLinkAccessoryType.unknown;
    }

    /**
     * The lower-cased model name must end in "a" or "av2": "X1A" and "x1av2" match, "x1b" does
     * not, and a missing model gives false.
     */
    public boolean isCanadian()
    {
        Object modelCharacteristicValue = getCharacteristicValue (OneLinkCharacteristicMapping.model, null);
        if(modelCharacteristicValue != null) {
            String model = modelCharacteristicValue.toString ().toLowerCase ();
            return model.endsWith ("a") || model.endsWith ("av2");
        }
        return false;
    }

    /**
     * True only for model names starting with "ac" or "gloco", ignoring case; no model gives
     * false.
     */
    boolean shouldShowBrightness(){
        String model = (String) getCharacteristicValue (OneLinkCharacteristicMapping.model, null);
        if (model != null) {
            model = model.toLowerCase ();
            return model.startsWith ("ac") || model.startsWith ("gloco");
        }
        return false;
    }

    /**
     * Reads batteryLevel as an integer: above 10 gives a percentage such as "42%", 10 or below
     * gives the low-battery text, and a missing or non-numeric value lands in the catch and gives
     * the not-checked text.
     */
    public String getBatteryStatus(){
        String powerInfo;
        try {
            int level = Integer.valueOf (getCharacteristicValue (OneLinkCharacteristicMapping.batteryLevel).toString ());
            if (level > 10){
                powerInfo = String.format("%d%%", level);
            }
            else {
                powerInfo = Application.getInstance().getApplicationContext().getResources().getString(R.string.LOW_BATTERY);
            }
        } catch (Exception e){
            powerInfo = Application.getInstance().getApplicationContext().getResources().getString(R.string.ACCESSORY_LAST_CHECKED_NOT_CHECKED);
        }
        return powerInfo;
    }

    public List <Object> servicesOfType (String serviceType)
    {
        List <Object> characteristics = new LinkedList <> ();
        return characteristics;
    }

    public void updateName (String name, String serviceType)
    {
        List<Object> services = servicesOfType (serviceType);

        if(services.size() > 0){
            services.get (0);
        }
    }

    /**
     * Acts only while local storage is enabled. The room is found by case-insensitive name, the
     * last match winning. A name that is not found and is not exactly "Default Room" creates the
     * room through the home and assigns it in the callback; "Default Room" itself, in that exact
     * case, reports success without assigning; an existing room is assigned directly.
     */
    public void assign (String roomName, OneLinkHomeDataModel home, OneLinkAccessoryDataCallback completionHandler) {

        if (isLocalStorageEnabled()) {

            OneLinkRoomDataModel room = null;
            for (OneLinkRoomDataModel homeRoom : home.rooms) {
                if (roomName.toLowerCase ().equals (homeRoom.name.toLowerCase ())) {
                    room = homeRoom;
                }
            }

            if (room == null && !roomName.equals ("Default Room")) {
                home.addRoomWith (roomName,
                        new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {

                            @Override
                            public void callback(Object val, Error error) {
                                OneLinkRoomDataModel room = (OneLinkRoomDataModel)val;

                                if (room != null) {
                                    assignRoom(room, home, null );
                                }
                                else if (completionHandler != null) {
                                    completionHandler.callback (null, error);
                                }
                            }
                        });
            } else if (roomName.equals ("Default Room")) {
                if (completionHandler!=null)
                    completionHandler.callback(null,null);
            } else {
                assignRoom(room, home, null);
            }
        }
    }

    /**
     * The link is written into the database reference first, then the cached room name is updated
     * before the handler and every accessory delegate are told, so they see the new name.
     */
    void assignRoom(final OneLinkRoomDataModel room, final OneLinkHomeDataModel home, OneLinkAccessoryDataCallback completionHandler) {

        home.dataStorageRef.assignAccessory (dataStorageRef, room.dataStorageRef);
        mRoomName = room.name;

        if (completionHandler != null) {
            completionHandler.callback (null, null);
        }
        for(OneLinkDataModel.OneLinkHomeAccessoryDelegate delegate : mAccessoryDelegate){
            delegate.accessoryChanged(this);
        }
    }

    /**
     * The room name is copied only when both the database reference and its room exist; otherwise
     * the previous name is kept.
     */
    void updateRoomName()
    {
        if(dataStorageRef != null && dataStorageRef.getRoom() != null){
            mRoomName = dataStorageRef.getRoom().name;
        }
    }

    public void identify() {
    }

    /**
     * Keys are the accessory identifier followed by the mapping suffix. uuidRid is stored the
     * other way round: the key is built from the value and the stored value is this identifier,
     * giving a lookup from that value back to the accessory. Null or empty values are not saved,
     * yet the handler is still called with no error.
     */
    public void saveStringValue (KeychainStringSuffixMapping mapping, String value, OneLinkAccessoryDataCallback completionHandler) {

        String valString = value;
        String uuidString = mIdentifier + mapping.toString();
        if (mapping.equals (KeychainStringSuffixMapping.uuidRid) ) {
            uuidString = "rid_" + value + "_uuid";
            valString = mIdentifier;
        }

        if (valString != null && !valString.isEmpty()) {
            Keychain.getInstance ().save (uuidString, valString);
        }

        if (completionHandler != null) {
            completionHandler.callback (null, null);
        }
    }

    /**
     * Bytes are stored as a US-ASCII string under the same identifier-plus-suffix key; an empty
     * array saves nothing but still reports success.
     */
    public void saveDataValue (KeychainStringSuffixMapping mapping, byte[] value, OneLinkAccessoryDataCallback completionHandler)
    {
        String uuidString = mIdentifier + mapping.toString();
        if (value.length > 0) {
            try {
                Keychain.getInstance ().save (uuidString, new String (value, "US-ASCII"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace ();
                if (completionHandler != null) {
                    completionHandler.callback (null, new Error(e));
                }
                return;
            }
        }

        if (completionHandler != null) {
            completionHandler.callback (null, null);
        }
    }

    /**
     * Stored as a single byte, 1 for true and 0 for false, which loadBoolValue reads back.
     */
    void saveBoolValue(KeychainStringSuffixMapping mapping, boolean value, OneLinkAccessoryDataCallback completionHandler)
    {
        byte[] val = new byte[1];
        val[0] = (byte) (value ? 1 : 0);
        saveDataValue (mapping, val, completionHandler);
    }

    public String cryptyKey() {
        return loadStringValue(KeychainStringSuffixMapping.cloudKey);
    }

    /**
     * Same key scheme as saveStringValue; for uuidRid the key embeds this identifier, so it finds
     * an entry saved with this identifier as the value. Callers such as syncWithCloud treat a null
     * result as nothing saved.
     */
    public String loadStringValue (KeychainStringSuffixMapping mapping) {
        String uuidString = mIdentifier + mapping.toString();
        if (mapping.equals(KeychainStringSuffixMapping.uuidRid)) {
            uuidString = "rid_" + mIdentifier + "_uuid";
        }
        return Keychain.getInstance().loadString(uuidString);
    }

    /**
     * A null string from the keychain makes getBytes throw NullPointerException, which is caught
     * silently, so the method returns null for a missing entry.
     */
    public byte[] loadDataValue (KeychainStringSuffixMapping mapping) {
        String uuidString = mIdentifier + mapping.toString();
        byte[] val = null;

        try {
            String raw = Keychain.getInstance ().loadString (uuidString);

            val = raw.getBytes ("US-ASCII");
        }
        catch (NullPointerException e) {

        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }

        return val;
    }

    /**
     * True when any stored byte equals 1, so a value saved by saveBoolValue reads back as given; a
     * missing entry reads as false.
     */
    public boolean loadBoolValue (KeychainStringSuffixMapping mapping) {
        byte[] val = loadDataValue (mapping);

        if (val != null) {
            for (int i = 0; i<val.length; i++) {
                if (val[i] == 1)
                {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Uses the same key rule as loadStringValue, so uuidRid removes the entry keyed by this
     * identifier.
     */
    public void deleteValue(KeychainStringSuffixMapping mapping) {
        String uuidString = mIdentifier + mapping.toString();
        if (mapping.equals (KeychainStringSuffixMapping.uuidRid))  {
            uuidString = "rid_" + mIdentifier + "_uuid";
        }
        Keychain.getInstance ().delete (uuidString);
    }

    /**
     * Returns the first home holding an accessory with the same name, ignoring case, or null when
     * none does.
     */
    public OneLinkHomeDataModel getHome() {
        List<OneLinkHomeDataModel> homes = OneLinkDataManager.getInstance().getHomes();

        for(OneLinkHomeDataModel home : homes){
            for(OneLinkAccessoryDataModel accessory : home.accessories){
                if(accessory.mName.equalsIgnoreCase(mName)){
                    return home;
                }
            }
        }
        return null;
    }

    // MARK: - Cloud access

    OneLinkNetworkServices.OneLinkNetworkRequestCallback connectCallback;
    void connectAccessoryToCloud(OneLinkNetworkServices.OneLinkNetworkRequestCallback callback)
    {
        connectAccessoryToCloud(false, callback);
    }

    boolean gettingKey = false;

    /**
     * Stores the callback that handleAccessStepCompletion reports errors through, and restarts the
     * access sequence at deviceData when the last run ended in error or is still at its initial
     * needsCloud step. Any other step is left alone, so a run in progress continues.
     */
    public void connectAccessoryToCloud (boolean forOnboarding, OneLinkNetworkServices.OneLinkNetworkRequestCallback callback) {
        connectCallback = callback;
        if (currentAccessStep == OneLinkAccessoryCloudServices.AccessStep.error ||
                currentAccessStep == OneLinkAccessoryCloudServices.AccessStep.needsCloud) {
            currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.deviceData;
        }
    }

    public void syncWithCloud()
    {
        syncWithCloud(false);
    }

    /**
     * Needs a signed-in user with a token. Without a stored key the cloud access sequence is
     * started; with one the step is marked success and data is refreshed when forced or when the
     * time since the last sync, as measured by OneLinkString.getTimeSinceFromIntervalString,
     * exceeds 15. With no recorded sync and no force, nothing is fetched.
     */
    public void syncWithCloud(Boolean forceUpdate) {
        OnboardingManager.getInstance().genericMessage("syncWithCloud " + forceUpdate);
        if (UserManager.getInstance() == null || UserManager.getInstance().currentUser == null || UserManager.getInstance().currentUser.token == null) {
            return;
        }
        String key = loadStringValue (KeychainStringSuffixMapping.key);
        if (key == null) {
            connectAccessoryToCloud(null);
        } else {
            currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.success;
            boolean shouldUpdate = false;
            String lastSync = loadStringValue (KeychainStringSuffixMapping.lastExositeSync);

            if (lastSync != null) {
                if (OneLinkString.getTimeSinceFromIntervalString (lastSync) > 15) {
                    shouldUpdate = true;
                }
            }

            if (shouldUpdate || forceUpdate) {
                updateCloudData(null);
            }
        }
    }

    /**
     * Starts an event-log fetch on every call. Both key and rid must be stored, else the callback
     * gets an unableToCreateURLRequest error. When data arrives the keychain is updated, the sync
     * time saved as epoch milliseconds and the home delegate told; the callback then gets the raw
     * data and error in either case.
     */
    public void updateCloudData(OneLinkNetworkServices.OneLinkNetworkRequestCallback callback) {
        OnboardingManager.getInstance().genericMessage("updateCloudData");
        getAWSEventLog();
        String key = loadStringValue (KeychainStringSuffixMapping.key);
        String rid = loadStringValue (KeychainStringSuffixMapping.rid);
        if (key == null || rid == null) {
            if (callback != null) {
                callback.completionHandler(null, new Error("unableToCreateURLRequest"));
            }
            return;
        }

        OneLinkAPIServices.fireRequest(OneLinkAccessoryRouter.deviceData(this), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler (Map<String, Object> data, Error error) {
                if (data != null) {
                    exositeDeviceData().updateKeyChain(data);
                    saveStringValue (KeychainStringSuffixMapping.lastExositeSync, String.valueOf (new Date ().getTime()),null);
                    if(OneLinkDataManager.getInstance().homeDelegate != null) {
                        OneLinkDataManager.getInstance().homeDelegate.homesChanged();
                    }
                }
                if(callback != null) {
                    callback.completionHandler(data, error);
                }
            }
        });
    }

    /**
     * Position in the cloud access sequence driven by handleAccessStepCompletion; needsCloud until
     * connectAccessoryToCloud starts it.
     */
    OneLinkAccessoryCloudServices.AccessStep currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.needsCloud;
    /**
     * Values gathered across steps, such as portalid, key, rid, device_ckey, subscriptionid and
     * subscriptionlist.
     */
    Map <String, Object> currentAccessData = new HashMap<>();
    /**
     * Shadow subscription state for this accessory only, separate from the shared MQTT connection
     * state kept by OneLinkDataManager.
     */
    AWSConstants.AWSConnectionState connectedToShadow = AWSConstants.AWSConnectionState.notConnected;

    /**
     * Called once per finished cloud request; it stores the response and moves currentAccessStep
     * on without issuing requests itself. The normal order is deviceData, access, cloudData, apns,
     * subscriptionSource, getSubscriptionDataItems, saveSubscriptionDataItems; pmesh leads through
     * nodeId into apns. An error during getSubscriptionDataItems clears the cached subscription
     * entries and retries via subscriptionSourceTry2 and getSubscriptionDataItemsTry2; an error in
     * any other step goes to connectCallback.
     */
    public void handleAccessStepCompletion (Map <String, Object> data, Error error) {
        OnboardingManager.getInstance().genericMessage("handleAccessStepCompletion");

        if (error != null) {

            switch (currentAccessStep) {
                case getSubscriptionDataItems:
                    Keychain.getInstance().delete("SubscriptionDataSourceId");
                    Keychain.getInstance().delete("AccessorySubscriptionList");

                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.subscriptionSourceTry2;
                    break;
                default:
                    connectCallback.completionHandler(null, error);
                    break;
            }
        } else {
            // Every key is copied into currentAccessData, except that during subscriptionSource
            // only subscriptionid is kept. A success list holding a PortalID saves it as portalid
            // and jumps to getPortalDetails, so the switch below handles this same response as
            // getPortalDetails.
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet())
                {
                    if (entry.getKey().equals("success")) {
                        List <Object> arr = (List <Object>)data.get(entry.getKey());
                        if (arr != null) {
                            for(Object obj : arr) {
                                Map <String,Object> dict = (Map <String,Object>)obj;
                                if (dict != null){
                                    for (Map.Entry<String, Object> dictEntry : dict.entrySet())
                                    {
                                        if (dictEntry.getKey().equals("PortalID")) {
                                            currentAccessData.put("portalid", dictEntry.getValue());
                                            currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.getPortalDetails;
                                        }
                                    }
                                }

                            }
                        }

                    } else if (currentAccessStep != OneLinkAccessoryCloudServices.AccessStep.subscriptionSource || (currentAccessStep == OneLinkAccessoryCloudServices.AccessStep.subscriptionSource && entry.getKey().equals("subscriptionid"))) {
                        currentAccessData.put(entry.getKey(), entry.getValue());
                    }
                }
            }

            switch (currentAccessStep) {
                case apns:
                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.subscriptionSource;
                    break;
                case nodeId:
                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.apns;
                    break;
                case pmesh:
                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.nodeId;
                    break;
                case cloudData:

                    List <String> currentPmeshNetworks = new ArrayList<> ();

                    // The device_ckey gathered earlier is saved as the encryption key that
                    // setEncryptedValue later needs.
                    if (currentAccessData.get("device_ckey") != null)
                    {
                        String key = (String)currentAccessData.get("device_ckey");
                        try
                        {
                            saveDataValue (KeychainStringSuffixMapping.encryption, key.getBytes ("US-ASCII"), null);
                        } catch (UnsupportedEncodingException e)
                        {
                            e.printStackTrace ();
                        }
                    }

                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.apns;
                    break;
                case access:
                    // The key and rid saved here are what syncWithCloud and updateCloudData
                    // require before contacting the cloud.
                    if(currentAccessData.get("key") != null){
                        saveStringValue(KeychainStringSuffixMapping.key, (String)currentAccessData.get("key"), null);
                    }
                    if(currentAccessData.get("rid") != null){
                        saveStringValue(KeychainStringSuffixMapping.rid, (String)currentAccessData.get("rid"), null);
                    }

                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.cloudData;
                    break;
                case deviceData:
                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.access;
                    break;

                case getPortalDetails:
                case subscriptionSource:
                case subscriptionSourceTry2:


                    // Looks under info.aliases for an entry whose list starts with
                    // "app_device_subscriptions"; that entry's key is saved to the keychain as
                    // SubscriptionDataSourceId and kept as subscriptionid.
                    if (data != null) {

                        if (data.get("info") != null) {
                            Object info = data.get("info");
                            Map <String, Object> infoDict = (Map <String, Object>)info;

                            if (infoDict.get("aliases") != null)
                            {
                                Object object = infoDict.get("aliases");
                                Map <String, Object> dict = (Map <String, Object>)object;

                                for (Map.Entry<String, Object> entry : dict.entrySet())
                                {
                                    if (entry.getValue() instanceof List && ((List <?>)entry.getValue()).size() > 0)
                                    {
                                        List<String> alias = (List<String>) entry.getValue();
                                        if (alias.get(0).equals("app_device_subscriptions"))
                                        {
                                            Keychain.getInstance ().save ("SubscriptionDataSourceId", entry.getKey());
                                            currentAccessData.put("subscriptionid", entry.getKey());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (currentAccessStep == OneLinkAccessoryCloudServices.AccessStep.subscriptionSourceTry2) {
                        currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.getSubscriptionDataItemsTry2;
                    } else {
                        currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.getSubscriptionDataItems;
                    }
                    break;

                case getSubscriptionDataItems:
                case getSubscriptionDataItemsTry2:

                    // Without a non-empty success list, the list is rebuilt from the
                    // comma-separated AccessorySubscriptionList in the keychain. Otherwise the
                    // second element of the first success row is a string whose brackets and
                    // quotes are stripped before splitting, so a row [x, "[\"id1\",\"id2\"]"]
                    // yields id1 and id2. Either way the array is stored as subscriptionlist.
                    if (data == null || data.get("success") == null || ((List <?>)data.get("success")).size() <= 0)
                    {
                        String ridText = Keychain.getInstance ().loadString ("AccessorySubscriptionList");
                        String[] ridArray = ridText.split (",");
                        currentAccessData.put("subscriptionlist", ridArray);

                    } else {

                        List<Object> dataArray = (List <Object>)data.get("success");

                        if (dataArray.get(0) instanceof List && ((List <?>)dataArray.get (0)).size() > 1 && ((List <?>)dataArray.get (0)).get(1) instanceof String) {
                            String ridText = (String)((List<?>) dataArray.get(0)).get(1);
                            ridText = ridText.replace ("[", "");
                            ridText = ridText.replace ("]", "");
                            ridText = ridText.replace ("\"", "");
                            String[] ridArray = ridText.split (",");
                            currentAccessData.put("subscriptionlist", ridArray);
                        }
                    }

                    currentAccessStep = OneLinkAccessoryCloudServices.AccessStep.saveSubscriptionDataItems;
                    break;


                default:
                    break;
            }
        }
    }

    // MARK: - UI Interactions

    public void removeNotificationFor(OneLinkNotificationType nType){
        removeNotificationFor(nType,false, false);
    }

    public void removeNotificationFor (OneLinkNotificationType nType, boolean updateState){
        removeNotificationFor (nType,false, updateState);
    }

    /**
     * Removes every queued notification of the given type, stepping the index back after each
     * removal so the following item is not skipped; each removal dismisses the shown notification
     * and tells the accessory and manager delegates. An emptied queue also drops this accessory
     * from the notification manager unless keepInQueue is set, and updateState re-determines the
     * device state with a reset.
     */
    public void removeNotificationFor(OneLinkNotificationType nType, boolean keepInQueue, boolean updateState)
    {
        for (int index = 0; index < notificationsQueue.size(); index++)
        {
            OneLinkNotification item = notificationsQueue.get(index);
            if(item.notificationType == nType)
            {
                notificationsQueue.remove(index);
                index--;

                OnelinkNotificationManager.getInstance().dismissActiveNotification(this, item);

                updateDelegate();

                if(OneLinkDataManager.getInstance().managerDelegate != null){
                    OneLinkDataManager.getInstance().managerDelegate.dataManagerUpdate();
                }
            }
        }
        if (notificationsQueue.size() == 0 && !keepInQueue){
            OnelinkNotificationManager.getInstance().removeAccessoryFromNotificationQueue(this);
        }
        if(updateState) {
            updateDeviceState(true);
        }
    }

    public void silenceAlarm(final OneLinkNotificationType notificationType){
        // BigInteger of 1 gives the single byte {1}, the value written to the silence
        // characteristic.
        byte[] boolBytes = BigInteger.valueOf (1).toByteArray();

        setEncryptedValue (OneLinkCharacteristicMapping.silencedWrite, boolBytes, new OneLinkAccessoryDataCallback() {


            @Override
            public void callback(Object val, Error error) {
                OnelinkNotificationManager.getInstance().dismissNotification();

                // The error dialog is requested only for a smoke alarm on a reachable accessory.
                if (error != null && mIsReachable && notificationType == OneLinkNotificationType.smoke) {
                    showSilenceAlarmError();
                }
            }
        });
    }

    void showSilenceAlarmError(){
    }

    /**
     * Only critical-alarm notifications change: the old entry is removed while the accessory stays
     * in the manager's queue, since keepInQueue is true, and a presentedButValid copy with the
     * same type and source is queued before the view model re-reads the state.
     */
    public void markNotificationAsViewed(OneLinkNotification notification){
        if(notification.presentationType == OneLinkNotification.OneLinkPresentationType.criticalAlarmView){
            removeNotificationFor(notification.notificationType, true, false);

            OneLinkNotification newNotification = new OneLinkNotification(notification.notificationType, notification.notificationSource, OneLinkNotification.OneLinkNotificationState.presentedButValid, null);
            notificationsQueue.add(newNotification);

            // Update View
            viewModel.determineDeviceState();
        }
    }

    // MARK: View Model
    boolean genericViewModel = false;

    void setViewModel(){
        setViewModel(null);
    }

    /**
     * The override wins over mAccessoryType; any type outside the prime family gets the generic
     * view model and sets genericViewModel.
     */
    void setViewModel(OneLinkAccessoryType overrideAccessoryType){
        genericViewModel = false;
        OneLinkAccessoryType aType = mAccessoryType;
        if (overrideAccessoryType != null) {
            aType = overrideAccessoryType;
        }
        Context context = Application.getInstance().getApplicationContext();
        switch (aType){
            case prime:
                viewModel = new PrimeViewModel(context, this);
                break;

            case primeJrBattery:
            case primeJrHardwire:
                viewModel = new PrimeJrViewModel(context, this);
                break;


            default:
                viewModel = new OneLinkAccessoryViewModel(context, this);
                genericViewModel = true;
                break;
        }
    }

    void handleReachabilityNotification()
    {
        // Reachable clears the unreachable notification and resets the device state; unreachable
        // hands a new unreachable notification to the notification manager.
        if(mIsReachable){
            removeNotificationFor(OneLinkNotificationType.unreachable, false, true);
        } else {
            OneLinkNotification notification = new OneLinkNotification(OneLinkNotificationType.unreachable, OneLinkNotification.OneLinkNotificationSource.notifiableCharacteristic);
            OnelinkNotificationManager.getInstance().handle(notification, this);
        }
    }

    // Mark: - Device Data Model
    public List <TableItemModel.ItemSectionAndCell> getSectionsByDevice() {
        // Every type gets four sections: information (room, home, device ID, notifications),
        // firmware, serial and a button section. For the prime family, announcement, IP address
        // and battery are inserted to give room, announcement, home, device ID, IP address,
        // battery, notifications; troubleshooting goes in at size minus two, index 2, after
        // firmware; and music and voice-alarm sections are put in front, giving seven sections.
        Context context = Application.getInstance().getApplicationContext();
        List <TableItemModel.ItemSectionAndCell> standardSettings;
        List <TableItemModel.TableItemType> itemTypes = new ArrayList<> (Arrays.asList (
                TableItemModel.TableItemType.room,
                TableItemModel.TableItemType.home,
                TableItemModel.TableItemType.deviceID,
                TableItemModel.TableItemType.notifications));
        TableItemModel.ItemSectionAndCell item1 = new TableItemModel.ItemSectionAndCell (context.getResources ().getString(R.string.Accessor2Producmation), itemTypes);
        List <TableItemModel.TableItemType> itemTypes2 = new ArrayList<> (Arrays.asList (TableItemModel.TableItemType.firmware));
        TableItemModel.ItemSectionAndCell item2 = new TableItemModel.ItemSectionAndCell (context.getResources ().getString(R.string.Accessor6Firmware), itemTypes2);
        List <TableItemModel.TableItemType> itemTypes3 = new ArrayList<> (Arrays.asList (TableItemModel.TableItemType.serial));
        TableItemModel.ItemSectionAndCell item3 = new TableItemModel.ItemSectionAndCell (context.getResources().getString(R.string.Accessor7SerialNumber), itemTypes3);
        List <TableItemModel.TableItemType> itemTypes4 = new ArrayList <> (Arrays.asList (TableItemModel.TableItemType.button));
        TableItemModel.ItemSectionAndCell item4 = new TableItemModel.ItemSectionAndCell ("", itemTypes4);

        standardSettings = new ArrayList<> ();

        standardSettings.add (item1);
        standardSettings.add (item2);
        standardSettings.add (item3);
        standardSettings.add (item4);

        List <TableItemModel.ItemSectionAndCell> settingsItems;
        TableItemModel.ItemSectionAndCell firstStandardSettingsItem;
        List <TableItemModel.ItemSectionAndCell> prependItems;
        switch (mAccessoryType) {
            case prime:
            case primeJrBattery:
            case primeJrHardwire:  // prime and primeJr
            {
                firstStandardSettingsItem = standardSettings.get(0);

                // Indexes depend on earlier inserts: after announcement goes in at 1,
                // notifications sits at 4, so IPAddress at 4 and battery at 5 land just before it.
                firstStandardSettingsItem.types.add(1, TableItemModel.TableItemType.announcement); // this moves the item deeper
                firstStandardSettingsItem.types.add(4, TableItemModel.TableItemType.IPAddress);
                firstStandardSettingsItem.types.add(5, TableItemModel.TableItemType.battery);
                standardSettings.remove (0);
                standardSettings.add (0, firstStandardSettingsItem);
                standardSettings.add (standardSettings.size() - 2, new TableItemModel.ItemSectionAndCell (context.getResources ().getString(R.string.TROUBLESHOOTING), new ArrayList<> (Arrays.asList(TableItemModel.TableItemType.restartDevice, TableItemModel.TableItemType.unpairDevice))));

                prependItems = new ArrayList<> (Arrays.asList(
                        new TableItemModel.ItemSectionAndCell(context.getResources().getString(R.string.MUSIC_SETTINGS), new ArrayList<> (Arrays.asList(TableItemModel.TableItemType.equalizer))),
                        new TableItemModel.ItemSectionAndCell(context.getResources().getString(R.string.Accessor1VoiceAlarm), new ArrayList<> (Arrays.asList(TableItemModel.TableItemType.language)))));
                prependItems.addAll (standardSettings);
                settingsItems = prependItems;
                break;
            }
            default: { // unknown
                settingsItems = standardSettings;
            }
        }
        return settingsItems;
    }

    void setupAWSIoT() {
        setupAWSIoT(false);
    }

    /**
     * For onboarding, a serial number is resolved first and handed to serialNumberCallback so the
     * AWS certificate can be attached. Then the accessory is marked AWS-backed and either the
     * shared AWS connection is started or, if it is already up, shadow topics are subscribed; a
     * connection in progress is left alone.
     */
    public void setupAWSIoT(boolean forOnboarding) {
        OnboardingManager.getInstance().genericMessage("setupAWSIoT. forOnboarding = " + forOnboarding);

        if (forOnboarding) {
            String _serialNumber = getSerialNumber();
            if (_serialNumber != null && !_serialNumber.isEmpty()) {
                serialNumberCallback(_serialNumber);
            }
            else {
                getCharacteristicValue(OneLinkCharacteristicMapping.serialNumber, (OneLinkAccessoryDataCallback) (serialNumber, error) -> {

                    if (error != null) {
                        try {
                            String sn = serialNumber.toString();
                            serialNumberCallback(sn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        if (isAWSIoTEnabled() && !thingName().isEmpty()) {
                            serialNumberCallback(thingName());
                        }
                    }
                });
            }
        }

        // Each call appends aws again; only contains is ever checked, so the duplicates change
        // nothing.
        dataTypes.add (OneLinkDataModel.OneLinkDataType.aws);
        switch (OneLinkDataManager.getInstance().connectedToAWS()) {
            case notConnected:
                OneLinkDataManager.getInstance().connectToAWS();
                break;
            case connected: {
                // submit event callbacks for shadow updates if connected
                listenForShadowUpdates();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Requests the certificate ARN and attaches it to the thing named by serialNumber, but only
     * when both the ARN and this accessory's stored access token exist.
     */
    void serialNumberCallback(final String serialNumber) {
        OnboardingManager.getInstance().genericMessage("serialNumberCallback");
        OneLinkHomeDataModel home = getHome();
        ArrayMap<String, String> additionalParams = new ArrayMap<>();

        if (home != null) {
            additionalParams.put("home", home.name);
            additionalParams.put("room", mRoomName);
        }
        OneLinkDataManager.getInstance().getAWSCertificateArn(new OneLinkDataManager.GetAWSCertificateArnCallback() {

            @Override
            public void callback(final String certificateArn) {
                Log.w(LOG_TAG, "certificateArn: " + certificateArn );
                OnboardingManager.getInstance().aws("certificateArn: " + certificateArn);
                String accessToken = loadStringValue(KeychainStringSuffixMapping.accessToken);
                if (certificateArn != null && accessToken != null) {
                    OneLinkDataManager.getInstance().attachCertToThings(certificateArn, serialNumber, accessToken);
                }
            }
        });
    }

    /**
     * Deletes every suffix mapping under this identifier, uuidRid included through its special
     * key.
     */
    public void resetKeychain() {
        OnboardingManager.getInstance().genericMessage("resetKeychain");
        for (KeychainStringSuffixMapping value : KeychainStringSuffixMapping.values()) {
            deleteValue(value);
        }
    }

    /**
     * Subscribes to the four shadow update result topics for this thing; each message is decoded
     * as UTF-8 JSON and passed to the matching callback, and undecodable messages are printed and
     * dropped. thingName() is read again as each message arrives.
     */
    void setupEventCallbackForShadowUpdates() {
        OnboardingManager.getInstance().genericMessage("setupEventCallbackForShadowUpdates " + thingName());

        String topicUpdateAccepted = "$aws/things/" + thingName() + "/shadow/update/accepted";
        String topicUpdateRejected = "$aws/things/" + thingName() + "/shadow/update/rejected";
        String topicUpdateDelta = "$aws/things/" + thingName() + "/shadow/update/delta";
        String topicUpdateTimeout = "$aws/things/" + thingName() + "/shadow/update/timeout";

        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicUpdateAccepted, AWSIotMqttQos.QOS0,
                new AWSIotMqttNewMessageCallback() {
                    @Override
                    public void onMessageArrived(final String topic, final byte[] data) {
                        try {
                            final String dataAsString = new String(data, "UTF-8");
                            JSONObject response = new JSONObject(dataAsString);
                            thingShadowAcceptedCallback(thingName(), response, dataAsString);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        OnboardingManager.getInstance().aws("Success iotDataManager subscribing to topic " + topicUpdateAccepted);

        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicUpdateRejected, AWSIotMqttQos.QOS0,
                new AWSIotMqttNewMessageCallback() {
                    @Override
                    public void onMessageArrived(final String topic, final byte[] data) {
                        try {
                            final String dataAsString = new String(data, "UTF-8");
                            JSONObject response = new JSONObject(dataAsString);
                            thingShadowRejectedCallback(thingName(), response, dataAsString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        OnboardingManager.getInstance().aws("Success iotDataManager subscribing to topic " + topicUpdateRejected);

        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicUpdateDelta, AWSIotMqttQos.QOS0,
                new AWSIotMqttNewMessageCallback() {
                    @Override
                    public void onMessageArrived(final String topic, final byte[] data) {
                        try {
                            final String dataAsString = new String(data, "UTF-8");
                            JSONObject response = new JSONObject(dataAsString);
                            thingShadowDeltaCallback(thingName(), response, dataAsString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        OnboardingManager.getInstance().aws("Success iotDataManager subscribing to topic " + topicUpdateDelta);

        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicUpdateTimeout, AWSIotMqttQos.QOS0,
                new AWSIotMqttNewMessageCallback() {
                    @Override
                    public void onMessageArrived(final String topic, final byte[] data) {
                        try {
                            final String dataAsString = new String(data, "UTF-8");
                            JSONObject response = new JSONObject(dataAsString);
                            thingShadowTimeoutCallback(thingName(), response, dataAsString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        OnboardingManager.getInstance().aws("Success iotDataManager subscribing to topic " + topicUpdateTimeout);
    }

    /**
     * Runs only when the shared AWS connection is up, this accessory is AWS-backed and its shadow
     * is not yet subscribed. An empty thing name triggers updateThingName and exits; a name found
     * there reaches setThingName, which calls back here. Subscribing happens on a new thread:
     * update topics, a two-second pause, the get result topics, a get request, then the update
     * topic.
     */
    public void listenForShadowUpdates() {
        if (OneLinkDataManager.getInstance().connectedToAWS() == AWSConstants.AWSConnectionState.connected
                && isAWSIoTEnabled()
                && connectedToShadow == AWSConstants.AWSConnectionState.notConnected) {

            if (thingName().isEmpty()) {
                updateThingName();
                OnboardingManager.getInstance().generalError("Exiting listenForShadowUpdates. thingName().isEmpty");
                return;
            }

            Thread task = new Thread(new Runnable() {
                public void run() {
                    try {
                        OnboardingManager.getInstance().genericMessage("listenForShadowUpdates " + thingName() + " setting up AWSIoT shadow update MQTT subscription");

                        // Set before subscribing so that further calls fail the notConnected guard
                        // while this thread is working.
                        connectedToShadow = AWSConstants.AWSConnectionState.connecting;
                        setupEventCallbackForShadowUpdates();

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            OnboardingManager.getInstance().generalError("listenForShadowUpdates: InterruptedException "  + e.getLocalizedMessage());
                            e.printStackTrace();
                        }

                        final String topicGetShadow = "$aws/things/" + thingName() + "/shadow/get";
                        final String topicGetAccepted = "$aws/things/" + thingName() + "/shadow/get/accepted";
                        final String topicGetRejected = "$aws/things/" + thingName() + "/shadow/get/rejected";

                        OnboardingManager.getInstance().aws("Subscribing to topic: " + topicGetAccepted);
                        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicGetAccepted, AWSIotMqttQos.QOS0,
                                new AWSIotMqttNewMessageCallback() {
                                    @Override
                                    public void onMessageArrived(final String topic, final byte[] data) {
                                        try {

                                            final String dataAsString = new String(data, "UTF-8");
                                            OnboardingManager.getInstance().aws("Message on topic: " + topicGetAccepted + ": " + dataAsString);

                                            JSONObject response = new JSONObject(dataAsString);
                                            // The full shadow answered by the get request fills
                                            // accessoryData; only then does connectedToShadow
                                            // become connected.
                                            updateAccessoryData(response);

                                            connectedToShadow = AWSConstants.AWSConnectionState.connected;
                                        } catch (UnsupportedEncodingException e) {
                                            OnboardingManager.getInstance().generalError("listenForShadowUpdates-onMessageArrived topicGetAccepted: UnsupportedEncodingException "  + e.getLocalizedMessage());
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            OnboardingManager.getInstance().generalError("listenForShadowUpdates-onMessageArrived topicGetAccepted: JSONException " + e.getLocalizedMessage()) ;
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        OnboardingManager.getInstance().aws("Success subscribing to topic " + topicGetAccepted);


                        OnboardingManager.getInstance().aws("Subscribing to topic: " + topicGetRejected);
                        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicGetRejected, AWSIotMqttQos.QOS0,
                                new AWSIotMqttNewMessageCallback() {
                                    @Override
                                    public void onMessageArrived(final String topic, final byte[] data) {
                                        try {
                                            final String dataAsString = new String(data, "UTF-8");
                                            OnboardingManager.getInstance().awsError("Error: Message on topic: " + topicGetRejected + ": " + dataAsString);
                                            JSONObject response = new JSONObject(dataAsString);
                                        } catch (UnsupportedEncodingException e) {
                                            OnboardingManager.getInstance().generalError("listenForShadowUpdates-onMessageArrived topicGetRejected: UnsupportedEncodingException "  + e.getLocalizedMessage());
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            OnboardingManager.getInstance().generalError("listenForShadowUpdates-onMessageArrived topicGetRejected: JSONException "  + e.getLocalizedMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        OnboardingManager.getInstance().aws("Success subscribing to topic " + topicGetRejected);

                        // An empty payload on the get topic asks AWS IoT for the current shadow,
                        // which comes back on get/accepted or get/rejected.
                        OneLinkDataManager.getInstance().iotDataManager.publishData("".getBytes(Charset.forName("UTF-8")), topicGetShadow, AWSIotMqttQos.QOS0);

                        final String topicUpdate = "$aws/things/" + thingName() + "/shadow/update";

                        OnboardingManager.getInstance().aws("Subscribing to topic: " + topicUpdate);
                        OneLinkDataManager.getInstance().iotDataManager.subscribeToTopic(topicUpdate, AWSIotMqttQos.QOS0,
                                new AWSIotMqttNewMessageCallback() {
                                    @Override
                                    public void onMessageArrived(final String topic, final byte[] data) {
                                        try {
                                            final String dataAsString = new String(data, "UTF-8");
                                            OnboardingManager.getInstance().aws("Message on topic: " + topicUpdate + ": " + dataAsString);
                                            JSONObject response = new JSONObject(dataAsString);
                                            updateAccessoryData(response);
                                            connectedToShadow = AWSConstants.AWSConnectionState.connected;
                                        } catch (UnsupportedEncodingException e) {
                                            OnboardingManager.getInstance().generalError("listenForShadowUpdates-onMessageArrived topicUpdate: UnsupportedEncodingException "  + e.getLocalizedMessage());
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            OnboardingManager.getInstance().generalError("listenForShadowUpdates-onMessageArrived topicUpdate: JSONException "  + e.getLocalizedMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        OnboardingManager.getInstance().aws("Success subscribing to topic " + topicUpdate);

                        getAWSEventLog();

                    } catch (Exception e) {
                        // Any failure resets the shadow state, waits three seconds and calls this
                        // method again, which starts a new thread only if its guards still pass.
                        OnboardingManager.getInstance().awsError("Exception in listenForShadowUpdates. " + e.getLocalizedMessage());
                        e.printStackTrace();

                        forceReconnect();

                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ie) {
                            OnboardingManager.getInstance().generalError("Can't sleep after exception in listenForShadowUpdates. " + ie.getLocalizedMessage());
                            ie.printStackTrace();
                        }

                        listenForShadowUpdates(); // recursive call
                    }
                }
            });
            task.start();
        }
    }

    void thingShadowTimeoutCallback(String theThingName, JSONObject json, String jsonString) {
        OnboardingManager.getInstance().awsError("thingShadowTimeoutCallback" + theThingName + " - " + json);
        Log.d(LOG_TAG, "thingShadowTimeoutCallback" + theThingName + " - " + json);
    }

    void thingShadowDeltaCallback(String theThingName, JSONObject json, String jsonString) {
        // The delta message goes through updateAccessoryData, then the full shadow is requested
        // again.
        OnboardingManager.getInstance().aws( "thingShadowDeltaCallback" + theThingName + " - " + json);
        updateAccessoryData(json);
        Log.d(LOG_TAG, "thingShadowDeltaCallback" + theThingName + " - " + json);
        sendShadowGet();
    }

    void thingShadowAcceptedCallback(String theThingName, JSONObject json, String jsonString) {
        OnboardingManager.getInstance().aws("thingShadowAcceptedCallback" + theThingName + " - " + json);
        Log.d(LOG_TAG, "thingShadowAcceptedCallback" + theThingName + " - " + json);

        // After an accepted update, queued desired changes are resent, the desired Alexa state is
        // checked and a fresh shadow is requested.
        if (pendingUpdates()) {
            updateDeviceShadow(pendingJSON);
        }

        checkDesiredStates();

        sendShadowGet();
    }

    void thingShadowRejectedCallback(String theThingName, JSONObject json, String jsonString) {
        OnboardingManager.getInstance().awsError("thingShadowRejectedCallback Operation Rejected: " + theThingName + " - " + json);
        Log.d(LOG_TAG, "Operation Rejected: " + theThingName + " - " + json);
    }

    void checkDesiredStates()
    {
        // Compares the requested Alexa setting with the shadow value; on mismatch a
        // PrivacyMuteOperation is fired with the requested value, and its completion logs and
        // clears the desired state.
        boolean valid = desiredAlexaEnabled.verifyState(isAlexaEnabled());
        if (!valid) {
            new PrivacyMuteOperation(this, (Boolean) desiredAlexaEnabled.getValue(), null).fireOperation(err -> {
                Log.w(LOG_TAG, "privacy mute error", err);
                desiredAlexaEnabled.clear();
            });
        }
    }


    public void sendShadowGet() {
        // Publishes an empty get request; any exception is swallowed and nothing is reported.
        try {
            final String topicGetShadow = "$aws/things/" + thingName() + "/shadow/get";
            OneLinkDataManager.getInstance().iotDataManager.publishData("".getBytes(Charset.forName("UTF-8")), topicGetShadow, AWSIotMqttQos.QOS0);
        } catch (Exception e) {

        }
    }

    public void unsubscribeFromAllMqttTopics() {
        // Unsubscribes the topics used by setupEventCallbackForShadowUpdates and
        // listenForShadowUpdates plus the get topic; connectedToShadow is not changed.
        try {
            final String topicGetShadow = "$aws/things/" + thingName() + "/shadow/get";
            final String topicGetAccepted = "$aws/things/" + thingName() + "/shadow/get/accepted";
            final String topicGetRejected = "$aws/things/" + thingName() + "/shadow/get/rejected";
            final String topicUpdateAccepted = "$aws/things/" + thingName() + "/shadow/update/accepted";
            final String topicUpdateRejected = "$aws/things/" + thingName() + "/shadow/update/rejected";
            final String topicUpdateDelta = "$aws/things/" + thingName() + "/shadow/update/delta";
            final String topicUpdateTimeout = "$aws/things/" + thingName() + "/shadow/update/timeout";
            final String topicUpdate = "$aws/things/" + thingName() + "/shadow/update";

            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicGetShadow);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicGetAccepted);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicGetRejected);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicUpdateAccepted);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicUpdateRejected);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicUpdateDelta);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicUpdateTimeout);
            OneLinkDataManager.getInstance().iotDataManager.unsubscribeTopic(topicUpdate);

            OnboardingManager.getInstance().aws("UNSUBSCRIBED from MQTT topics for device sn: " + thingName());


        } catch (Exception e) {
            OnboardingManager.getInstance().awsError("Exception unsubscribing from MQTT topics for device sn: " + thingName());
            e.printStackTrace();
        }
    }

    /**
     * True when at least one queued notification has the given type.
     */
    public boolean hasNotification(OneLinkNotificationType notificationType) {
        for (OneLinkNotification notification : notificationsQueue) {
            if (notification.notificationType == notificationType) {
                return true;
            }
        }
        return false;
    }

    public void updateDelegate() {
        for (OneLinkDataModel.OneLinkHomeAccessoryDelegate delegate : mAccessoryDelegate) {
            delegate.accessoryChanged(this);
        }
    }

    /**
     * Only state.reported is read; each key is stored in accessoryData as a string, overwriting
     * older values, so {"state":{"reported":{"vol":5}}} stores "vol" as "5". After a reported
     * block the view model, accessory delegates and manager delegate are updated; messages without
     * one change nothing.
     */
    void updateAccessoryData(JSONObject json) {
        Log.w(LOG_TAG, "updateAccessoryData json: " + json);
        Log.w(LOG_TAG, "updateAccessoryData  accessoryData: " + accessoryData);
        if (json != null) {
            try {
                if (json.has("state")) {
                    JSONObject state = (JSONObject) json.get("state");
                    if (state != null && state.has("reported")) {
                        JSONObject reported = (JSONObject) state.get("reported");
                        Iterator<String> keys = reported.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = String.valueOf(reported.get(key));
                            OneLinkDeviceAttribute.fromString(key);
                            accessoryData.put(key, value);
                        }
                        updateViewModel();
                        for (OneLinkDataModel.OneLinkHomeAccessoryDelegate delegate : mAccessoryDelegate) {
                            delegate.accessoryChanged(this);
                        }
                        if (OneLinkDataManager.getInstance().managerDelegate != null) {
                            OneLinkDataManager.getInstance().managerDelegate.dataManagerUpdate();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.w(LOG_TAG, "updateAccessoryData result accessoryData: " + accessoryData);
    }

    public void updateDeviceShadow(JSONObject json) {
        updateDeviceShadow(json, null);
    }

    /**
     * While the shared AWS connection is down, the change is merged into pendingJSON, a connection
     * is started if none is in progress, and the handler gets an error;
     * thingShadowAcceptedCallback resends later. When connected, the change is merged too and the
     * whole pendingJSON is published as {"state":{"desired":...}} to the update topic on a new
     * thread.
     */
    private void updateDeviceShadow(JSONObject json, final CommonCallback completionHandler) {
        OnboardingManager.getInstance().genericMessage("updateDeviceShadow for " + getSerialNumber() + ": " + json.toString());
        Log.w(LOG_TAG, "json " + json);
        Log.w(LOG_TAG, "pendingJSON " + pendingJSON);

        if (OneLinkDataManager.getInstance().connectedToAWS() != AWSConstants.AWSConnectionState.connected) {
            if (OneLinkDataManager.getInstance().connectedToAWS() == AWSConstants.AWSConnectionState.notConnected) {
                OneLinkDataManager.getInstance().connectToAWS();
            }
            // keep the update until the connection is back
            setPendingUpdates(true);
            try {
                deepMerge(json, pendingJSON);
            } catch (JSONException e) {
                OnboardingManager.getInstance().generalError("JSONException in updateDeviceShadow");
                e.printStackTrace();
            }
            if (completionHandler != null) {
                completionHandler.completionHandler(null, new Exception("AWS IoT notConnected"));
            }
            return;
        }

        try {
            deepMerge(json, pendingJSON);
        } catch (JSONException e) {
            OnboardingManager.getInstance().generalError("JSONException in updateDeviceShadow deepMerge");
            e.printStackTrace();
        }

        try {
            JSONObject shadow = new JSONObject();
            JSONObject state = new JSONObject();
            state.put("desired", pendingJSON);
            shadow.put("state", state);
            final String jsonString = shadow.toString();
            if (jsonString != null) {
                Log.d(LOG_TAG, "updateDeviceShadow: " + jsonString);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateThingShadowRequest updateThingShadowRequest = new UpdateThingShadowRequest();
                        updateThingShadowRequest.setThingName(thingName());
                        if ("".equals(thingName())) {
                            OnboardingManager.getInstance().genericMessage("updateDeviceShadow will fail because serial number is empty.");
                        }
                        updateThingShadowRequest.setPayload(ByteBuffer.wrap(jsonString.getBytes(Charset.forName("UTF-8"))));
                        try {
                            OneLinkDataManager.getInstance().iotDataClient.setEndpoint(AWSConstants.IOT_ENDPOINT_SHORT_VERSION());
                            final String topicUpdate = "$aws/things/" + thingName() + "/shadow/update";
                            OneLinkDataManager.getInstance().iotDataManager.publishData(jsonString.getBytes(Charset.forName("UTF-8")), topicUpdate, AWSIotMqttQos.QOS0);
                            OnboardingManager.getInstance().genericMessage("update shadow: successful publishData call");
                            // Success clears the pending flag, which also empties pendingJSON; the
                            // failure branches set it again so the merged changes survive for the
                            // next attempt.
                            setPendingUpdates(false);
                            shadowOutBoundCount++;
                            if (completionHandler != null) {
                                completionHandler.completionHandler(null, null);
                            }
                        } catch (AmazonClientException e) {
                            e.printStackTrace();
                            OnboardingManager.getInstance().awsError("AmazonClientException calling updateDeviceShadow! " + e.getLocalizedMessage());
                            setPendingUpdates(true);
                            shadowOutBoundCount++;
                            if (completionHandler != null) {
                                completionHandler.completionHandler(null, e);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            OnboardingManager.getInstance().awsError("Exception calling updateDeviceShadow! " + e.getLocalizedMessage());
                            setPendingUpdates(true);
                            shadowOutBoundCount++;
                            if (completionHandler != null) {
                                completionHandler.completionHandler(null, e);
                            }
                        }
                    }
                }).start();
            } else if (completionHandler != null) {
                completionHandler.completionHandler(null, new Exception("UpdateDeviceShadow can't handle json"));
            }
        } catch (JSONException e) {
            OnboardingManager.getInstance().generalError("JSONException caught in updateDeviceShadow");
            e.printStackTrace();
            if (completionHandler != null) {
                completionHandler.completionHandler(null, e);
            }
        }
    }

    /**
     * Runs only for AWS-backed accessories, on its own thread: invokes the event-log Lambda with
     * {"device_id": thing name} using the signed-in user's credentials, parses the payload into
     * awsEventLog and notifies delegates. Function errors and exceptions are only logged, leaving
     * the previous log in place.
     */
    void getAWSEventLog() {
        OnboardingManager.getInstance().aws("getAWSEventLog");
        if (isAWSIoTEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                        InvokeRequest request = new InvokeRequest();
                        JSONObject payload = new JSONObject();
                        payload.put("device_id", thingName());
                        request.setPayload(ByteBuffer.wrap(payload.toString().getBytes(Charset.forName("UTF-8"))));
                        request.setFunctionName(AWSConstants.eventLog());
                        request.setLogType(LogType.Tail);
                        try {
                            InvokeResult result = lambdaInvoker.invoke(request);
                            if (result.getFunctionError() != null) {
                                OnboardingManager.getInstance().genericMessage("Error: failed Lambda to getAWSEventLog for " + thingName() + ": " + result.getFunctionError());
                            } else if (result.getPayload() != null) {
                                String response = new String(result.getPayload().array(), Charset.forName("UTF-8"));
                                OnboardingManager.getInstance().genericMessage("getAWSEventLog Lambda response for " + thingName() + ": " + response);
                                awsEventLog = AccessoryLogViewModel.events(new JSONObject(response));
                                updateDelegate();
                            }
                        } catch (Exception e) {
                            OnboardingManager.getInstance().genericMessage("Error: exception calling Lambda getAWSEventLog for " + thingName());
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        OnboardingManager.getInstance().genericMessage("Error: JSON exception calling Lambda getAWSEventLog for " + thingName());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public boolean supportsPMesh() {
        return mAccessoryType.isPrimeFamily();
    }

    // a local request is only attempted with a known IP, and after a recent local failure only once the retry timeout has passed
    private boolean attemptLocalConnection() {
        boolean attempt = true;
        if (!currentIPAddress().isEmpty()) {
            if (!mDeviceLocallyReachable) {
                Date now = new Date();
                // With a failure recorded 4 seconds ago the request is skipped; at 12 seconds,
                // past the 10-second timeout, it is attempted. With no recorded failure but the
                // device marked unreachable, it is skipped.
                if (mLastLocalReachablityFailure == null || now.getTime() - mLastLocalReachablityFailure.getTime() <= LOCAL_RECHABILITY_RETRY_TIMEOUT) {
                    attempt = false;
                }
            }
        } else {
            attempt = false;
        }
        return attempt;
    }

    /**
     * True only when an update time exists and is more than 30 seconds old; with no time recorded
     * it is false.
     */
    private boolean shouldUpdateAlexLoggedInStatus() {
        Date now = new Date();
        return mLastAlexaLoggedInUpdate != null && now.getTime() - mLastAlexaLoggedInUpdate.getTime() > LOCAL_UPDATE_TIMEOUT;
    }

    /**
     * Unsupported types answer false at once. A cached value is returned when it exists and is at
     * most 30 seconds old or has no timestamp. Otherwise, when attemptLocalConnection allows, the
     * device is asked over its local address. A response marks it locally reachable and caches the
     * alexaLogin boolean with the time, a value of another type caches false without a time, and
     * no response records the failure time.
     */
    public void getAlexaLoggedIn(BooleanStateCallback completionHandler) {
        if (mAccessoryType.isAlexaSupported()) {
            if (mAlexaLoggedIn != null && !shouldUpdateAlexLoggedInStatus()) {
                completionHandler.callback(mAlexaLoggedIn);
            } else if (attemptLocalConnection()) {
                OneLinkNetworkServices.OnelinkAPIMapping command = OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand;
                command.setString(OneLinkNetworkServices.OnelinkSecureAPIKeys.isAlexaLogin.toString());
                OneLinkNetworkServices.fireRequest(null, currentIPAddress(), command, loadStringValue(KeychainStringSuffixMapping.cloudKey), Integer.valueOf(5), (response, error) -> {
                    if (response != null) {
                        mDeviceLocallyReachable = true;
                        Object alexaLoggedIn = response.get("alexaLogin");
                        try {
                            mAlexaLoggedIn = ((Boolean) alexaLoggedIn).booleanValue();
                            mLastAlexaLoggedInUpdate = new Date();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "isAlexaLogin returned wrong value type.");
                            mAlexaLoggedIn = false;
                        }
                        completionHandler.callback(mAlexaLoggedIn);
                    } else {
                        mDeviceLocallyReachable = false;
                        mLastLocalReachablityFailure = new Date();
                    }
                });
            }
        } else {
            completionHandler.callback(false);
        }
    }

    /**
     * Only Alexa-capable types read the shadow, and the value comes from the AWS map because
     * getBooleanShadowState forces it.
     */
    public boolean isAlexaEnabled() {
        return mAccessoryType.isAlexaSupported() ? getBooleanShadowState(OneLinkCharacteristicMapping.alexaEnabled) : false;
    }

    /**
     * A missing value throws in toString and is caught as false; "true" in any case gives true,
     * anything else false.
     */
    private boolean getBooleanShadowState(OneLinkCharacteristicMapping characteristic) {
        Object value = getCharacteristicValue(characteristic, true);
        Log.d(LOG_TAG, "Shadow Characteristic " + characteristic + " shadowValueObj: " + value);
        boolean booleanValue;
        try {
            booleanValue = Boolean.valueOf(value.toString());
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception calling getAlexaEnabledStateFromShadow...");
            Log.d(LOG_TAG, e.toString());
            booleanValue = false;
        }
        return booleanValue;
    }

    // merges source into target, recursing into nested objects; source values win
    public static JSONObject deepMerge(JSONObject source, JSONObject target) throws JSONException {
        // Example: merging source {"a":1,"b":{"c":2}} into target {"b":{"d":3}} gives
        // {"b":{"d":3,"c":2},"a":1}. If the target holds a non-object under a key where the source
        // has an object, getJSONObject throws JSONException. The target is changed in place and
        // also returned.
        if (source.names() != null) {
            for (String key : toStringArrayList(source.names())) {
                Object value = source.get(key);
                if (!target.has(key)) {
                    target.put(key, value);
                    continue;
                }
                if (value instanceof JSONObject) {
                    JSONObject valueJson = (JSONObject) value;
                    deepMerge(valueJson, target.getJSONObject(key));
                    continue;
                }
                target.put(key, value);
            }
        }
        return target;
    }

    /**
     * Reads each entry as a string; entries that fail are printed and skipped, so the list can be
     * shorter than the array.
     */
    public static ArrayList<String> toStringArrayList(JSONArray jsonArray) {
        ArrayList<String> stringArray = new ArrayList<>();
        for (int arrayIndex = 0; arrayIndex < jsonArray.length(); arrayIndex++) {
            try {
                stringArray.add(jsonArray.getString(arrayIndex));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringArray;
    }

    public OneLinkAccessoryDataModel () {
        // Gives the constructing thread a Looper if it lacks one; calling Looper.prepare on a
        // thread that already has one would throw, hence the check.
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    public OneLinkAccessoryDataModel (final DBAccessory accessory) {
        // mName, the identifier and reachability must be set before setupDataModel, because type
        // detection and keychain lookups use them. Afterwards the view model is refreshed, the
        // reachability notification raised or cleared and the event log fetched.
        this();
        dataStorageRef = accessory;
        mName = dataStorageRef.name;
        updateRoomName();

        mIdentifier = dataStorageRef.uniqueIdentifier;
        mIsReachable = dataStorageRef.isReachable;

        setupDataModel();
        updateViewModel();
        handleReachabilityNotification();
        getAWSEventLog();
    }

    @Override
    protected void finalize() throws Throwable {
        // Turns off characteristic notifications when the object is collected; super.finalize runs
        // even if that throws.
        try {
            disableNotifications();
        } finally {
            super.finalize();
        }
    }

    boolean isLocalStorageEnabled()
    {
        // Local characteristics are used when the accessory is reachable or not AWS-backed.
        return mIsReachable || !dataTypes.contains (OneLinkDataModel.OneLinkDataType.aws);
    }

    public boolean isAWSIoTEnabled()
    {
        return (dataTypes.contains (OneLinkDataModel.OneLinkDataType.aws));
    }

    /**
     * Sets mAccessoryType from the model. The prime family gets a CloverViewModel and only prime
     * starts AWS IoT; others get the generic view model. Cloud sync and a view model refresh
     * follow for every type.
     */
    void setupDataModel()
    {
        mAccessoryType = getAccessoryType();

        switch (mAccessoryType)
        {
            case prime:
            case primeJrBattery:
            case primeJrHardwire:
                viewModel = new CloverViewModel(Application.getInstance().getApplicationContext(), this);
                if (mAccessoryType == OneLinkAccessoryType.prime){
                    setupAWSIoT();
                }
                break;

            default:
                viewModel = new OneLinkAccessoryViewModel(Application.getInstance().getApplicationContext(), this);
                break;
        }
        syncWithCloud();
        updateViewModel();
    }

    // MARK: - setup network on accessory
    public interface OneLinkAccessoryDataCallback {
        /**
         * val carries the result and error is null on success.
         */
        void callback(Object val, Error error);
    }

    /**
     * Sends Wi-Fi credentials to the accessory at IPAddress:port under a "wifi" object: ssid,
     * channel, security fields and the password as upper-case hex from OneLinkString.convertToHex.
     * The callback gets the response data on success or the error.
     */
    public static void setupNetworkOnAccessory(WiFiNetwork network, String securityKey, String IPAddress, Integer port, String encryptionKey, OneLinkAccessoryDataCallback callback) {

        final OneLinkNetworkServices.OnelinkAPIMapping type = OneLinkNetworkServices.OnelinkAPIMapping.passCredentialsToDevice;

        JSONObject encapsulated = new JSONObject();
        try {
            encapsulated.put("ssid", network.getSSID());
            encapsulated.put("pwd", OneLinkString.convertToHex(securityKey).toUpperCase());
            encapsulated.put("ch", network.getChannel());
            encapsulated.put("auth", network.getSecurity());
            encapsulated.put("encry", network.getEncry());
            encapsulated.put("chext", network.getExtch());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject params = new JSONObject();
        try {
            params.put("wifi", encapsulated);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OneLinkNetworkServices.fireRequest(params, IPAddress +":"+port, type, encryptionKey, (data, error) -> {
            if(error != null) {
                OnboardingManager.getInstance().genericMessage("SetupNetworkOnAccessory ERROR: " + error.getLocalizedMessage());
                callback.callback(null, error);
            }
            else {
                Log.w(LOG_TAG, "data = " + data);
                OnboardingManager.getInstance().genericMessage("SetupNetworkOnAccessory success: " );
                callback.callback(data, null);
            }
        });
    }

    /**
     * First step of the token exchange: asks the accessory for accessToken over its local address.
     * A non-empty token goes on to confirmAccessTokenReceipt; an empty or missing one fails with
     * an error. The command name is set on the enum constant itself just before the request.
     */
    public static void retrieveAccessToken(final String IPAddress, final String encryptionKey, final OneLinkAccessoryDataCallback callback) {
        Log.w(LOG_TAG,"RetrieveAccessToken: start");
        OnboardingManager.getInstance().genericMessage("RetrieveAccessToken: start");
        final OneLinkNetworkServices.OnelinkAPIMapping type = OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand;
        type.setString("accessToken");

        OneLinkNetworkServices.fireRequest(null, IPAddress, type, encryptionKey, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler(final Map<String, Object> response, Error error) {

                if (response != null && error == null) {
                    Log.w(LOG_TAG, "** retrieveAccessToken: Got Response from access token / cloudKey call to Prime");
                    OnboardingManager.getInstance().genericMessage("RetrieveAccessToken: response received");

                    String accessToken = (String) response.get("accessToken");

                    if (accessToken != null && !accessToken.isEmpty()) {
                        confirmAccessTokenReceipt(IPAddress, encryptionKey, accessToken , callback);
                    } else {
                        Log.w(LOG_TAG, "** retrieveAccessToken: Failed to get access token");
                        OnboardingManager.getInstance().genericMessage("RetrieveAccessToken: Failed to get access token");
                        callback.callback(null, new Error("Failed to get access token"));
                    }
                } else {
                    Log.w(LOG_TAG, "** RetrieveAccessToken ERROR when requesting accessToken and cloudKey from Prime: " + error.getLocalizedMessage());
                    OnboardingManager.getInstance().generalError("RetrieveAccessToken ERROR request accessToken: " + error.getLocalizedMessage());
                    callback.callback(null, error);
                }
            }
        });
    }

    /**
     * Needs the Wi-Fi network selected in the onboarding controller; without one the callback
     * fails at once. Utils.verifyWifiBeforeAction runs first, and only its action posts the token
     * back. Success returns a map with accessToken and cryptoKey, the latter being the
     * encryptionKey used for the exchange.
     */
    public static void confirmAccessTokenReceipt(String IPAddress, final String encryptionKey, final String accessToken, final OneLinkAccessoryDataCallback callback){
        JSONObject params = new JSONObject();
        try {
            params.put("accessToken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final OneLinkNetworkServices.OnelinkAPIMapping type = OneLinkNetworkServices.OnelinkAPIMapping.postSecurePrimeAPICommand;

        final WiFiNetwork selectedNetwork = AccessoryOnboardingController.getInstance().getSelectedNetwork();

        if(selectedNetwork == null){
            callback.callback(null, new Error("selectedNetwork is null. Stopping onboarding."));
            return;
        }

        Utils.verifyWifiBeforeAction(AppManager.getInstance().getApplicationContext(), selectedNetwork.getUnHexEncodedSSID(), selectedNetwork.getPassword(), selectedNetwork.getSecurity(), () -> OneLinkNetworkServices.fireRequest(params, IPAddress, type, encryptionKey, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler(Map<String, Object> data, Error error) {
                if (error != null) {
                    Log.w(LOG_TAG,"** confirmAccessTokenReceipt: FAILED to confirm to Prime that we got accessToken");
                    OnboardingManager.getInstance().genericMessage("confirmAccessTokenReceipt: FAILED to confirmed to Prime that we got accessToken: " + error.getLocalizedMessage());
                    callback.callback(null, error);
                } else {
                    Log.w(LOG_TAG,"** confirmAccessTokenReceipt: Successfully confirmed to Prime that we got accessToken. " + data);
                    OnboardingManager.getInstance().genericMessage("confirmAccessTokenReceipt: Successfully confirmed to Prime that we got accessToken. " + data);
                    Map map = new HashMap();
                    map.put("accessToken", accessToken);
                    map.put("cryptoKey", encryptionKey);
                    callback.callback(map, error);
                }
            }

        }));
    }


    /**
     * Asks for cloudTokenStatus and passes the raw response, or the error, to the callback
     * unchanged.
     */
    public static void askPrimeIfReadyToServeAccessToken(final String IPAddress, final String encryptionKey, final OneLinkAccessoryDataCallback callback) {
        Log.w(LOG_TAG,"askPrimeIfReadyToServeAccessToken: start");
        OnboardingManager.getInstance().genericMessage("askPrimeIfReadyToServeAccessToken: start");
        final OneLinkNetworkServices.OnelinkAPIMapping type = OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand;
        type.setString("cloudTokenStatus");

        OneLinkNetworkServices.fireRequest(null, IPAddress, type, encryptionKey, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler(final Map<String, Object> response, Error error) {

                if (response != null && error == null) {
                    Log.w(LOG_TAG, "** askPrimeIfReadyToServeAccessToken: Got Response from call to Prime");
                    OnboardingManager.getInstance().genericMessage("askPrimeIfReadyToServeAccessToken response: "+response);
                    callback.callback(response, error);
                } else {
                    Log.w(LOG_TAG, "** askPrimeIfReadyToServeAccessToken ERROR when requesting cloudTokenStatus from Prime: " + error.getLocalizedMessage());
                    OnboardingManager.getInstance().genericMessage("askPrimeIfReadyToServeAccessToken ERROR request accessToken: " + error.getLocalizedMessage());
                    callback.callback(null, error);
                }
            }
        });
    }

    /**
     * Asks the accessory for its serial number; a non-empty serialNumber field is passed on, an
     * empty or missing one becomes a parsing error.
     */
    public static void retrieveSerialNumber(String IPAddress, final String encryptionKey, final OneLinkAccessoryDataCallback callback) {
        Log.w(LOG_TAG,"retrieveSerialNumber: start");
        OnboardingManager.getInstance().genericMessage("RetrieveSerialNumber: start");
        OneLinkNetworkServices.OnelinkAPIMapping type = OneLinkNetworkServices.OnelinkAPIMapping.getSecurePrimeAPICommand;
        type.setString("serial");

        OneLinkNetworkServices.fireRequest(null, IPAddress, type, encryptionKey, new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {

            @Override
            public void completionHandler(Map<String, Object> response, Error error)
            {
                if(response != null && error == null){
                    Log.w(LOG_TAG, "** retrieveSerialNumber: Got Response from Prime");
                    String sn = (String) response.get("serialNumber");
                    if (sn!= null && !sn.isEmpty()) {
                        Log.w(LOG_TAG,"RetrieveSerialNumber SUCCESS: SN: " + sn);
                        OnboardingManager.getInstance().genericMessage("RetrieveSerialNumber SUCCESS: SN: " + sn);
                        callback.callback(sn,null);
                    } else {
                        Log.w(LOG_TAG, "** retrieveSerialNumber: failed getting serialNumber from response: " + response);
                        OnboardingManager.getInstance().genericMessage("** RetrieveSerialNumber: Failed getting serialNumber from response: " + response);
                        callback.callback(null, new Error("Failed parsing serialNumber"));
                    }
                } else {
                    Log.w(LOG_TAG, "** retrieveSerialNumber: ERROR when requesting from Prime: " + error.getLocalizedMessage());
                    OnboardingManager.getInstance().genericMessage("RetrieveSerialNumber: ERROR: " + error.getLocalizedMessage());
                    callback.callback (null, error);
                }
            }
        });
    }

    /**
     * Only for AWS-backed accessories with no thing name: tries the stored thing name, then the
     * stored serial number. setThingName with a non-empty value then saves it and starts shadow
     * listening.
     */
    private void updateThingName() {

        if (isAWSIoTEnabled() && thingName().isEmpty())
        {
            String bestGuessSerialNumber = loadStringValue(KeychainStringSuffixMapping.thingName);
            if (bestGuessSerialNumber != null) {
                setThingName(bestGuessSerialNumber);
            }
            else
            {
                bestGuessSerialNumber = loadStringValue(KeychainStringSuffixMapping.serialNumber);
                if (bestGuessSerialNumber != null) {
                    setThingName(bestGuessSerialNumber);
                }
            }
        }
    }

    public String getSerialNumber() {
        String serialNumber = loadStringValue(KeychainStringSuffixMapping.serialNumber);
        return serialNumber;
    }

    public String currentIPAddress() {
        return currentIPAddress(true);
    }
    public String currentIPAddress(boolean https) {

        String currentIP = loadStringValue (KeychainStringSuffixMapping.ip);

        if (currentIP != null) {
            currentIP = (!currentIP.startsWith ("http")) ? currentIP : currentIP.replaceFirst ("http://", ""); // clear out the protocol
        }
        if (currentIP != null) {
            currentIP = String.format ("http://%s", currentIP);
            currentIP += (https) ? ":8888" : "";
        }
        if (currentIP == null)
        {
            currentIP = "";
        }
        Log.d (LOG_TAG, "Using IP for Prime device: " + currentIP);
        return currentIP;
    }

    /**
     * Set by setupDataModel; thingName, setViewModel, supportsPMesh and the Alexa checks read it
     * rather than recomputing the type.
     */
    public OneLinkAccessoryType mAccessoryType = OneLinkAccessoryType.unknown;

    /**
     * Local characteristic objects searched by the get, set and notification methods.
     */
    public List <OneLinkCharacteristicDataModel> mCharacteristics = new LinkedList <OneLinkCharacteristicDataModel>();
    public String mName;
    /**
     * Prefix of every keychain key this accessory reads or writes.
     */
    public String mIdentifier;
    public List <OneLinkDataModel.OneLinkHomeAccessoryDelegate> mAccessoryDelegate = new ArrayList <OneLinkDataModel.OneLinkHomeAccessoryDelegate> ();

    public int volume = 0;
    public boolean mIsReachable = false;
    /**
     * Starts true so the first local request is attempted; attemptLocalConnection and
     * getAlexaLoggedIn update and read it.
     */
    private Boolean mDeviceLocallyReachable = true;
    /**
     * Cached login flag; null means the device has not been asked yet.
     */
    private Boolean mAlexaLoggedIn;
    private Date mLastAlexaLoggedInUpdate;
    private Date mLastLocalReachablityFailure;

    /**
     * Alexa setting the app has requested but the shadow has not yet confirmed; checked in
     * checkDesiredStates.
     */
    public DesiredState desiredAlexaEnabled = new DesiredState();

    private Date _musicPlayerStatusLastRequestTime = new Date();
    /**
     * Empty means no thing yet; setThingName reacts to the first non-empty value.
     */
    private String mThingName = "";
    private OneLinkAccessoryStubModel mStubModel = new OneLinkAccessoryStubModel();

    public List <TableItemModel.TableItemType> settingsIssues = new LinkedList<> ();
    /**
     * Notifications for this accessory, managed by removeNotificationFor, hasNotification and
     * markNotificationAsViewed.
     */
    public List <OneLinkNotification> notificationsQueue = new LinkedList <> ();
    public List <AccessoryLogViewModel> awsEventLog = new ArrayList <> ();

    /**
     * Flat map of shadow reported values as strings keyed by shadow key, plus local values cached
     * by getCharacteristicValue under mapping names.
     */
    public JSONObject accessoryData = new JSONObject();

    public String productID = "1039102";

    /**
     * Database record this model was built from; room assignment and type detection read through
     * it.
     */
    public DBAccessory dataStorageRef;

}
