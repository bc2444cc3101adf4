/*
 * Records a device whose cloud registration failed partway and retries the step that is missing.
 * It is built from a JSON record or from explicit values. retry then finds the local accessory by
 * serial number and calls DeviceListManager.addDevice or addSub, depending on which step
 * succeeded.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.Managers.DeviceListManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceThatFailedToAddToCloud {
    private static final String LOG_TAG = DeviceThatFailedToAddToCloud.class.getSimpleName();

    public boolean mAddDeviceSucceeded = false;
    public boolean mAddSubSucceeded = false;
    public String mSerialNumber;
    public String mModelId;
    public String mErrorInfo;

    /**
     * A missing key stops parsing at that key: earlier fields keep their values, and later ones
     * stay null or false. mErrorInfo is kept as given, without trimming.
     */
    public DeviceThatFailedToAddToCloud(JSONObject jsonObject) {
        try {
            mSerialNumber = jsonObject.getString("serial_number").trim();
            mModelId = jsonObject.getString("model_id").trim();
            mErrorInfo = jsonObject.getString("error_info");
            mAddDeviceSucceeded = jsonObject.getBoolean("add_device_succeeded");
            mAddSubSucceeded = jsonObject.getBoolean("add_sub_succeeded");

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null strings become empty so that trim and retry's checks never see null.
     */
    public DeviceThatFailedToAddToCloud(boolean addDeviceSucceeded, boolean addSubSucceeded, String serialNumber, String modelId, String errorInfo) {
        mAddDeviceSucceeded = addDeviceSucceeded;
        mAddSubSucceeded = addSubSucceeded;
        mSerialNumber = serialNumber;
        mModelId = modelId;
        mErrorInfo = errorInfo;

        if (mSerialNumber == null)
            mSerialNumber = "";

        if (mModelId == null)
            mModelId = "";

        if (mErrorInfo == null)
            mErrorInfo = "";

        mSerialNumber = mSerialNumber.trim();
        mModelId = mModelId.trim();
    }

    /**
     * Needs a non-empty serial and model id and a local accessory with that serial. If the device
     * was added but the sub was not, only addSub runs; if neither succeeded, addDevice runs; if
     * the sub succeeded, nothing runs.
     */
    public void retry () {
        if (mSerialNumber != null && !mSerialNumber.isEmpty()
                && mModelId != null && !mModelId.isEmpty()) {
            OneLinkAccessoryDataModel accessoryDataModel = OneLinkDataManager.getInstance().accessoryWithSerialNumber(mSerialNumber);
            if (accessoryDataModel != null) {
                if (mAddDeviceSucceeded && !mAddSubSucceeded) {
                    DeviceListManager.getInstance().addSub(accessoryDataModel, null);

                } else if (!mAddSubSucceeded) {
                    DeviceListManager.getInstance().addDevice(accessoryDataModel, null);
                }
            }
        }
    }
}
