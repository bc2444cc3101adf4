/*
 * Keeps the app's accessories in step with a per-user device list held by a cloud service, which
 * it reaches by invoking AWS Lambda functions. The request methods (getDeviceList, addDevice,
 * updateDevice, addSub, removeDevice, removeSub, updateLambda) check for a priority user on the
 * calling thread. They then start a new thread that builds a JSON body, makes the blocking invoke
 * and reports through a CompletionHandlerCallback posted to the top activity's UI thread.
 * getDeviceList stores the server's list in mCloudListDevices, and applyAWSDeviceList later
 * applies it: it adds cloud-only devices, rebuilds moved ones, refreshes access tokens and keys,
 * and removes local accessories missing from the list. Per-accessory request fields come from
 * mLocalDevices, a cache of CloudListDevice objects matched by serial number, and one shared
 * instance holds all of this state.
 */
package com.veltarix.onelink.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.amazonaws.services.lambda.AWSLambdaClient;
import com.amazonaws.services.lambda.model.InvokeRequest;
import com.amazonaws.services.lambda.model.InvokeResult;
import com.amazonaws.services.lambda.model.LogType;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.interfaces.CompletionHandlerCallback;
import com.veltarix.onelink.Products.OneLinkProduct;
import com.veltarix.onelink.core.AppManager;
import com.veltarix.onelink.core.models.CloudListDevice;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.User;
import com.veltarix.onelink.core.services.AWSConstants;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton: the methods read and write instance fields, and the internal calls in
 * removeLocalDevice and applyAWSDeviceList go through getInstance() rather than this.
 */
public class DeviceListManager {

    private final static String LOG_TAG = DeviceListManager.class.getSimpleName();
    /**
     * Null until the first getInstance call, and null again after resetInstance.
     */
    private static DeviceListManager instance = null;

    /**
     * Cache of request data per accessory. getCloudListDevice fills it and removeCloudListDevice
     * trims it. Entries match by serial number ignoring case, and each keeps the user id it was
     * built with, even if the priority user changes later.
     */
    private List<CloudListDevice> mLocalDevices = new ArrayList<>();
    /**
     * Last device list received from the server. updateLocalCopyOfCloudDeviceList replaces it as a
     * whole and only the apply steps read it, so it stays empty until a getDeviceList response
     * carrying device_list has been stored.
     */
    private List<CloudListDevice> mCloudListDevices = new ArrayList<>();
    /**
     * Human-readable lines describing what applyAWSDeviceList changed. The list is cleared at the
     * start of each apply and printed at its end.
     */
    private List<String> mActionsPerformedAfterGetDeviceList = new ArrayList<>();

    // JSON values
    public static final String PRIME_MODEL_ID = "1039102";
    /**
     * Keys of the JSON bodies sent to the Lambda functions. The action key selects the operation,
     * and user_id and device_id identify the user and device.
     */
    public static final String LAMBDA_USER_ID = "user_id";
    public static final String LAMBDA_USER_EMAIL = "user_email";
    public static final String LAMBDA_ACTION = "action";
    public static final String LAMBDA_DEVICE_ID = "device_id";
    public static final String LAMBDA_PUSH_TOKEN = "push_token";
    public static final String LAMBDA_BUNDLE_ID = "bundle_id";

    // Lambda Actions
    public static final String LAMBDA_ACTION_GET_DEVICES = "getDevices";
    /**
     * Values placed under the action key. A body holds one action, and the remove and update calls
     * use these to tell the service what to do.
     */
    public static final String LAMBDA_ACTION_ADD_DEVICE = "addDevice";
    public static final String LAMBDA_ACTION_REMOVE_DEVICE = "removeDevice";
    public static final String LAMBDA_ACTION_ADD_SUB = "addSub";
    public static final String LAMBDA_ACTION_REMOVE_SUB = "removeSub";
    public static final String LAMBDA_ACTION_UPDATE = "update";
    public static final String LAMBDA_ACTION_UPDATE_DEVICE = "updateDevice";

    /**
     * Keys for the device fields sent by addDevice and updateDevice. validateAddDeviceBody
     * requires each of these to be present with a non-blank value before either request is sent.
     */
    public static final String ADD_DEVICE_HOME = "home";
    public static final String ADD_DEVICE_ROOM = "room";
    public static final String ADD_DEVICE_MDNS_NAME = "mDNS_name";
    public static final String ADD_DEVICE_CRYPTO_KEY = "crypto_key";
    public static final String ADD_DEVICE_ACCESS_TOKEN = "access_token";
    public static final String ADD_DEVICE_MODEL_ID = "model_id";

    /**
     * Package-private, and throws once an instance exists, so only the first instance can be
     * created directly. After resetInstance clears the field, a new one can be built again.
     */
    DeviceListManager() {
        if(instance != null){
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
    }

    /**
     * Returns the shared instance and builds it on first use. Every later call returns the same
     * object until resetInstance runs.
     */
    static public DeviceListManager getInstance() {
        if(instance == null){
            instance = new DeviceListManager();
        }
        return instance;
    }

    /**
     * Drops the shared instance, so the next getInstance starts with empty device lists. Threads
     * already started keep working on the old object their lambdas captured, and their cache
     * updates land there.
     */
    static public void resetInstance() {
        instance = null;
    }

    /**
     * Returns the CloudListDevice for the given accessory.  Will return an existing device if the
     * CloudDevice has been previously created.
     */
    private CloudListDevice getCloudListDevice(String priorityUserId, OneLinkAccessoryDataModel accessory) {
        CloudListDevice cloudListDevice = null;
        // A null accessory only logs a message and returns null. Every caller checks for null and
        // stops or reports an error instead of sending a request.
        if (accessory == null) {
            OnboardingManager.getInstance().genericMessage("Error: Attempted to call getCloudListDevice with null accessory");
            return null;
        }

        // Looks for an existing entry by serial number, ignoring case, so 'ab12' and 'AB12'
        // resolve to the same cached device. Entries with a null serial are passed over.
        if (mLocalDevices.size() != 0) {
            String serialNumber = accessory.getSerialNumber();
            for (CloudListDevice currentCloudDevice : mLocalDevices) {
                String deviceSerialNumber = currentCloudDevice.mSerialNumber;
                if (deviceSerialNumber != null && deviceSerialNumber.equalsIgnoreCase(serialNumber)) {
                    cloudListDevice = currentCloudDevice;
                    break;
                }
            }
        }

        // Nothing is cached for this serial yet, so one is built for the accessory and priority
        // user and kept. Later calls for the same serial reuse this object and any state set on
        // it, such as the added or removed marks.
        if (cloudListDevice == null) {
            cloudListDevice = new CloudListDevice(priorityUserId, accessory);
            mLocalDevices.add(cloudListDevice);
        }

        return cloudListDevice;
    }

    /**
     * Removes the device matching the given serial number from the mLocalDevices list
     */
    private void removeCloudListDevice(String serialNumber) {
        if (mLocalDevices.size() != 0) {
            // The index tracks the loop position so the match can be removed by position. The
            // break right after the removal stops the for-each loop from stepping over a list that
            // has just changed, which would throw ConcurrentModificationException. Only the first
            // match is removed.
            int index = -1;
            for (CloudListDevice currentCloudDevice : mLocalDevices) {
                index++;
                String deviceSerialNumber = currentCloudDevice.mSerialNumber;
                if (deviceSerialNumber != null && deviceSerialNumber.equalsIgnoreCase(serialNumber)) {
                    mLocalDevices.remove(index);
                    break;
                }
            }
        }
    }

    /**
     * synchronized covers only the checks and the thread start. The invoke and the response
     * handling run on the new thread after the lock is released, so two calls can still overlap on
     * the network.
     */
    synchronized public void getDeviceList(final CompletionHandlerCallback completionHandlerCallback) {

        // AppManager can switch this call off entirely. In that case, and when there is no
        // priority user, the method returns without ever invoking the callback.
        if (AppManager.getInstance().blockDeviceList()) {
            Log.d(LOG_TAG, "Not making getDeviceList call");
            return;
        }

        // The user id is read once here and captured by the thread, so a user change after this
        // point does not affect the request.
        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        final String userId = priorityUserId;

        // Everything from here on runs off the calling thread, because the Lambda invoke blocks
        // until the function returns.
        Thread thread = new Thread(() -> {
            try {
                OnboardingManager.getInstance().genericMessage("getDeviceList, connectedToAWS: " + OneLinkDataManager.getInstance().connectedToAWS());

                // The getDevices body carries only the user id, the action and PRIME_MODEL_ID as
                // model_id. No device fields are sent.
                JSONObject requestBody = new JSONObject();
                requestBody.put(LAMBDA_USER_ID, userId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_GET_DEVICES);
                requestBody.put(ADD_DEVICE_MODEL_ID, PRIME_MODEL_ID);

                // A new Lambda client is built for each call from whatever credential provider
                // UserManager returns at this moment.
                AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                InvokeRequest req = new InvokeRequest();

                req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                req.setFunctionName(AWSConstants.getDeviceList());
                // Tail asks Lambda to return the end of the function's execution log along with
                // the result.
                req.setLogType(LogType.Tail);

                OnboardingManager.getInstance().aws("getDeviceList - function name: " + req.getFunctionName());
                OnboardingManager.getInstance().aws("getDeviceList - request body: " + requestBody.toString());

                try {
                    // A function-level failure comes back through getFunctionError rather than as
                    // an exception, so it is checked before the payload is read.
                    InvokeResult res = lambdaInvoker.invoke(req);
                    if (res.getFunctionError() != null) {
                        OnboardingManager.getInstance().awsError("getDeviceList error: " + res.getFunctionError());
                    } else if (res.getPayload() != null) {
                        // The payload bytes are decoded as UTF-8, the same charset used to encode
                        // the request.
                        String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));
                        if (response != null) {
                            JSONObject responseObject = new JSONObject(response);
                            if (responseObject != null) {
                                // A body with device_list is stored. A body with success=false
                                // only logs its message. Neither the failure branches nor the
                                // exception path invoke the callback, so a caller hears back only
                                // on success.
                                if (responseObject.has("device_list")) {
                                    // The list holds each device's access token and key, so it
                                    // is neither logged nor shown.
                                    OnboardingManager.getInstance().aws("getDeviceList: Success!");
                                    ToastManager.show("Device list received from server");
                                    // This only stores the list in mCloudListDevices. Local
                                    // accessories do not change until applyAWSDeviceList is
                                    // called.
                                    updateLocalCopyOfCloudDeviceList(response);

                                    // The callback receives a map with success=true and a null
                                    // error, posted to the UI thread. If no activity is on top,
                                    // the callback is skipped.
                                    if (completionHandlerCallback != null) {
                                        Activity activity = LifeCycleManager.getInstance().topActivity;
                                        if (activity != null) {
                                            Map<String, Object> returnMap = new HashMap<>();
                                            returnMap.put("success", true);
                                            activity.runOnUiThread(() -> {
                                                completionHandlerCallback.completionHandler(returnMap, null);
                                            });
                                        }
                                    }
                                } else if (responseObject.has("success")) {
                                    boolean success = responseObject.getBoolean("success");
                                    if (!success) {
                                        if (responseObject.has("message")) {
                                            String message = responseObject.getString("message");
                                            OnboardingManager.getInstance().awsError("getDeviceList: Error: message: " + message);
                                        }
                                    }
                                }
                            } else {
                                OnboardingManager.getInstance().awsError("getDeviceList: Error: responseObject is null");
                            }
                        } else {
                            OnboardingManager.getInstance().awsError("getDeviceList: Error: response is null");
                        }
                    } else {
                        OnboardingManager.getInstance().awsError("getDeviceList: Error: payload is null");
                    }
                } catch (Exception e) {
                    // Network, service and response-parsing failures land here. Only a message is
                    // posted, on the UI thread, and only when an activity is on top.
                    Activity activity = LifeCycleManager.getInstance().topActivity;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                OnboardingManager.getInstance().genericMessage("getDeviceList Exception: " + e.getLocalizedMessage());
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // Only the puts that build the request can raise this. It is printed, and nothing
                // is reported to the caller.
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Adds the given accessory to Cloud aka DeviceList.
     */
    public void addDevice(OneLinkAccessoryDataModel accessory, final CompletionHandlerCallback completionHandlerCallback) {

        // With no priority user the method returns at once, and the callback is not invoked.
        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        final String userId = priorityUserId;
        // Resolved before the thread starts, so the cached CloudListDevice, not the accessory,
        // supplies every body field. A repeated call for the same serial reuses the same entry.
        final CloudListDevice cloudListDevice = getCloudListDevice(userId, accessory);
        if (cloudListDevice == null) {
            OnboardingManager.getInstance().awsError("Error: CloudListDevice/accessory null in call to addDevice");
            if (completionHandlerCallback != null) {
                Activity activity = LifeCycleManager.getInstance().topActivity;
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        completionHandlerCallback.completionHandler(null, new Error());
                    });
                }
            }
            return;
        }

        // Update Home & Room in CloudListDevice from AccessoryOnboardingController
        setOnboardingHomeAndRoomNames(cloudListDevice);

        // Before this thread starts, the cached entry's home and room have been overwritten with
        // the onboarding controller's names, if a product is being onboarded.
        Thread thread = new Thread(() -> {
            try {
                // JSONObject.put with a null value removes the key. A null field on the cached
                // device therefore shows up as absent, and validateAddDeviceBody rejects the body.
                JSONObject requestBody = new JSONObject();
                requestBody.put(LAMBDA_USER_ID, cloudListDevice.mUserId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_ADD_DEVICE);
                requestBody.put(LAMBDA_DEVICE_ID, cloudListDevice.mSerialNumber);

                requestBody.put(ADD_DEVICE_HOME, cloudListDevice.mHomeName);
                requestBody.put(ADD_DEVICE_ROOM, cloudListDevice.mRoomName);
                requestBody.put(ADD_DEVICE_MDNS_NAME, cloudListDevice.mDnsName);
                requestBody.put(ADD_DEVICE_ACCESS_TOKEN, cloudListDevice.mAccessToken);
                requestBody.put(ADD_DEVICE_CRYPTO_KEY, cloudListDevice.mEncryptKey);
                requestBody.put(ADD_DEVICE_MODEL_ID, cloudListDevice.mModelId);
                requestBody.put(LAMBDA_BUNDLE_ID, "com.veltarix.onelink");

                // An empty push token does not stop addDevice. It is sent as an empty string, and
                // push_token is not among the keys that validateAddDeviceBody checks.
                String token = OnelinkNotificationManager.getInstance().token();
                if (token == null || token.isEmpty()) {
                    OnboardingManager.getInstance().genericMessage("INFO: Push Token is null/empty. User may have refused app permission to notify, or this may be Kindle device.");
                    token = "";
                }
                requestBody.put(LAMBDA_PUSH_TOKEN, token);

                // The email becomes an empty string when there is no current user or the user has
                // no email. validateAddDeviceBody treats an empty email as missing, so in that
                // case addDevice is not sent.
                String email = "";
                User currentUser = UserManager.getInstance().currentUser;
                if (currentUser != null) {
                    email = currentUser.email;
                    if (email == null) {
                        email = "";
                    }
                }
                requestBody.put(LAMBDA_USER_EMAIL, email);

                // If any required field is missing or blank, no request is made and the callback
                // gets an Error. The validator has already passed the missing keys to
                // OnboardingManager.
                if (!validateAddDeviceBody(requestBody)) {
                    OnboardingManager.getInstance().genericMessage("Missing necessary params. NOT making addDevice Lambda call.");
                    if (completionHandlerCallback != null) {
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                completionHandlerCallback.completionHandler(null, new Error());
                            });
                        }
                    }
                    return;
                }

                // The body carries the access token and crypto key, so only the device id is logged
                Log.w(LOG_TAG, "makeAddDeviceRequest: " + cloudListDevice.mSerialNumber);
                OnboardingManager.getInstance().setSendingAddDeviceRequest(requestBody.toString());

                AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                InvokeRequest req = new InvokeRequest();

                req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                req.setFunctionName(AWSConstants.addDevice());
                req.setLogType(LogType.Tail);

                Log.d(LOG_TAG, "makeAddDeviceRequest - function name: " + req.getFunctionName());
                Log.d(LOG_TAG, "makeAddDeviceRequest - device: " + cloudListDevice.mSerialNumber);

                try {
                    InvokeResult res = lambdaInvoker.invoke(req);
                    Log.w(LOG_TAG, "makeAddDeviceRequest res: " + res.toString());

                    // The attempted mark is set as soon as invoke returns, whatever the outcome.
                    // If invoke throws, this line is not reached and the mark stays unset.
                    cloudListDevice.setAttemptedToAddToAwsCloud();
                    // Four outcomes count as failure, each recorded with OnboardingManager and
                    // reported to the callback as an Error: a function error, a missing payload, a
                    // body without success, and success=false. Only success=true counts as added.
                    if (res.getFunctionError() != null) {
                        OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "");
                        Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, new Error());
                                });
                            }
                        }
                    } else if (res.getPayload() != null) {
                        // The raw response is handed to OnboardingManager before it is parsed, so
                        // it is kept even if the parse below throws.
                        String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));

                        OnboardingManager.getInstance().setAddDeviceResponse(response);

                        Log.w(LOG_TAG, "makeAddDeviceRequest res: " + res.toString());
                        Log.w(LOG_TAG, "makeAddDeviceRequest response: " + response);

                        JSONObject responseObject = new JSONObject(response);

                        // A body that is not valid JSON throws here and is handled by the catch
                        // below, like a network failure.
                        if (responseObject != null && responseObject.has("success")) {
                            boolean success = responseObject.getBoolean("success");
                            if (success) {
                                // addDevice was received successfully
                                // saving success status to cloudListDevice
                                cloudListDevice.setAddedToAwsCloud();

                                OnboardingManager.getInstance().setResultOfAddDeviceRequest(true, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "addDevice got success response");

                                // On success the token that was sent, which may be empty, is
                                // stored on the accessory under the apns suffix. removeSub deletes
                                // that value again.
                                accessory.saveStringValue(KeychainStringSuffixMapping.apns, token, null);

                                if (completionHandlerCallback != null) {
                                    Activity activity = LifeCycleManager.getInstance().topActivity;
                                    if (activity != null) {
                                        activity.runOnUiThread(() -> {
                                            completionHandlerCallback.completionHandler(null, null);
                                        });
                                    }
                                }
                            }
                            else {
                                OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "addDevice got success FALSE! Failed to add device to Onelink cloud. " + requestBody);

                                if (completionHandlerCallback != null) {
                                    Activity activity = LifeCycleManager.getInstance().topActivity;
                                    if (activity != null) {
                                        activity.runOnUiThread(() -> {
                                            completionHandlerCallback.completionHandler(null, new Error());
                                        });
                                    }
                                }
                            }
                        } else {
                            OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "addDevice DID NOT get value back for 'success' param. Failed to add device to Onelink cloud! " + requestBody);

                            if (completionHandlerCallback != null) {
                                Activity activity = LifeCycleManager.getInstance().topActivity;
                                if (activity != null) {
                                    activity.runOnUiThread(() -> {
                                        completionHandlerCallback.completionHandler(null, new Error());
                                    });
                                }
                            }
                        }
                    } else {
                        OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "requestBody=" + requestBody);
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, new Error());
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Covers network and service failures and a response that is not valid JSON.
                    // The result is recorded and the callback gets an Error.
                    OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "requestBody=" + requestBody);
                    e.printStackTrace();
                    if (completionHandlerCallback != null) {
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                completionHandlerCallback.completionHandler(null, new Error());
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                // Raised by the puts while the body is built. It is reported the same way as a
                // failed call.
                OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "");
                e.printStackTrace();
                if (completionHandlerCallback != null) {
                    Activity activity = LifeCycleManager.getInstance().topActivity;
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            completionHandlerCallback.completionHandler(null, new Error());
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Updates Cloud aka DeviceList with the given accessory's new Home and/or Room
     */
    public void updateDevice(OneLinkAccessoryDataModel accessory, String homeName, String roomName, final CompletionHandlerCallback completionHandlerCallback) {

        // Follows the addDevice flow with four differences. Non-blank homeName and roomName
        // override the stored names. A missing push token stops the call. The attempted mark is
        // never set. No apns value is written on success.
        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        final String userId = priorityUserId;
        final CloudListDevice cloudListDevice = getCloudListDevice(userId, accessory);
        if (cloudListDevice == null) {
            OnboardingManager.getInstance().awsError("Error: CloudListDevice/accessory null in call to updateDevice");
            if (completionHandlerCallback != null) {
                Activity activity = LifeCycleManager.getInstance().topActivity;
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        completionHandlerCallback.completionHandler(null, new Error());
                    });
                }
            }
            return;
        }

        // Update Home & Room in CloudListDevice from AccessoryOnboardingController
        setOnboardingHomeAndRoomNames(cloudListDevice);

        // The cached entry has already taken the onboarding names, if any, before this thread
        // starts.
        Thread thread = new Thread(() -> {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put(LAMBDA_USER_ID, cloudListDevice.mUserId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_UPDATE_DEVICE);
                requestBody.put(LAMBDA_DEVICE_ID, cloudListDevice.mSerialNumber);

                // A null or blank argument falls back to the cached name, which the onboarding
                // copy may just have replaced. For homeName '  ' and onboarding home 'Cabin', the
                // body carries 'Cabin'. For homeName 'Lake', it carries 'Lake'.
                if (homeName == null || homeName.trim().isEmpty()) {
                    requestBody.put(ADD_DEVICE_HOME, cloudListDevice.mHomeName);
                } else {
                    requestBody.put(ADD_DEVICE_HOME, homeName);
                }

                if (roomName == null || roomName.trim().isEmpty()) {
                    requestBody.put(ADD_DEVICE_ROOM, cloudListDevice.mRoomName);
                } else {
                    requestBody.put(ADD_DEVICE_ROOM, roomName);
                }

                requestBody.put(ADD_DEVICE_MDNS_NAME, cloudListDevice.mDnsName);
                requestBody.put(ADD_DEVICE_ACCESS_TOKEN, cloudListDevice.mAccessToken);
                requestBody.put(ADD_DEVICE_CRYPTO_KEY, cloudListDevice.mEncryptKey);
                requestBody.put(ADD_DEVICE_MODEL_ID, cloudListDevice.mModelId);
                requestBody.put(LAMBDA_BUNDLE_ID, "com.veltarix.onelink");

                // Unlike addDevice, a null or empty token ends the request here, and the callback
                // gets an Error.
                final String token = OnelinkNotificationManager.getInstance().token();
                if (token == null || token.isEmpty()) {
                    OnboardingManager.getInstance().genericMessage("Push Token is null/empty. NOT making updateDevice Lambda call.");
                    if (completionHandlerCallback != null) {
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                completionHandlerCallback.completionHandler(null, new Error());
                            });
                        }
                    }
                    return;
                }

                requestBody.put(LAMBDA_PUSH_TOKEN, token);

                String email = "";
                User currentUser = UserManager.getInstance().currentUser;
                if (currentUser != null) {
                    email = currentUser.email;
                    if (email == null) {
                        email = "";
                    }
                }
                requestBody.put(LAMBDA_USER_EMAIL, email);

                // The body is checked with the same rules as addDevice. An empty email or any
                // blank device field sends control to the else branch.
                if (validateAddDeviceBody(requestBody)) {
                    // The body carries the access token and crypto key, so only the device id is logged
                    Log.w(LOG_TAG, "makeUpdateDeviceRequest: " + cloudListDevice.mSerialNumber);
                    OnboardingManager.getInstance().setSendingAddDeviceRequest(requestBody.toString());

                    AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                    InvokeRequest req = new InvokeRequest();

                    req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                    // The update goes to the function named by AWSConstants.addDevice(). The
                    // action value updateDevice in the body is what marks it as an update.
                    req.setFunctionName(AWSConstants.addDevice());
                    req.setLogType(LogType.Tail);

                    Log.d(LOG_TAG, "makeUpdateDeviceRequest - function name: " + req.getFunctionName());
                    Log.d(LOG_TAG, "makeUpdateDeviceRequest - device: " + cloudListDevice.mSerialNumber);

                    try {
                        InvokeResult res = lambdaInvoker.invoke(req);
                        Log.w(LOG_TAG, "makeUpdateDeviceRequest res: " + res.toString());

                        // Failure outcomes match addDevice: a function error, no payload, no
                        // success key, success=false, or an exception. Each is recorded through
                        // setResultOfUpdateDeviceRequest and reported as an Error.
                        if (res.getFunctionError() != null) {
                            OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "");
                            Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                            if (completionHandlerCallback != null) {
                                Activity activity = LifeCycleManager.getInstance().topActivity;
                                if (activity != null) {
                                    activity.runOnUiThread(() -> {
                                        completionHandlerCallback.completionHandler(null, new Error());
                                    });
                                }
                            }
                        } else if (res.getPayload() != null) {
                            String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));

                            OnboardingManager.getInstance().setUpdateDeviceResponse(response);

                            Log.w(LOG_TAG, "makeUpdateDeviceRequest res: " + res.toString());
                            Log.w(LOG_TAG, "makeUpdateDeviceRequest response: " + response);

                            JSONObject responseObject = new JSONObject(response);

                            if (responseObject != null && responseObject.has("success")) {
                                boolean success = responseObject.getBoolean("success");
                                // A successful update also sets the added mark on the cached
                                // device, so an entry that reached the cloud through updateDevice
                                // counts as added.
                                if (success) {
                                    // updateDevice was received successfully
                                    // saving success status to cloudListDevice
                                    cloudListDevice.setAddedToAwsCloud();

                                    OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(true, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "updateDevice got success response");

                                    if (completionHandlerCallback != null) {
                                        Activity activity = LifeCycleManager.getInstance().topActivity;
                                        if (activity != null) {
                                            activity.runOnUiThread(() -> {
                                                completionHandlerCallback.completionHandler(null, null);
                                            });
                                        }
                                    }
                                }
                                else {
                                    OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "updateDevice got success FALSE! Failed to update device on Onelink cloud. " + requestBody);

                                    if (completionHandlerCallback != null) {
                                        Activity activity = LifeCycleManager.getInstance().topActivity;
                                        if (activity != null) {
                                            activity.runOnUiThread(() -> {
                                                completionHandlerCallback.completionHandler(null, new Error());
                                            });
                                        }
                                    }
                                }
                            } else {
                                OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "updateDevice DID NOT get value back for 'success' param. Failed to update device on Onelink cloud! " + requestBody);

                                if (completionHandlerCallback != null) {
                                    Activity activity = LifeCycleManager.getInstance().topActivity;
                                    if (activity != null) {
                                        activity.runOnUiThread(() -> {
                                            completionHandlerCallback.completionHandler(null, new Error());
                                        });
                                    }
                                }
                            }
                        } else {
                            OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "requestBody=" + requestBody);
                            if (completionHandlerCallback != null) {
                                Activity activity = LifeCycleManager.getInstance().topActivity;
                                if (activity != null) {
                                    activity.runOnUiThread(() -> {
                                        completionHandlerCallback.completionHandler(null, new Error());
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                        OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "requestBody=" + requestBody);
                        e.printStackTrace();
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, new Error());
                                });
                            }
                        }
                    }
                } else {
                    // Reached when validation fails, for example when there is no current user and
                    // the email is empty.
                    OnboardingManager.getInstance().genericMessage("Missing necessary params. NOT making updateDevice Lambda call.");
                    if (completionHandlerCallback != null) {
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                completionHandlerCallback.completionHandler(null, new Error());
                            });
                        }
                    }
                    return;
                }
            } catch (JSONException e) {
                OnboardingManager.getInstance().setResultOfUpdateDeviceRequest(false, cloudListDevice.mSerialNumber, cloudListDevice.mModelId, "");
                e.printStackTrace();
                if (completionHandlerCallback != null) {
                    Activity activity = LifeCycleManager.getInstance().topActivity;
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            completionHandlerCallback.completionHandler(null, new Error());
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Copies the home and room names used during onboarding (in AccessoryOnboardingController)
     * into the given cloudListDevice.
     */
    private void setOnboardingHomeAndRoomNames(CloudListDevice cloudListDevice) {
        // Acts only while the onboarding controller has a current product. Each name is copied
        // only when it is non-null, so a null name leaves the cached value in place.
        if (cloudListDevice != null) {
            AccessoryOnboardingController onboardingController = AccessoryOnboardingController.getInstance();
            OneLinkProduct product = onboardingController.currentProduct;
            if (product != null) {
                String homeName = onboardingController.homeName();
                if (homeName != null) {
                    cloudListDevice.mHomeName = homeName;
                    OnboardingManager.getInstance().genericMessage("Onboarding home name: " + homeName);
                }
                String roomName = onboardingController.roomName();
                if (roomName != null) {
                    cloudListDevice.mRoomName = roomName;
                    OnboardingManager.getInstance().genericMessage("Onboarding room name: " + roomName);
                }
            }
        }
    }

    /**
     * Returns false if one or more necessary parameter for addDevice is missing
     */
    private boolean validateAddDeviceBody(JSONObject requestBody) {
        // Starts false, so a null body is invalid. Every key is checked even after a failure, so
        // the final string lists all the gaps; for example, 'room,user_email' when both are absent
        // or blank.
        boolean isValid = false;
        if (requestBody != null) {
            String missingParams = "";
            missingParams = validateParameterExistsAndHasValue(requestBody, LAMBDA_USER_ID, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, LAMBDA_ACTION, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, LAMBDA_DEVICE_ID, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, ADD_DEVICE_HOME, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, ADD_DEVICE_ROOM, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, ADD_DEVICE_MDNS_NAME, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, ADD_DEVICE_ACCESS_TOKEN, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, ADD_DEVICE_CRYPTO_KEY, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, ADD_DEVICE_MODEL_ID, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, LAMBDA_BUNDLE_ID, missingParams);
            missingParams = validateParameterExistsAndHasValue(requestBody, LAMBDA_USER_EMAIL, missingParams);

            // A non-empty list is passed to OnboardingManager and the body is rejected. An empty
            // list means every key is present with a non-blank value.
            if (!missingParams.isEmpty()) {
                OnboardingManager.getInstance().setMissingAddDeviceParameters(missingParams);
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Checks that the given parameter (paramKey) has been added to the given requestBody
     * and also checks that the parameter has a value.  Param keys with missing/empty values
     * are added to the existing value of missingParams.
     */
    private String validateParameterExistsAndHasValue(JSONObject requestBody, String paramKey, String missingParamsOrig) {
        // Builds a comma-separated list with no leading comma. Starting from '', a missing home
        // gives 'home', and a blank room then gives 'home,room'.
        String missingParams = missingParamsOrig;
        if (!requestBody.has(paramKey)) {
            if (!missingParams.isEmpty()) {
                missingParams += ",";
            }
            missingParams += paramKey;
        } else {
            String value = "";
            // If getString throws, the value stays empty and the key counts as missing. Blank
            // values such as '  ' also count as missing after trim.
            try {
                value = requestBody.getString(paramKey);
            } catch (JSONException e) { }

            if (value == null || value.trim().isEmpty()) {
                if (!missingParams.isEmpty()) {
                    missingParams += ",";
                }
                missingParams += paramKey;
            }
        }

        // Logs only when this call added the key, which it detects by comparing the result with
        // the list it was given.
        if (!missingParams.contentEquals(missingParamsOrig)) {
            Log.d(LOG_TAG, "MISSING ADD DEVICE PARAM: " + paramKey);
        }

        return missingParams;
    }

    /**
     * Makes a call to addSub Lambda.
     */
    public boolean addSub(OneLinkAccessoryDataModel accessory, final CompletionHandlerCallback completionHandlerCallback) {

        // Returns true without doing anything when there is no priority user. It returns false
        // only when no CloudListDevice can be made, and true once the thread has started. The
        // result says nothing about the Lambda outcome.
        final String userId = UserManager.getInstance().priorityUserId();
        if (userId == null) {
            return true;
        }

        final CloudListDevice cloudListDevice = getCloudListDevice(userId, accessory);
        if (cloudListDevice == null) {
            OnboardingManager.getInstance().genericMessage("Error: CloudListDevice/accessory null in call to addSub");
            return false;
        }

        Thread thread = new Thread(() -> {
            try {

                final JSONObject requestBody = new JSONObject();
                // A null token leaves push_token out of the body, because JSONObject.put removes a
                // key given null. addSub does not run validateAddDeviceBody, so the request is
                // sent either way.
                final String pushToken = OnelinkNotificationManager.getInstance().token();

                requestBody.put(LAMBDA_USER_ID, cloudListDevice.mUserId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_ADD_SUB);
                requestBody.put(LAMBDA_DEVICE_ID, cloudListDevice.mSerialNumber);
                requestBody.put(LAMBDA_PUSH_TOKEN, pushToken);
                String email = "";
                User currentUser = UserManager.getInstance().currentUser;
                if (currentUser != null) {
                    email = currentUser.email;
                    if (email == null) {
                        email = "";
                    }
                }
                requestBody.put(LAMBDA_USER_EMAIL, email);
                requestBody.put(LAMBDA_BUNDLE_ID, "com.veltarix.onelink");

                Log.w(LOG_TAG, "addSub: " + requestBody.toString());
                OnboardingManager.getInstance().setSendingAddSubRequest(pushToken, requestBody.toString());

                final AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                final InvokeRequest req = new InvokeRequest();
                // The accessory's productID, not the model id, is passed with each result recorded
                // for addSub.
                final String productId = accessory.productID;

                req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                req.setFunctionName(AWSConstants.addSub());
                req.setLogType(LogType.Tail);

                Log.d(LOG_TAG, "addSub - function name: " + req.getFunctionName());
                Log.d(LOG_TAG, "addSub - body: " + requestBody);

                try {
                    InvokeResult res = lambdaInvoker.invoke(req);
                    Log.w(LOG_TAG, "addSub res: " + res.toString());
                    if (res.getFunctionError() != null) {
                        OnboardingManager.getInstance().setResultOfAddSubRequest(false, cloudListDevice.mSerialNumber, productId, "requestBody=" + requestBody);
                        Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, new Error());
                                });
                            }
                        }
                    } else if (res.getPayload() != null) {
                        String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));

                        Log.w(LOG_TAG, "addSub res: " + res.toString());
                        Log.w(LOG_TAG, "addSub response: " + response);

                        JSONObject responseObject = new JSONObject(response);

                        // A body with success=true records the result, stores the token under apns
                        // and calls back with no error. A body without success, with success=false
                        // or with no payload records nothing and never calls back.
                        if (responseObject != null && responseObject.has("success")) {
                            final boolean success = responseObject.getBoolean("success");
                            if (success) {
                                // addSub was received successfully
                                OnboardingManager.getInstance().setResultOfAddSubRequest(true, cloudListDevice.mSerialNumber, productId, "");
                                accessory.saveStringValue(KeychainStringSuffixMapping.apns, pushToken, null);
                                if (completionHandlerCallback != null) {
                                    Activity activity = LifeCycleManager.getInstance().topActivity;
                                    if (activity != null) {
                                        activity.runOnUiThread(() -> {
                                            completionHandlerCallback.completionHandler(null, null);
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network, service and parsing failures are recorded and reported to the
                    // callback as an Error.
                    OnboardingManager.getInstance().setResultOfAddSubRequest(false, cloudListDevice.mSerialNumber, productId, "requestBody=" + requestBody);
                    e.printStackTrace();
                    if (completionHandlerCallback != null) {
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                completionHandlerCallback.completionHandler(null, new Error());
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                // productId is declared inside the try block, so this catch reads productID from
                // the accessory again.
                OnboardingManager.getInstance().setResultOfAddSubRequest(false, cloudListDevice.mSerialNumber, accessory.productID, "JSONException: " + e.getLocalizedMessage());
                e.printStackTrace();
                if (completionHandlerCallback != null) {
                    Activity activity = LifeCycleManager.getInstance().topActivity;
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            completionHandlerCallback.completionHandler(null, new Error());
                        });
                    }
                }
            }
        });
        thread.start();

        return true;
    }

    /**
     * Makes a call to removeDevice Lambda
     * Calls removeSub on completion
     */
    public void removeDevice(OneLinkAccessoryDataModel accessory, final CompletionHandlerCallback completionHandlerCallback) {
        // Returns without calling back when there is no priority user, or when no CloudListDevice
        // can be made from the accessory.
        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        final String userId = priorityUserId;
        final CloudListDevice cloudListDevice = getCloudListDevice(userId, accessory);
        if (cloudListDevice == null) {
            OnboardingManager.getInstance().genericMessage("Error: CloudListDevice/accessory null in call to removeDevice");
            return;
        }

        Thread thread = new Thread(() -> {
            try {
                JSONObject requestBody = new JSONObject();

                accessory.getSerialNumber();
                // The token may be null. JSONObject.put then leaves push_token out of the body,
                // and the request is still sent.
                String token = OnelinkNotificationManager.getInstance().token();

                requestBody.put(LAMBDA_USER_ID, cloudListDevice.mUserId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_REMOVE_DEVICE);
                requestBody.put(LAMBDA_DEVICE_ID, cloudListDevice.mSerialNumber);
                requestBody.put(LAMBDA_PUSH_TOKEN, token);

                Log.w(LOG_TAG, "makeRemoveDeviceRequest: " + requestBody.toString());
                OnboardingManager.getInstance().setSendingRemoveDeviceRequest(requestBody.toString());

                AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                InvokeRequest req = new InvokeRequest();
                req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                req.setFunctionName(AWSConstants.removeDevice());
                req.setLogType(LogType.Tail);

                Log.d(LOG_TAG, "makeRemoveDeviceRequest - function name: " + req.getFunctionName());
                Log.d(LOG_TAG, "makeRemoveDeviceRequest - body: " + requestBody);

                try {
                    InvokeResult res = lambdaInvoker.invoke(req);
                    Log.w(LOG_TAG, "makeRemoveDeviceRequest res: " + res.toString());

                    // The attempted mark is set once invoke returns, before the result is checked.
                    cloudListDevice.setAttemptedToRemoveFromAwsCloud();

                    // A function error is only logged. The cached entry stays, removeSub is not
                    // called and the callback is not invoked.
                    if (res.getFunctionError() != null) {
                        Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                    } else {
                        // Any payload counts as a removal. The body is not checked for success
                        // before the device is marked removed and dropped from mLocalDevices.
                        if (res.getPayload() != null) {
                            String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));

                            cloudListDevice.setRemovedFromAwsCloud();
                            // removeDevice was received successfully
                            // setting success status
                            removeCloudListDevice(cloudListDevice.mSerialNumber);

                            OnboardingManager.getInstance().genericMessage("removeDevice response: " + response);
                            Log.w(LOG_TAG, "makeRemoveDeviceRequest res: " + res.toString());
                            Log.w(LOG_TAG, "makeRemoveDeviceRequest response: " + response);
                        }

                        // removeSub runs even when there is no payload. The cached entry has just
                        // been dropped, so getCloudListDevice inside removeSub builds a fresh one
                        // from the accessory. The same callback is handed over, so it can be
                        // invoked twice: once here, and once when removeSub's own thread finishes.
                        removeSub(accessory, completionHandlerCallback);
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, null);
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures after the body is built are only printed. The callback is not
                    // invoked, and the removed mark and cache stay as they were.
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Makes a call to removeSub Lambda
     */
    public void removeSub(OneLinkAccessoryDataModel accessory, final CompletionHandlerCallback completionHandlerCallback) {
        // Returns without calling back when there is no priority user or no CloudListDevice can be
        // made.
        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        final String userId = priorityUserId;
        final CloudListDevice cloudListDevice = getCloudListDevice(userId, accessory);
        if (cloudListDevice == null) {
            OnboardingManager.getInstance().genericMessage("Error: CloudListDevice/accessory null in call to removeSub");
            return;
        }

        Thread thread = new Thread(() -> {
            try {
                JSONObject requestBody = new JSONObject();
                // Unlike removeDevice, a null token is sent as an empty string rather than left
                // out of the body.
                String token = OnelinkNotificationManager.getInstance().token();
                if (token == null) {
                    token = "";
                }

                requestBody.put(LAMBDA_USER_ID, cloudListDevice.mUserId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_REMOVE_SUB);
                requestBody.put(LAMBDA_DEVICE_ID, cloudListDevice.mSerialNumber);
                requestBody.put(LAMBDA_PUSH_TOKEN, token);

                Log.w(LOG_TAG, "removeSub: " + requestBody.toString());
                OnboardingManager.getInstance().setSendingRemoveSubRequest(requestBody.toString());

                AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                InvokeRequest req = new InvokeRequest();

                req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                req.setFunctionName(AWSConstants.removeSub());
                req.setLogType(LogType.Tail);

                Log.d(LOG_TAG, "removeSub - function name: " + req.getFunctionName());
                Log.d(LOG_TAG, "removeSub - body: " + requestBody);

                try {
                    InvokeResult res = lambdaInvoker.invoke(req);
                    Log.w(LOG_TAG, "removeSub res: " + res.toString());

                    if (res.getFunctionError() != null) {
                        Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                    } else {
                        // With a payload, the device is marked removed, dropped from the cache,
                        // and its stored apns value deleted from the accessory. The body is not
                        // checked for success.
                        if (res.getPayload() != null) {
                            String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));
                            Log.w(LOG_TAG, "removeSub res: " + res.toString());
                            Log.w(LOG_TAG, "removeSub response: " + response);
                            cloudListDevice.setRemovedFromAwsCloud();
                            removeCloudListDevice(cloudListDevice.mSerialNumber);
                            accessory.deleteValue(KeychainStringSuffixMapping.apns);
                        }
                        // Any result without a function error calls back with no error, with or
                        // without a payload. A function error or an exception never calls back.
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, null);
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Updates the Onelink Cloud deviceList with the current user/app PushToken
     */
    public void updateLambda(final CompletionHandlerCallback completionHandlerCallback) {
        // Sends the push token and email for the user as a whole. No device is involved, so no
        // CloudListDevice is read or created.
        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        final String userId = priorityUserId;

        Thread thread = new Thread(() -> {
            try {

                JSONObject requestBody = new JSONObject();
                String token = OnelinkNotificationManager.getInstance().token();
                // With no token, no call is made and the callback is not invoked.
                if (token == null || token.isEmpty()) {
                    OnboardingManager.getInstance().genericMessage("Push Token is null/empty. NOT making update Lambda call.");
                    return;
                }

                requestBody.put(LAMBDA_USER_ID, userId);
                requestBody.put(LAMBDA_ACTION, LAMBDA_ACTION_UPDATE);
                requestBody.put(LAMBDA_BUNDLE_ID, "com.veltarix.onelink");
                requestBody.put(LAMBDA_PUSH_TOKEN, token);
                String email = "";
                User currentUser = UserManager.getInstance().currentUser;
                if (currentUser != null) {
                    email = currentUser.email;
                    if (email == null) {
                        email = "";
                    }
                }
                requestBody.put(LAMBDA_USER_EMAIL, email);

                Log.w(LOG_TAG, "updateLambda: " + requestBody.toString());
                OnboardingManager.getInstance().setSendingUpdateLambdaRequest(requestBody.toString());

                AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());
                InvokeRequest req = new InvokeRequest();

                req.setPayload(ByteBuffer.wrap(requestBody.toString().getBytes(Charset.forName("UTF-8"))));
                req.setFunctionName(AWSConstants.updateLambda());
                req.setLogType(LogType.Tail);

                Log.d(LOG_TAG, "updateLambda - function name: " + req.getFunctionName());
                Log.d(LOG_TAG, "updateLambda - body: " + requestBody);

                try {
                    InvokeResult res = lambdaInvoker.invoke(req);
                    Log.w(LOG_TAG, "updateLambda response: " + res.toString());

                    // A function error is shown through OnboardingManager and the callback is not
                    // invoked. Any other result calls back with no error, even without a payload.
                    if (res.getFunctionError() != null) {
                        Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                        OnboardingManager.getInstance().genericMessage("Error making updateLambda call. " + res.getFunctionError());
                    } else {
                        if (res.getPayload() != null) {
                            String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));

                            OnboardingManager.getInstance().genericMessage("updateLambda success. " + response);

                            Log.w(LOG_TAG, "updateLambda res: " + res.toString());
                            Log.w(LOG_TAG, "updateLambda response: " + response);
                        }
                        if (completionHandlerCallback != null) {
                            Activity activity = LifeCycleManager.getInstance().topActivity;
                            if (activity != null) {
                                activity.runOnUiThread(() -> {
                                    completionHandlerCallback.completionHandler(null, null);
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /**
     * Package-private. getDeviceList calls it from its background thread with the raw response
     * body, after checking that the body has device_list.
     */
    void updateLocalCopyOfCloudDeviceList(String responseString) {

        // Blank input or a missing priority user leaves the stored list unchanged.
        if (responseString == null || responseString.trim().isEmpty()) {
            return;
        }

        String priorityUserId = UserManager.getInstance().priorityUserId();
        if (priorityUserId == null) {
            return;
        }
        String userId = priorityUserId;

        // getJSONArray throws if device_list is missing or is not an array. The assignment comes
        // after the loop, so on any JSONException the previous list is kept whole rather than half
        // replaced.
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray jsonArray = jsonObject.getJSONArray("device_list");

            List<CloudListDevice> devices = new ArrayList<>();
            int deviceCount = jsonArray.length();

            for(int i=0; i<deviceCount; i++) {
                JSONObject jsonDevice = jsonArray.getJSONObject(i);
                // Each entry becomes a CloudListDevice for the current priority user, and entries
                // whose mIsComplete is false are dropped. For three entries of which one is
                // incomplete, the stored list has two.
                CloudListDevice device = new CloudListDevice(userId, jsonDevice);
                if (device.mIsComplete) {
                    devices.add(device);
                }
            }

            // The new list replaces the old one in a single assignment.
            mCloudListDevices = devices;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares mCloudListDevices with the current apps local devices.  Adds any
     * new local devices that have been added to the mCloudListDevices.
     */
    private void addLocalCopiesOfDevicesFromAWSThatAreNew() {

        OneLinkDataManager.getInstance().getPrimaryHome();
        // Sorts each cloud device into one of two groups. New devices have no local accessory with
        // that serial, and moved devices have a local accessory in another home or room. Cloud
        // entries without a serial are skipped.
        List<CloudListDevice> newDevicesFromCloud = new ArrayList<>();
        List<CloudListDevice> devicesWithDifferentLocationFromCloud = new ArrayList<>();

        for (CloudListDevice currentCloudDevice : mCloudListDevices) {

            String serialNumber = currentCloudDevice.mSerialNumber;
            if (serialNumber == null) {
                continue;
            }
            // Looks up the local accessory by the cloud serial through OneLinkDataManager. A null
            // result means the device exists only in the cloud.
            OneLinkAccessoryDataModel localVersion = OneLinkDataManager.getInstance().accessoryWithSerialNumber(serialNumber);
            if (localVersion == null) {
                // Local device not found, must be from cloud, need to add
                newDevicesFromCloud.add(currentCloudDevice);
            } else {
                // This runs for every cloud device that already exists locally, moved or not, so
                // the local access token and key take the cloud values.
                overwriteLocalAccessTokenAndEncryptionKey(currentCloudDevice, localVersion);

                // If the Home or Room are different we should assume AWS is up to date
                if (!currentCloudDevice.isInSameHomeAndRoom(localVersion)) {
                    devicesWithDifferentLocationFromCloud.add(currentCloudDevice);
                }
            }
        }

        OnboardingManager.getInstance().genericMessage("Devices to ADD from cloud: " + newDevicesFromCloud.size());

        // When nothing is new or moved, the current-home fallback below is skipped too.
        if (newDevicesFromCloud.isEmpty() && devicesWithDifferentLocationFromCloud.isEmpty()) {
            OnboardingManager.getInstance().genericMessage("No new devices from cloud to add.");
        } else {
            // Add any new device from deviceList
            for (CloudListDevice currentCloudDevice : newDevicesFromCloud) {
                // Each new device is added locally, and a line is recorded for
                // showUserActionsPerformed.
                currentCloudDevice.addToLocalDevices();
                recordAdditionToShowUser(currentCloudDevice);
            }

            // Moved devices are rebuilt from the cloud copy, so their home and room come from the
            // cloud.
            reconcileHomesAndOrRooms(devicesWithDifferentLocationFromCloud);

            // If no current home is set after the changes, the first home in the list becomes
            // current. An empty or null list leaves it unset.
            if (OneLinkDataManager.getInstance().getCurrentHome() == null) {
                List<OneLinkHomeDataModel> homes = OneLinkDataManager.getInstance().getHomes();
                if (homes != null && homes.size() > 0) {
                    OneLinkDataManager.getInstance().setCurrentHome(homes.get(0));
                }
            }
        }
    }

    /**
     * Copies the cloud access token and encryption key onto the accessory's stored values. Null or
     * empty cloud values are skipped, so the cloud never clears a stored value.
     */
    private void overwriteLocalAccessTokenAndEncryptionKey(CloudListDevice currentCloudDevice, OneLinkAccessoryDataModel accessory) {
        if (currentCloudDevice != null && accessory != null) {
            String accessToken = currentCloudDevice.mAccessToken;
            if (accessToken != null && !accessToken.isEmpty()) {
                OnboardingManager.getInstance().genericMessage("Updating accessToken with DeviceList value");
                accessory.saveStringValue(KeychainStringSuffixMapping.accessToken, accessToken, null);
            }
            String encryptionKey = currentCloudDevice.mEncryptKey;
            if (encryptionKey != null && !encryptionKey.isEmpty()) {
                OnboardingManager.getInstance().genericMessage("Updating encryptionKey with DeviceList value");
                accessory.saveStringValue(KeychainStringSuffixMapping.cloudKey, encryptionKey, null);
            }
        }
    }

    /**
     * Removes local accessories whose serial is not in mCloudListDevices. applyAWSDeviceList runs
     * it after the additions, so it sees the accessories those added.
     */
    private void removeLocalDevicesThatAreNotInAWS() {
        List<OneLinkAccessoryDataModel> localDevices = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();
        ArrayList<OneLinkAccessoryDataModel> localDevicesToRemove = new ArrayList<>();

        for (OneLinkAccessoryDataModel localDevice : localDevices) {
            // Matching uses thingName(). An accessory with a null thingName is never removed, and
            // one with a blank thingName is skipped after a toast.
            String localSerialNumber = localDevice.thingName();
            if (localSerialNumber != null) {

                if (localSerialNumber.trim().isEmpty()) {
                    ToastManager.show("Missing serial number for local device, \"" + localDevice.mName + "\", " + localDevice.mRoomName);
                    continue;
                }

                boolean foundMatchInAwsDeviceList = false;
                // Linear search with a case-insensitive comparison, so a local 'ab12' matches
                // 'AB12' in the list. Cloud entries without a serial never match.
                for (CloudListDevice currentCloudDevice : mCloudListDevices) {

                    String serialNumber = currentCloudDevice.mSerialNumber;
                    if (serialNumber == null) {
                        continue;
                    }
                    if (localSerialNumber.equalsIgnoreCase(serialNumber)) {
                        foundMatchInAwsDeviceList = true;
                        break;
                    }
                }

                if (!foundMatchInAwsDeviceList) {
                    // No match found, add for deletion.
                    localDevicesToRemove.add(localDevice);
                }
            }
        }

        OnboardingManager.getInstance().genericMessage("Devices to remove (i.e. are not in cloud): " + localDevicesToRemove.size());

        if (localDevicesToRemove.size() != 0) {
            for (OneLinkAccessoryDataModel localDeviceToRemove : localDevicesToRemove) {

                // For the failure-list lookup, the serial falls back to thingName when
                // getSerialNumber is null or blank.
                String serialNumber = localDeviceToRemove.getSerialNumber();
                if (serialNumber == null || serialNumber.trim().isEmpty()) {
                    serialNumber = localDeviceToRemove.thingName();
                }
                String modelId = PRIME_MODEL_ID;

                // Devices that CloudAddFailureList records as onboarded but not added to the cloud
                // are kept. The lookup always uses PRIME_MODEL_ID as the model id.
                if (CloudAddFailureList.getInstance().wasDeviceRecentlyOnboardedButNotSuccessfullyAddedToCloud(serialNumber, modelId)) {
                    OnboardingManager.getInstance().genericMessage("NOT removing device " + serialNumber + " because addDevice call previously failed.");
                    continue;
                }

                // With confirmation turned on, each removal waits for the user in its own dialog.
                // Otherwise the device is removed at once.
                if (AppManager.getInstance().confirmDeviceListRemovals()) {
                    OnboardingManager.getInstance().genericMessage("Prompting user for confirmation of device removal after it failed to show up in device list");
                    alertForDeviceRemoval(localDeviceToRemove);
                } else {
                    removeLocalDevice(localDeviceToRemove);
                }
            }
        }
    }

    /**
     * Builds the dialog on the current top activity. Because Android dialogs are shown from the UI
     * thread, this path needs applyAWSDeviceList to run there.
     */
    private void alertForDeviceRemoval(OneLinkAccessoryDataModel localDeviceToRemove) {
        String text = "Removing local device that is not in cloud list, " + localDeviceToRemove.mName + ", " + localDeviceToRemove.mRoomName + ", " + localDeviceToRemove.getSerialNumber();
        AlertDialog.Builder builder = new AlertDialog.Builder(LifeCycleManager.getInstance().topActivity);
        // Cancelable, so Back or a tap outside dismisses the dialog and, like Cancel, keeps the
        // device.
        builder.setCancelable(true);
        builder.setTitle("Remove device?");
        builder.setMessage(text);
        builder.setPositiveButton("Confirm",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm removes the device through the same path as the no-confirmation
                        // case.
                        removeLocalDevice(localDeviceToRemove);
                    }
                });

        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Public, so callers can remove an accessory directly. Beyond logging, nothing happens when
     * the accessory has no home.
     */
    public void removeLocalDevice(OneLinkAccessoryDataModel localDeviceToRemove) {
        String debugText = "Removing local device that is not in cloud list, " + localDeviceToRemove.mName + ", " + localDeviceToRemove.mRoomName + ", " + localDeviceToRemove.getSerialNumber();
        Log.d(LOG_TAG, debugText);
        OnboardingManager.getInstance().genericMessage(debugText);

        OneLinkHomeDataModel home = localDeviceToRemove.getHome();
        String roomName = localDeviceToRemove.mRoomName;
        // removeSub starts before the accessory leaves its home. It resolves its CloudListDevice
        // right away, and its thread later deletes the apns value on the accessory. It gets no
        // callback.
        if (home != null) {

            // Fire removeSub since the device is being removed from the local list
            getInstance().removeSub(localDeviceToRemove, null);
            home.removeAccessory(localDeviceToRemove);
            // recordRemovalToShowUser reads the home from the accessory again after
            // removeAccessory. It records a line only if getHome still returns a home.
            recordRemovalToShowUser(localDeviceToRemove);
        }
    }

    /**
     * Takes the CloudDevices whose homes and/or rooms differ from the local accessories and
     * overwrites the local version with the version from deviceList
     */
    private void reconcileHomesAndOrRooms(List<CloudListDevice> devicesWithDifferentLocationFromCloud) {
        // For each moved device, the local accessory is removed from its home, its stored values
        // are reset, and the cloud copy is added locally. A device with no local match, or whose
        // accessory has no home, is left unchanged.
        for (CloudListDevice currentCloudDevice : devicesWithDifferentLocationFromCloud) {
            OnboardingManager.getInstance().genericMessage("DeviceList: Updating local home and/or room of device: " + currentCloudDevice.mSerialNumber);

            OneLinkAccessoryDataModel localDeviceToRemove = getAccessoryBySerialNumber(currentCloudDevice.mSerialNumber);
            if (localDeviceToRemove != null) {

                OneLinkHomeDataModel home = localDeviceToRemove.getHome();
                if (home != null) {
                    home.removeAccessory(localDeviceToRemove);
                    // The stored values are reset before the cloud copy is added, so the rebuilt
                    // accessory takes its token and key from the cloud entry.
                    localDeviceToRemove.resetKeychain();
                    currentCloudDevice.addToLocalDevices();
                }
            }
        }
    }

    /**
     * Returns the first accessory across all homes whose thingName matches ignoring case. It
     * returns null for a null or empty serial or when nothing matches, and skips accessories with
     * a blank thingName.
     */
    private OneLinkAccessoryDataModel getAccessoryBySerialNumber(String serialNumber) {
        OneLinkAccessoryDataModel match = null;
        if (serialNumber != null && !serialNumber.isEmpty()) {
            List<OneLinkAccessoryDataModel> localDevices = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();
            for (OneLinkAccessoryDataModel currentAccessory : localDevices) {
                String localSerialNumber = currentAccessory.thingName();
                if (localSerialNumber != null && !localSerialNumber.trim().isEmpty() && localSerialNumber.equalsIgnoreCase(serialNumber)) {
                    match = currentAccessory;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Public method to initiate the application of AWS deviceList to local list of devices.
     */
    public void applyAWSDeviceList() {
        // Order matters. The actions list is cleared, cloud-only and moved devices are added,
        // local devices missing from the list are removed, and the collected lines are shown. It
        // uses whatever mCloudListDevices holds, so before any stored response that list is empty
        // and every local accessory with a thingName becomes a removal candidate.
        clearActionsPerformedList();
        getInstance().addLocalCopiesOfDevicesFromAWSThatAreNew();
        getInstance().removeLocalDevicesThatAreNotInAWS();
        showUserActionsPerformed();
    }

    private void clearActionsPerformedList() {
        // A new list replaces the old one rather than being cleared in place.
        mActionsPerformedAfterGetDeviceList = new ArrayList<>();
    }

    private void recordAdditionToShowUser(CloudListDevice currentCloudDevice) {
        // The null guard recreates the list. clearActionsPerformedList itself never sets it to
        // null.
        if (mActionsPerformedAfterGetDeviceList == null) {
            clearActionsPerformedList();
        }
        // For example, home 'Cabin' and room 'Den' give: Added device to home "Cabin", room "Den".
        mActionsPerformedAfterGetDeviceList.add("Added device to home \"" + currentCloudDevice.mHomeName + "\", room \"" + currentCloudDevice.mRoomName + "\".");
    }

    private void recordRemovalToShowUser(OneLinkAccessoryDataModel removedAccessory) {
        if (mActionsPerformedAfterGetDeviceList == null) {
            clearActionsPerformedList();
        }

        OneLinkHomeDataModel home = removedAccessory.getHome();
        String room = removedAccessory.mRoomName;

        if (home != null) {
            // Nothing is recorded when the accessory no longer reports a home.
            mActionsPerformedAfterGetDeviceList.add("Removed device from home \"" + home.displayHomeName() + "\", room \"" + room + "\".");
        }
    }

    private void showUserActionsPerformed() {
        // Joins the recorded lines, each ending with a newline, so two actions give a two-line
        // message sent to OnboardingManager and the log.
        if (mActionsPerformedAfterGetDeviceList != null && !mActionsPerformedAfterGetDeviceList.isEmpty()) {
            String allActions = "";
            for (String currentAction : mActionsPerformedAfterGetDeviceList) {
                allActions += currentAction + "\n";
            }

            OnboardingManager.getInstance().genericMessage(allActions);
            Log.d(LOG_TAG, allActions);
        } else {
            // Logged when applyAWSDeviceList added and removed nothing.
            Log.d(LOG_TAG, "No homes added or removed.");
        }
    }

}
