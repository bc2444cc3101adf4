/*
 * Keeps one shared record of an onboarding run and sends diagnostic text to a named SLF4J logger.
 * Callers report each step through the event methods. Those that carry a key result also store it
 * in a field, and most of them hand a line to genericMessage, which timestamps it, blanks
 * 30-hex-character runs and logs it. startNewOnboarding clears the stored fields before a run, and
 * storedValuesToString summarizes them. dumpLatestOnboardingAttempt gathers the attempt list plus
 * database, preference and failure-list state into one report, shown in a dialog with a copy
 * button.
 */
package com.veltarix.onelink.Managers;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.OneLinkRoomDataModel;
import com.veltarix.onelink.core.services.AWSConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnboardingManager {
    /**
     * Looked up by the name "sizeAndTimeBased" rather than by class, so output goes wherever that
     * named logger is configured.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("sizeAndTimeBased");
    private static final String LOG_TAG = OnboardingManager.class.getSimpleName();

    /**
     * Created lazily by getInstance, and the constructor throws once it is set, so callers share
     * this one object and its fields.
     */
    private static OnboardingManager instance = null;

    /**
     * Starts true and is cleared by the first genericMessage call. resetStoredValues leaves it
     * alone, so the launch marker is logged once for the instance.
     */
    boolean newProcess = true;
    String wifiNetwork = "";
    String primeSsidName = "";
    boolean mDnsSeenOnWiFi = false;
    String primeNameFrommDNS = "";
    String primeIP = "";
    String encryptionKey = "";
    String accessToken = "";
    boolean appConfirmedAccessToken = false;
    boolean primeConfirmedUploadOfAccessToken = false;
    String serialNumber = "";
    boolean attachedCert = false;
    String addDeviceParams = "";
    String missingAddDeviceParams = "";
    String addDeviceResponse = "";
    boolean addDeviceSucceeded = false;
    String pushToken = "";
    boolean addSubSucceeded = false;

    /**
     * Read by dumpLatestOnboardingAttempt; startNewOnboarding replaces it with an empty list.
     */
    private ArrayList<String> latestOnboardingAttempt;

    /**
     * Throws if instance is already set, so code in this package must go through getInstance.
     */
    OnboardingManager() {
        if(instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
        latestOnboardingAttempt = new ArrayList<>();
    }

    public static OnboardingManager getInstance() {
        if (instance == null) {
            instance = new OnboardingManager();
        }
        return instance;
    }

    /**
     * Returns each per-run field to its empty or false default. newProcess and the attempt list
     * are not touched here.
     */
    private void resetStoredValues(){
        wifiNetwork = "";
        primeSsidName = "";
        mDnsSeenOnWiFi = false;
        primeNameFrommDNS = "";
        primeIP = "";
        encryptionKey = "";
        accessToken = "";
        appConfirmedAccessToken = false;
        primeConfirmedUploadOfAccessToken = false;
        serialNumber = "";
        attachedCert = false;
        addDeviceParams = "";
        missingAddDeviceParams = "";
        addDeviceResponse = "";
        addDeviceSucceeded = false;
        pushToken = "";
        addSubSucceeded = false;
    }

    /**
     * Builds a brace-wrapped summary with one field per line. The key and both tokens pass through
     * safeValue, so accessToken "abc123" shows as "a...3". UserManager's currentUser must be
     * non-null, since its email is read directly.
     */
    public String storedValuesToString() {
        String str = "{" +
            "wifiNetwork = \"" + wifiNetwork + "\"," + "\n" +
            "primeSsidName = \"" + primeSsidName + "\"," + "\n" +
            "mDnsSeenOnWiFi = "  + (mDnsSeenOnWiFi ? "true" : "false") + "," + "\n" +
            "primeNameFrommDNS = \"" + primeNameFrommDNS + "\"," +  "\n" +
            "primeIP = \"" + primeIP + "\"," +  "\n" +
            "encryptionKey = \"" + safeValue(encryptionKey) + "\"," + "\n" +
            "accessToken = \"" + safeValue(accessToken) + "\"," + "\n" +
            "primeConfirmedUploadOfAccessToken = " + (primeConfirmedUploadOfAccessToken ? "true" : "false") + "," + "\n" +
            "serialNumber = \"" + serialNumber + "\"," + "\n" +
            "missingAddDeviceParams = \"" + missingAddDeviceParams + "\"," + "\n" +
            "addDeviceSucceeded = " + (addDeviceSucceeded ? "true" : "false") + "," +  "\n" +
            "pushToken = \"" + safeValue(pushToken) + "\"," + "\n" +
            "addSubSucceeded = "  + (addSubSucceeded ? "true" : "false")+ "," +  "\n" +
            "environment = \"" + AWSConstants.getAwsEnvironment().getName() + "\"," +  "\n" +
            "email = \"" + UserManager.getInstance().currentUser.email + "\"" +
            "}";
        return str;
    }

    /**
     * Trims, then keeps only the first and last characters: "  secretKey " becomes "s...y", and a
     * one-character "x" gives "x...x". Null, empty or blank input returns "", so substring never
     * sees an empty string.
     */
    private String safeValue(String originalString) {
        if(originalString == null || originalString.trim().isEmpty()) {
            return "";
        }
        originalString = originalString.trim();
        String str = originalString.substring(0, 1);
        str += "...";
        str += originalString.substring(originalString.length() - 1, originalString.length());
        return str;
    }

    private String safeString(String originalString) {
        // Replace 30 character hex strings with ".............................."
        String pattern = "[0-9a-fA-F]{30}";
        String replacement = "..............................";
        // replaceAll scans left to right, so a 64-character hex run becomes two dot groups
        // followed by its last 4 characters, while runs shorter than 30 are kept as they are.
        String result = originalString.replaceAll(pattern, replacement);
        return result;
    }

    /**
     * Swaps in an empty attempt list and clears the stored values. Call it before the step methods
     * so their stored fields belong to this run.
     */
    public void startNewOnboarding(String message) {
        latestOnboardingAttempt = new ArrayList<>();
        resetStoredValues();
        String debug = "Starting onboard: " + message;
        debug += "\n" + getPhoneVersionAppVersionBuildUserInfo();
    }

    /**
     * Composes the environment block used in reports: app version name and code, AWS environment
     * name, user email and OS release. If the package lookup throws, the defaults give version
     * "0.0"; otherwise name "2.3" and code 41 give "2.3.41".
     */
    private String getPhoneVersionAppVersionBuildUserInfo() {
        Context context = AppManager.getInstance().getApplicationContext();
        String versionName = "0";
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
            versionCode = info.versionCode;
        } catch (Exception e) {
            // do Nothing
        }
        String androidVersion = versionName + "." + versionCode;
        String userInfo = UserManager.getInstance().currentUser.email;

        StringBuilder builder = new StringBuilder();
        builder.append("android : ").append(Build.VERSION.RELEASE);

        // Reads every public constant of Build.VERSION_CODES by reflection and appends the name of
        // each one equal to SDK_INT, for example "android : 13 : TIRAMISU : sdk=33". These are
        // static fields, so the object passed to getInt is ignored. A field that cannot be read
        // keeps -1 and so matches no real SDK level.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(" : ").append(fieldName).append(" : ");
                builder.append("sdk=").append(fieldValue);
            }
        }

        String android = "";
        String debug = "Android app version " + android + androidVersion + "\n" + AWSConstants.getAwsEnvironment().getName() + " environment" + "\n" + "User: " + userInfo + "\n" + "OS: " + builder.toString();
        return debug;
    }

    public void startedView(String nameOfView){
        String debug = "Starting view: " + nameOfView;
        genericMessage(debug);
    }

    public void setWiFiSSIDBeforeOnboard(String SSID) {
        String debug;
        debug = "SSID before Onboard (should not be \"Onelink Safe Sound ****\"): " + SSID;
        genericMessage(debug);
    }

    public void setPrimeSSID(String SSID) {
        String debug;
        debug = "SSID of Prime to connect to: " + SSID;
        genericMessage(debug);
    }

    public void setShutdownAwsIot(String SSID) {
        String debug;
        debug  = "Shutdown AWSIoT: " + SSID;
        genericMessage(debug);
    }

    public void setConnectingToPrimeAP(String SSID) {
        String debug = "Trying to connect to Prime as WiFi access point: \"" + SSID + "\"";
        genericMessage(debug);
    }

    public void setConnectedToPrimeAP(String SSID) {
        // Only the success report stores the SSID; setConnectingToPrimeAP just logs.
        primeSsidName = SSID;
        String debug = "Connected to Prime AP SUCCESS: " + SSID;
        genericMessage(debug);
    }

    public void setSearchFormDNS(String info) {
        String debug = "" + info;
        genericMessage(debug);
    }

    public void setGotmDNS(String mDNS) {
        String debug = "Got mDNS from Prime as AP: " + mDNS;
        genericMessage(debug);
    }

    public void setSendingHttpRequestToPrimeAP(String request) {
        String debug = "Sent HTTP Request to Prime AP: " + request;
        genericMessage(debug);
    }

    public void setResultOfHttpRequestToPrimeAP(String result) {
        String debug = "Result of HTTP Request to Prime AP: " + result;
        genericMessage(debug);
    }

    public void setWifiNetworkUserChose(String SSID) {
        wifiNetwork = SSID;
        String debug = "WiFi SSID user chose to onboard to: " + SSID;
        genericMessage(debug);
    }

    /**
     * Only the password's length is written, and only when the password is non-null; its text
     * never reaches the log.
     */
    public void setWifiPasswordUserEntered(String SSID, String password) {
        String debug = "WiFi password for Prime to use to get on wifi: SSID: " + SSID;
        if(password != null){
            debug += ", password length: " + password.length();
        }
        genericMessage(debug);
    }

    public void connectingPhoneBackToWiFI(String SSID) {
        String debug = "Connecting phone back to WiFi: " + SSID;
        genericMessage(debug);
    }

    public void successfullyConnectedPhoneBackToWiFI(String SSID) {
        String debug = "Connected phone back to WiFi: " + SSID;
        genericMessage(debug);
    }

    /**
     * Sets the flag shown by storedValuesToString; only resetStoredValues clears it again.
     */
    public void mDNSSeenOnWifi() {
        mDnsSeenOnWiFi = true;
        String debug = "mDNS broadcast from device WAS seen on the actual wifi network";
        genericMessage(debug);
    }

    public void primeNameFrommDNS(String primeName) {
        primeNameFrommDNS = primeName;
        String debug = "Prime name from mDNS broadcast: " + primeName;
        genericMessage(debug);
    }

    public void primeIPFrommDNS(String primeIP) {
        this.primeIP = primeIP;
        String debug = "Prime IP from mDNS broadcast: " + primeIP;
        genericMessage(debug);
    }

    public void primeEncryptionKeyFrommDNS(String cryptoKey) {
        // The key is stored for storedValuesToString, which masks it; the log line carries only
        // the fixed prefix.
        encryptionKey = cryptoKey;
        String debug = "Prime cryptoKey from mDNS broadcast: ";
        genericMessage(debug);
    }

    public void sawPrimeAccessPointWhichCouldMeanWiFiPasswordWasWrong(String primeSsidName) {
        String debug = "Saw Prime operating as WiFi access point (\"" + primeSsidName +  "\") after we told it WiFi network to connect to and password to use. Could mean user provided incorrect password.";
        genericMessage(debug);
    }

    public void askingPrimeIfReadyToServeAccessToken(String ip, String cryptoKey) {
        String debug = "Asking prime if ready to serve accessToken: ip = " + ip + ", cryptoKey = " + cryptoKey;
        genericMessage(debug);
    }

    public void failureAskingPrimeIfReadyToServeAccessToken(String ip, String cryptoKey) {
        String debug = "Failure asking prime if ready to serve accessToken: ip = " + ip + ", cryptoKey = " + cryptoKey;
        genericMessage(debug);
    }

    public void gettingAccessToken(String ip, String cryptoKey) {
        String debug = "Getting access token: ip = " + ip + ", cryptoKey = " + cryptoKey;
        genericMessage(debug);
    }

    public void failureGettingAccessToken(String ip, String cryptoKey) {
        String debug = "Failure getting access token: ip = " + ip + ", cryptoKey = " + cryptoKey;
        genericMessage(debug);
    }

    /**
     * The token is stored in full but logged through safeValue. ip and cryptoKey go into the line
     * as given, subject only to the hex blanking in genericMessage.
     */
    public void successfullyGotAccessToken(String ip, String cryptoKey, String token) {
        accessToken = token;
        String debug = "Successfully got access token: ip = " + ip + ", cryptoKey = " + cryptoKey + ", accessToken = " + safeValue(token);
        genericMessage(debug);
    }

    public void primeIsReadyToServeAccessToken(String ip, String cryptoKey) {
        // This flag is the one storedValuesToString reports for the token step.
        primeConfirmedUploadOfAccessToken = true;
        String debug = "Success asking prime if ready to serve accessToken: ip = " + ip + ", cryptoKey = " + cryptoKey + "\nProceeding to get serial number request.";
        genericMessage(debug);
    }

    public void cantEverGetTrueFromPrimeCloudTokenStatus() {
        String debug = "Error: Can't ever get true from Prime 'cloudTokenStatus' request... proceeding to attempt retrieveAccessToken anyway...";
        genericMessage(debug);
    }

    public void gettingSerialNumber(String ip, String cryptoKey) {
        String debug = "Getting serial number: ip = " + ip + ", cryptoKey = " + cryptoKey;
        genericMessage(debug);
    }

    public void failureGettingSerialNumber(String ip, String cryptoKey) {
        String debug = "Failure getting serial number: ip = " + ip + ", cryptoKey = " + cryptoKey;
        genericMessage(debug);
    }

    public void successfullyGotSerialNumber(String ip, String cryptoKey, String serialNumber) {
        // this. is needed because the parameter shadows the field.
        this.serialNumber = serialNumber;
        String debug = "Success getting serial number: ip = " + ip + ", cryptoKey = " + cryptoKey + ", serialNumber = " + serialNumber;
        genericMessage(debug);
    }

    public void setMissingAddDeviceParameters(String missingParameters) {
        // Kept so storedValuesToString can show which parameters were missing.
        missingAddDeviceParams = missingParameters;
        String debug = "Error: Missing addDevice parameter(s). addDevice will fail: " + missingParameters;
        genericMessage(debug);
    }

    public void setSendingAddDeviceRequest(String request) {
        // Cleared before the request goes out, so an earlier success in the same run is not
        // reported while this one is pending; setResultOfAddDeviceRequest sets it again.
        addDeviceSucceeded = false;
        addDeviceParams = request;
        String debug = "Sending addDevice request to Onelink cloud: " + request;
        genericMessage(debug);
    }

    public void setAddDeviceResponse(String response) {
        addDeviceResponse = response;
        String debug = "addDevice response: " + response;
        genericMessage(debug);
    }
    public void setUpdateDeviceResponse(String response) {
        String debug = "updateDevice response: " + response;
        genericMessage(debug);
    }

    /**
     * Records the outcome and updates CloudAddFailureList, keyed by serial number and name. The
     * log line puts result after the status word, as in "...: failure. timeout".
     */
    public void setResultOfAddDeviceRequest(boolean success, String deviceSerialNumber, String deviceName, String result) {
        addDeviceSucceeded = success;
        // A failed add is kept for CloudAddFailureList.retry; a later success drops it.
        if (success) {
            CloudAddFailureList.getInstance().removeDevice(deviceSerialNumber, deviceName);
        } else {
            CloudAddFailureList.getInstance().addFailingDevice(false, false, deviceSerialNumber, deviceName, result);
        }
        String debug = "Sent addDevice request to Onelink cloud: ";
        debug += addDeviceSucceeded ? "success. " : "failure. ";
        debug  += result;
        genericMessage(debug);
    }
    /**
     * Unlike the add result, an update result changes no stored field and leaves
     * CloudAddFailureList alone.
     */
    public void setResultOfUpdateDeviceRequest(boolean success, String deviceSerialNumber, String deviceName, String result) {
        String debug = "Sent updateDevice request to Onelink cloud: ";
        debug += success ? "success. " : "failure. ";
        debug  += result;
        genericMessage(debug);
    }

    public void setSendingAddSubRequest(String pushToken, String request) {
        // Clears addSubSucceeded and keeps the push token for the summary, where safeValue masks
        // it.
        addSubSucceeded = false;
        this.pushToken = pushToken;
        String debug = "Sending addSub request to Onelink cloud: " + request;
        genericMessage(debug);
    }

    /**
     * Follows the same pattern as setResultOfAddDeviceRequest for the subscription step, but
     * passes true as the first flag to addFailingDevice. The second argument is success, which is
     * false in that branch.
     */
    public void setResultOfAddSubRequest(boolean success, String deviceSerialNumber, String deviceName, String result) {
        addSubSucceeded = success;
        if (success) {
            CloudAddFailureList.getInstance().removeDevice(deviceSerialNumber, deviceName);
            String debug = "Sent addSub request to Onelink cloud: success.";
            debug += result;
            genericMessage(debug);
        } else {
            CloudAddFailureList.getInstance().addFailingDevice(true, success,  deviceSerialNumber,  deviceName,  result);
            String debugError = "ERROR: Sent addSub request to Onelink cloud: failure. ";
            debugError += result;
            genericMessage(debugError);
        }
    }

    public void setSendingRemoveDeviceRequest(String request) {
        String debug = "Sending removeDevice request to Onelink cloud: " + request;
        genericMessage(debug);
    }

    public void setSendingRemoveSubRequest(String request) {
        String debug = "Sending removeSub request to Onelink cloud: " + request;
        genericMessage(debug);
    }

    public void setSendingAlexaRequestForLoginForm(String request) {
        String debug = "Sending request for Amazon login form. " + request;
        genericMessage(debug);
    }

    public void setSendingUpdateLambdaRequest(String request) {
        String debug = "Sending update lambda request to Onelink cloud: " + request;
        genericMessage(debug);
    }

    public void deviceList(String deviceList) {
        String debug = "DEVICE LIST from Onelink cloud: " + deviceList;
        genericMessage(debug);
    }

    public void logoutStarted(String details) {
        String debug = "LOGGING USER OUT " + details ;
        genericMessage(debug);
    }

    public void logoutFinished(String details) {
        String debug = "FINISHED LOGGING USER OUT " + details;
        genericMessage(debug);
    }

    public void securePreferencesLoadString(String details) {
    }

    public void storeCloudAddFailureList(String details) {
        String debug = "Storing CloudAddFailureList: " + details;
        genericMessage(debug);
    }

    public void aws(String details) {
        String debug = "AWS: " + details;
        genericMessage(debug);
    }

    public void awsError(String details) {
        String debug = "AWS ERROR: " + details;
        genericMessage(debug);
    }

    public void generalError(String details) {
        String debug = "ERROR: " + details;
        genericMessage(debug);
    }

    public void criticalError(String details) {
        String debug = "CRITICAL ERROR: " + details;
        genericMessage(debug);
    }

    public void spinnerTextUpdated(String details) {
        String debug = "Progress spinner text updated: " + details;
        genericMessage(debug);
    }

    public void spinnerDisplayed(String newSpinnerText) {
        String debug = "Progress spinner displayed: " + newSpinnerText;
        genericMessage(debug);
    }

    public void spinnerRemoved() {
        String debug = "Progress spinner removed.";
        genericMessage(debug);
    }

    /**
     * Null messages are dropped. The first logged message is preceded by a one-time "new app
     * launch" line with the same timestamp, and each message passes through safeString before
     * logging.
     */
    public void genericMessage(String message) {
        if (message == null) {
            // do nothing
        } else {
            Date currentDate = new Date();
            if (newProcess) {
                LOGGER.info("[" + currentDate.toString() + "] ONELINK-LOG: --- new app launch ---");
                newProcess = false;
            }
            LOGGER.info("[" + currentDate.toString() + "] ONELINK-LOG: " + safeString(message));
        }
    }


    /**
     * Shows the message as a toast and logs it without safeString, so hex runs stay visible. It
     * does not emit the launch marker.
     */
    public void showAlways(String message) {
        ToastManager.showAlways(message);
        Date currentDate = new Date();
        LOGGER.info("[" + currentDate.toString() + "] ONELINK-LOG: showAlways: " + message);
    }

    /**
     * Numbers the attempt lines from 1, appends getDbState, then writes the report to logcat and
     * opens the dialog. Because it shows a dialog, call it on the UI thread while a top activity
     * exists.
     */
    public String dumpLatestOnboardingAttempt(){
        String str = "";
        for (int i = 0; i < latestOnboardingAttempt.size(); i++){
            String debug = latestOnboardingAttempt.get(i);
            str += (i + 1) + ". " + debug + "\n";
        }
        str += getDbState();

        Log.d(LOG_TAG, str);
        alertOnboardingAttempt(str);
        return str;
    }

    /**
     * Joins the stored homes, accessories, all SharedPreferences entries, CloudAddFailureList and
     * the environment block into one text section.
     */
    public String getDbState(){
        String str = "";
        str += "\nHomes from SQLite:" + getSqlHomesAsString();
        str += "\nRooms from SQLite: \n" + getSqlRoomsAsString();
        str += "\nAccessories from SQLite: \n" + getSqlAccessoriesAsString();
        str += "\nSharedPreferences: \n" + getSharedPreferencesAsString();
        str += "\nCloudAddFailureList: " + CloudAddFailureList.getInstance().toString();
        str += "\n" + getPhoneVersionAppVersionBuildUserInfo();

        return str;
    }

    /**
     * Prints each home with its room and accessory counts, then lists its rooms and accessories
     * indented beneath it; no homes gives "".
     */
    private String getSqlHomesAsString(){
        String str = "";
        List<OneLinkHomeDataModel> homes = OneLinkDataManager.getInstance().getHomes();
        for (OneLinkHomeDataModel home : homes){
            str += "\nHome: uniqueIdentifier=" + home.uniqueIdentifier + ", name=" + home.name + ", roomsCount=" + home.rooms.size() + ", accessoriesCount=" + home.accessories.size();
            for (OneLinkRoomDataModel room : home.rooms){
                str += "\n   Room: uniqueIdentifier=" + room.getUniqueIdentifier() + ", name=" + room.name;
            }
            for (OneLinkAccessoryDataModel accessory : home.accessories){
               str += "\n   Accessory: uniqueIdentifier=" + accessory.mIdentifier + ", mName=" + accessory.mName + ", mRoomName=" + accessory.mRoomName + ", serialNumber=" + accessory.getSerialNumber();
            }
        }

        return str;
    }

    private String getSqlRoomsAsString(){
        String str = "";
        str = "TODO!";
        return str;
    }

    private String getSqlAccessoriesAsString(){
        String str = "";
        // Accessories whose dataStorageRef is null are skipped, since the printed identifier and
        // name come from that reference.
        List<OneLinkAccessoryDataModel> accessories = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();
        for (OneLinkAccessoryDataModel accessory : accessories){
            if (accessory.dataStorageRef != null) {
                str += "Accessory: uniqueIdentifier=" + accessory.dataStorageRef.uniqueIdentifier + ", name=" + accessory.dataStorageRef.name + "\n";
            }
        }

        return str;
    }

    /**
     * Prints every SharedPreferences entry as "key: value"; a string-set value is printed a second
     * time on a line prefixed "Set".
     */
    private String getSharedPreferencesAsString(){
        String str = "";
        Map<String,?> keys = AppManager.getInstance().getSharedPreferences().getAll();
        for(Map.Entry<String,?> entry : keys.entrySet()){
            str += entry.getKey() + ": " + entry.getValue().toString() + "\n";
            if(entry.getValue() instanceof Set){
                str += "Set " + entry.getKey() + ": " + entry.getValue().toString() + "\n";
            }
        }
        return str;
    }

    private String getSecurePreferencesAsString(){
        String str = Keychain.getInstance().showAll();
        return str;
    }

    /**
     * Builds a cancelable dialog on LifeCycleManager's top activity. The copy button puts the same
     * report text on the clipboard as plain text and confirms with a toast.
     */
    private void alertOnboardingAttempt(String str){
       AlertDialog.Builder builder = new AlertDialog.Builder(LifeCycleManager.getInstance().topActivity);

        builder.setCancelable(true);
        builder.setTitle("Onboarding log");
        builder.setMessage(str);
        builder.setPositiveButton("COPY TO CLIPBOARD", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) AppManager.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Android Onelink app onboarding log", str);
                clipboard.setPrimaryClip(clip);
                ToastManager.showAlways("Copied onboarding log to clipboard. You can paste it into an email now.");
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
