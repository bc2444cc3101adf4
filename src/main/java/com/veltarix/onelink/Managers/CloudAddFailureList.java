/*
 * Keeps a persistent list of devices whose cloud registration failed, so that later code can retry
 * them. The list is stored as one JSON array string in the app's shared preferences. Each public
 * method reads the whole list with getList, builds a new list in memory and writes it back whole
 * with store, so no list is held between calls and every change rewrites the entire array. Entries
 * are identified by serial number plus model ID, compared ignoring case, and addFailingDevice
 * replaces any entry with the same pair. store also hands the same JSON to OnboardingManager
 * before saving it.
 */
package com.veltarix.onelink.Managers;

import android.content.SharedPreferences;

import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.models.DeviceThatFailedToAddToCloud;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
When a device is successfully onboarded onto the home AP an attempt is made to "add"
 it to the AWS cloud.  Sometimes this fails.  This class is to keep track of those instances so that
 we can retry them in the background at a later time.
 */

public class CloudAddFailureList
{
    /**
     * Preference key holding the JSON array; deleteListOnLogout removes it and toString returns
     * its raw value.
     */
    private static final String CLOUD_ADD_FAILURE_LIST_PREFS_KEY = "cloudAddFailureList";
    private static final String LOG_TAG = CloudAddFailureList.class.getSimpleName();

    /**
     * Optional key: getList reads it when present and uses an empty string otherwise, while store
     * writes only the other four keys.
     */
    private static final String ERROR_INFO_PARAM_NAME = "error_info";
    private static final String SERIAL_NUMBER_PARAM_NAME = "serial_number";
    private static final String MODEL_ID_PARAM_NAME = "model_id";
    private static final String ADD_DEVICE_SUCCEEDED_PARAM_NAME = "add_device_succeeded";
    private static final String ADD_SUB_SUCCEEDED_PARAM_NAME = "add_sub_succeeded";

    /**
     * Created lazily on the first getInstance call; the constructor throws once it is set.
     */
    private static CloudAddFailureList instance = null;

    public static CloudAddFailureList getInstance()
    {
        if(instance == null)
            instance = new CloudAddFailureList();

        return instance;
    }

    CloudAddFailureList()
    {
        // The constructor is package-private, so only this package can call it, and it refuses to
        // run after the singleton exists.
        if(instance != null)
            throw new RuntimeException("need to use 'getInstance' method to get instance");
    }

    public void deleteListOnLogout()
    {
        SharedPreferences.Editor editor = AppManager.getInstance().getSharedPreferences().edit();
        // After removal, getList falls back to its default "[]" and returns an empty list; apply
        // writes to disk asynchronously.
        editor.remove(CLOUD_ADD_FAILURE_LIST_PREFS_KEY);
        editor.apply();
    }

    public void addFailingDevice(boolean addDeviceSucceeded,
                                 boolean addSubSucceeded,
                                 String serialNumber,
                                 String modelID,
                                 String errorInfo)
    {
        // Logs the raw arguments, including errorInfo, through OnboardingManager before anything
        // is stored.
        OnboardingManager.getInstance().genericMessage("CloudAddFailureList adding device: "
                + (addDeviceSucceeded ? "true, " : "false, ")
                + (addSubSucceeded ? "true, " : "false, ")
                + serialNumber + ", "
                + modelID + ", "
                + errorInfo);

        DeviceThatFailedToAddToCloud device = new DeviceThatFailedToAddToCloud(
                addDeviceSucceeded,
                addSubSucceeded,
                serialNumber,
                modelID,
                errorInfo);

        ArrayList<DeviceThatFailedToAddToCloud> existingList = getList();
        // Both branches end with the new device appended last; the loop only matters when earlier
        // entries exist.
        if(existingList.isEmpty())
        {
            existingList.add(device);
            store(existingList);
        }
        else
        {
            ArrayList<DeviceThatFailedToAddToCloud> updatedList = new ArrayList<>();
            for(int x = 0; x < existingList.size(); x++)
            {
                DeviceThatFailedToAddToCloud tempDevice = existingList.get(x);
                // Drops any earlier entry with the same serial and model, ignoring case, so
                // re-adding a device replaces it and moves it to the end: [A/m1, B/m2] plus a/M1
                // gives [B/m2, a/M1]. A null serial or model in the new device matches nothing
                // here, and store later leaves it out.
                if(tempDevice.mSerialNumber.equalsIgnoreCase(device.mSerialNumber) &&
                        tempDevice.mModelId.equalsIgnoreCase(device.mModelId))
                {
                    //don't add to updatedList
                }
                else
                {
                    updatedList.add(tempDevice);
                }
            }

            updatedList.add(device);
            store(updatedList);
        }
    }

    public void removeDevice(String serialNumber, String modelID)
    {
        // Null or blank arguments return without touching preferences; otherwise the arguments are
        // trimmed, but stored values are compared exactly as stored.
        if(serialNumber == null || serialNumber.trim().isEmpty() || modelID == null || modelID.trim().isEmpty())
            return;

        ArrayList<DeviceThatFailedToAddToCloud> existingList = getList();
        if(existingList.isEmpty())
            return;

        ArrayList<DeviceThatFailedToAddToCloud> updatedList = new ArrayList<>();
        for(int x = 0; x < existingList.size(); x++)
        {
            DeviceThatFailedToAddToCloud tempDevice = existingList.get(x);
            // Example: removeDevice(" abc ", "M1") removes an entry stored as ABC/m1. The list is
            // written back even when nothing matched.
            if(tempDevice.mSerialNumber.equalsIgnoreCase(serialNumber.trim()) &&
                    tempDevice.mModelId.equalsIgnoreCase(modelID.trim()))
            {
                //don't add to updatedList
            }
            else
            {
                updatedList.add(tempDevice);
            }
        }

        store(updatedList);
    }

    private void store(ArrayList<DeviceThatFailedToAddToCloud> list)
    {
        // Reconstruct the JSONArray
        JSONArray arrayOfDevices = new JSONArray();
        if(list != null)
        {
            for (int x = 0; x < list.size(); x++)
            {
                DeviceThatFailedToAddToCloud tempDevice = list.get(x);
                String serialNumber = tempDevice.mSerialNumber;
                String modelID = tempDevice.mModelId;
                boolean addDeviceSucceeded = tempDevice.mAddDeviceSucceeded;
                boolean addSubSucceeded = tempDevice.mAddSubSucceeded;

                // Entries without a serial or model are skipped here, so they are gone from the
                // next read.
                if (serialNumber == null ||
                        modelID == null     ||
                        serialNumber.isEmpty() ||
                        modelID.isEmpty())
                    continue;  //better safe that sorry if this is not filled in/right size

                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put(SERIAL_NUMBER_PARAM_NAME, serialNumber);
                    jsonObject.put(MODEL_ID_PARAM_NAME, modelID);
                    jsonObject.put(ADD_DEVICE_SUCCEEDED_PARAM_NAME, addDeviceSucceeded);
                    jsonObject.put(ADD_SUB_SUCCEEDED_PARAM_NAME, addSubSucceeded);

                    arrayOfDevices.put(jsonObject);
                }
                catch (JSONException e)
                {
                    // A failed put leaves that one object out of the array; the other entries are
                    // still saved.
                    e.printStackTrace();
                }
            }
        }

        // A null or empty list produces "[]", which overwrites the stored value instead of
        // deleting the key.
        String json = arrayOfDevices.toString();

        // The same JSON goes first to OnboardingManager, then to preferences.
        OnboardingManager.getInstance().storeCloudAddFailureList(json);

        SharedPreferences.Editor editor = AppManager.getInstance().getSharedPreferences().edit();
        editor.putString(CLOUD_ADD_FAILURE_LIST_PREFS_KEY, json);
        editor.apply();
    }

    private ArrayList<DeviceThatFailedToAddToCloud> getList()
    {
        ArrayList<DeviceThatFailedToAddToCloud> list = new ArrayList<>();

        SharedPreferences pref = AppManager.getInstance().getSharedPreferences();
        // "[]" is the default when nothing has been stored, which yields an empty list.
        String json = pref.getString(CLOUD_ADD_FAILURE_LIST_PREFS_KEY, "[]");

        /*
        Format of json:
        [{"model_id":"2SF-M1000","add_sub_succeeded":false,"add_device_succeeded":false,"serial_number":"15C91C008af4ef1",},
        {"model_id":"2SF-M1010","add_sub_succeeded":false,"add_device_succeeded":false,"serial_number":"15C91C008a3017"
        ,},
        {"model_id":"2SF-M1010","add_sub_succeeded":false,"add_device_succeeded":false,"serial_number":"15C91C008a93cb"
        ,},
        {"model_id":"2SF-M1000","add_sub_succeeded":false,"add_device_succeeded":false,"serial_number":"15C91C008af4ef1"
        ,},
        {"model_id":"2SF-M1010","add_sub_succeeded":false,"add_device_succeeded":false,"serial_number":"15C91C008a3017"
        ,},
        {"model_id":"2SF-M1010","add_sub_succeeded":false,"add_device_succeeded":false,"serial_number":"15C91C008a93cb"
        ,}]
        */

        if(json == null || json.trim().isEmpty())
            return list;

        // Any JSONException, such as a missing serial, model or boolean key, ends parsing. Entries
        // built before it are still returned and the rest are dropped.
        try
        {
            JSONArray arrayOfDevices = new JSONArray(json);
            if(arrayOfDevices.length() == 0)
                return list;

            for(int x = 0; x < arrayOfDevices.length(); x++)
            {
                JSONObject jsonObject = (JSONObject) arrayOfDevices.get(x);

                String serialNumber = jsonObject.getString(SERIAL_NUMBER_PARAM_NAME);
                String modelID = jsonObject.getString(MODEL_ID_PARAM_NAME);

                String errorInfo = "";
                try
                {
                    errorInfo = jsonObject.getString(ERROR_INFO_PARAM_NAME);
                }
                catch(Exception e)
                {

                }

                boolean addDeviceSucceeded = false;
                addDeviceSucceeded = jsonObject.getBoolean(ADD_DEVICE_SUCCEEDED_PARAM_NAME);

                boolean addSubSucceeded = false;
                addSubSucceeded = jsonObject.getBoolean(ADD_SUB_SUCCEEDED_PARAM_NAME);

                DeviceThatFailedToAddToCloud tempDevice = new DeviceThatFailedToAddToCloud(
                        addDeviceSucceeded,
                        addSubSucceeded,
                        serialNumber,
                        modelID,
                        errorInfo);

                list.add(tempDevice);
            }
        }
        catch (JSONException jsonException)
        {

        }

        return list;
    }

    /**
     * Reads the list fresh on each call and matches the trimmed arguments ignoring case; both
     * arguments must be non-null whenever the list has entries.
     */
    public boolean wasDeviceRecentlyOnboardedButNotSuccessfullyAddedToCloud(String serialNumber, String modelID)
    {
        ArrayList<DeviceThatFailedToAddToCloud> existingList = getList();
        if(existingList.isEmpty())
            return false;

        for(DeviceThatFailedToAddToCloud existingDevice : existingList)
            if(existingDevice.mSerialNumber.equalsIgnoreCase(serialNumber.trim()) &&
                    existingDevice.mModelId.equalsIgnoreCase(modelID.trim()))
                return true;

        return false;
    }

    /**
     * Synchronized on the singleton, so two retry passes can't overlap. Each pass works on records
     * freshly parsed from preferences and does not itself rewrite the stored list.
     */
    public synchronized void retry()
    {
        //sanity check
        ArrayList<DeviceThatFailedToAddToCloud> existingList = getList();
        if(existingList.isEmpty())
            return;

        for(DeviceThatFailedToAddToCloud tempDevice : existingList)
            tempDevice.retry();
    }

    @Override
    public String toString()
    {
        // Returns the stored JSON string as is, or "[]" when nothing is stored, without parsing or
        // checking it.
        SharedPreferences pref = AppManager.getInstance().getSharedPreferences();
        String json = pref.getString(CLOUD_ADD_FAILURE_LIST_PREFS_KEY, "[]");

        return json;
    }
}
