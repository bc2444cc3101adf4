/*
 * Drives the cloud onboarding of one accessory as a step machine held in a single shared instance.
 * Calling performAccessStep on an AccessStep value starts one unit of work: reading identity
 * characteristics from the accessory, posting the access or data request, or starting the mesh
 * write. Each unit's result goes to handleAccessStepCompletion. That method merges the returned
 * fields into mCurrentAccessoryData, stores keys, RIDs and subscription lists, moves
 * mCurrentAccessStep forward and finally reports to mCallback. attachCertToThings works apart from
 * this state: on a background thread it invokes a Lambda function to link a certificate with
 * things, then reconnects the matching accessories.
 */
package com.veltarix.onelink.core.services;

import android.os.Handler;
import android.util.Log;

import com.amazonaws.services.lambda.AWSLambdaClient;
import com.amazonaws.services.lambda.model.InvokeRequest;
import com.amazonaws.services.lambda.model.InvokeResult;
import com.veltarix.onelink.Managers.MeshManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Products.operations.pMesh.MeshBaseOperation;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneLinkAccessoryCloudServices {

    /**
     * Stages of the onboarding sequence. handleAccessStepCompletion walks them mostly in
     * declaration order, and the Try2 values mark the single retry of the subscription steps. On a
     * successful result, success, error and needsCloud fall to the switch's default branch.
     */
    public enum AccessStep {
        deviceData,
        access,
        cloudData,
        pmesh,
        nodeId,
        apns,
        subscriptionSource,
        subscriptionSourceTry2,
        getSubscriptionDataItems,
        getSubscriptionDataItemsTry2,
        saveSubscriptionDataItems,
        getPortalDetails,
        success,
        error,
        needsCloud;


        /**
         * Dispatches on the constant it is called on, so AccessStep.access.performAccessStep(x)
         * calls getAccessData. Only deviceData, access, cloudData, pmesh and nodeId start work;
         * every other constant reaches default and does nothing. Each case goes through
         * getInstance, so the first call also creates the shared instance.
         */
        public void performAccessStep(AccessStep accessStep) {
            OneLinkAccessoryCloudServices accessoryCloudServices = OneLinkAccessoryCloudServices.getInstance();
            switch (this) {
                case deviceData: {
                    accessoryCloudServices.checkDeviceDataExists();
                    break;
                }

                case access: {
                    accessoryCloudServices.getAccessData();
                    break;
                }

                case cloudData: {
                    accessoryCloudServices.getDeviceData();
                    break;
                }

                case pmesh: {
                    // With no current accessory nothing is written, as in checkDeviceDataExists.
                    if (accessoryCloudServices.mCurrentAccessory != null) {
                        accessoryCloudServices.writePMeshKey(accessoryCloudServices.mCurrentAccessory);
                    }
                    break;
                }

                case nodeId: {
                    accessoryCloudServices.writeNodeId();
                    break;
                }

                default:
                    break;

            }


        }
    }

    /**
     * Receives the outcome of the whole access sequence. Both calls in handleAccessStepCompletion
     * pass a null map, with either the step's Error or a null Error once the subscription list has
     * been saved.
     */
    public interface OneLinkCloudServicesCallback {
        void completionHandler(Map<String, Object> response, Error error);
    }

    /**
     * Created lazily by getInstance; once it is set, the constructor refuses to build a second
     * object.
     */
    private static OneLinkAccessoryCloudServices instance;
    private static final String LOG_TAG = OneLinkAccessoryCloudServices.class.getSimpleName();
    /**
     * Accumulates fields across steps. It first holds the identity values keyed by
     * OneLinkCharacteristicMapping names, then the access and data response fields, portalid,
     * subscriptionid and subscriptionlist. The router reads this map to build the next request
     * body.
     */
    private Map<String, Object> mCurrentAccessoryData = new HashMap<>();
    private Handler mHandler;
    /**
     * Accessory whose characteristics are read and whose keychain entries are written. When it is
     * null, checkDeviceDataExists starts no reads and never completes the step.
     */
    private
    OneLinkAccessoryDataModel mCurrentAccessory;
    /**
     * Where the sequence stands. It starts at deviceData and only handleAccessStepCompletion
     * rewrites it; its value decides which case of the fall-through switch a new result enters.
     */
    private AccessStep mCurrentAccessStep = AccessStep.deviceData;
    /**
     * Notified of the final success or of an error that is not retried; when it is null, outcomes
     * reach no one.
     */
    OneLinkCloudServicesCallback mCallback;
    /**
     * Number of asynchronous characteristic reads still pending in checkDeviceDataExists; a failed
     * read completes the step only once this drops to zero.
     */
    private int mCallbackCount = 0;

    /**
     * The no-argument Handler binds to the Looper of the calling thread. The first getInstance
     * call must therefore come from a thread that has one, such as the main thread, or
     * construction throws.
     */
    OneLinkAccessoryCloudServices() {
        if (instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
        mHandler = new Handler();
    }

    public static OneLinkAccessoryCloudServices getInstance() {
        if (instance == null) {
            instance = new OneLinkAccessoryCloudServices();
        }
        return instance;
    }

    /**
     * Gathers device secret, vendor, model and serial number into one map and passes it to
     * handleAccessStepCompletion, which copies it into mCurrentAccessoryData for the access
     * request. A value already cached on the accessory is taken at once. Otherwise an asynchronous
     * read is started, and its callback takes the value from the cache again.
     */
    private void checkDeviceDataExists() {
        if (mCurrentAccessory != null) {
            final List<OneLinkCharacteristicMapping> dataNeeded = new LinkedList<>();
            dataNeeded.add(OneLinkCharacteristicMapping.deviceSecret);
            dataNeeded.add(OneLinkCharacteristicMapping.vendor);
            dataNeeded.add(OneLinkCharacteristicMapping.model);
            dataNeeded.add(OneLinkCharacteristicMapping.serialNumber);
            final Map<String, Object> data = new HashMap<>();
            for (final OneLinkCharacteristicMapping mapping : dataNeeded) {
                final Object value = mCurrentAccessory.getCharacteristicValue(mapping, null);
                if (value != null) {
                    data.put(mapping.toString(), value);
                } else {
                    // Incremented before the read starts, so a failing callback can tell whether
                    // other reads are still outstanding.
                    mCallbackCount ++;
                    mCurrentAccessory.getCharacteristicValue(mapping, new OneLinkAccessoryDataModel.OneLinkAccessoryDataCallback() {
                        @Override
                        public void callback(Object val, Error error) {
                            mCallbackCount --;
                            // Uses the accessory's cache instead of val, so a read that leaves the
                            // cache empty adds nothing to data.
                            Object newValue = mCurrentAccessory.getCharacteristicValue(mapping, null);
                            if (newValue != null) {
                                data.put(mapping.toString(), newValue);
                                // Example: vendor and model were cached, while secret and serial
                                // were read asynchronously; the second of those callbacks to
                                // succeed brings data to four entries and completes the step.
                                if (data.size() == dataNeeded.size()) {
                                    handleAccessStepCompletion(data, error);
                                }
                            }
                            // The partial map travels with the error, so
                            // handleAccessStepCompletion takes its error branch for the current
                            // step.
                            if (error != null && mCallbackCount == 0) {
                                // no reads pending any more and this one failed, so report what we have
                                handleAccessStepCompletion(data, error);
                            }
                        }
                    });
                }
                // Completes with no error when every value was cached; the size reaches four only
                // after each mapping has added its entry.
                if (data.size() == dataNeeded.size()) {
                    handleAccessStepCompletion(data, null);
                }
            }
        }
    }

    /**
     * Posts the collected identity values to the device-access endpoint. The response fields are
     * merged by handleAccessStepCompletion, which saves key and rid to the accessory's keychain
     * when they are present.
     */
    private void getAccessData() {
        OneLinkAPIServices.fireRequest(OneLinkAccessoryRouter.deviceAccessUsing(mCurrentAccessoryData), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler(Map<String, Object> response, Error error) {
                handleAccessStepCompletion(response, error);
            }
        });
    }

    /**
     * Posts the key and rid merged from the access response to the data endpoint. updateKeyChain
     * sees the raw response before handleAccessStepCompletion merges it.
     */
    private void getDeviceData() {
        OneLinkAPIServices.fireRequest(OneLinkAccessoryRouter.deviceDataUsing(mCurrentAccessoryData), new OneLinkNetworkServices.OneLinkNetworkRequestCallback() {
            @Override
            public void completionHandler(Map<String, Object> response, Error error) {
                if (mCurrentAccessory != null && response != null) {
                    mCurrentAccessory.exositeDeviceData().updateKeyChain(response);
                }
                handleAccessStepCompletion(response, error);
            }
        });
    }

    /**
     * With pMesh support, the mesh operation starts and its callback body is empty, so nothing in
     * this class learns its result. Without support, completion goes to the accessory model's own
     * handleAccessStepCompletion, not to this class's method.
     */
    private void writePMeshKey(OneLinkAccessoryDataModel accessory) {
        if (accessory.supportsPMesh()) {
            MeshManager.getInstance().performMesh(accessory, false, new MeshBaseOperation.MeshBaseOperationHandler() {
                @Override
                public void callback(Error error) {
                }
            });
        } else {
            accessory.handleAccessStepCompletion(null,null);
        }
    }

    private void writeNodeId() {

    }


    /**
     * Runs on a new thread so the blocking Lambda invoke stays off the caller's thread, and
     * completionHandler is called on that background thread. Its first argument is null in every
     * case. Its second is null only when the invoke returned without a function error and without
     * an exception.
     */
    public void attachCertToThings(final String certId,
                                   final List<Map<String, String>> things,
                                   final OneLinkAccessoryCloudServiceCompletionHandler completionHandler) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // call our AWS lambda function to associate the cert and things.
                    OnboardingManager.getInstance().aws("OLACS attachCertToThings: certId: " + certId);
                    // A new client is built on every call, using the user manager's credential
                    // provider.
                    AWSLambdaClient lambdaInvoker = new AWSLambdaClient(UserManager.getInstance().getCredentialProvider());

                    InvokeRequest req = new InvokeRequest();

                    JSONObject payload = new JSONObject();
                    payload.put("cert_id", certId);

                    // org.json wraps each Map in a JSONObject. The reconnect loop below relies on
                    // this when it casts elements back; for example things [{name: A1}] becomes
                    // [{"name":"A1"}].
                    JSONArray thingsJsonArray = new JSONArray(things);
                    payload.put("things", thingsJsonArray);

                    // user_id is left out of the payload when no priority user is known.
                    String userId = UserManager.getInstance().priorityUserId();
                    if (userId != null) {
                        payload.put("user_id", userId);
                    }
                    Log.w(LOG_TAG, "attachCertToThings: " + payload.toString());
                    OnboardingManager.getInstance().aws("OLACS attachCertToThings: " + payload.toString());

                    req.setPayload(ByteBuffer.wrap(payload.toString().getBytes(Charset.forName("UTF-8"))));
                    req.setFunctionName(AWSConstants.updateCert());
                    OnboardingManager.getInstance().aws("OLACS attachCertToThings: Lambda function name: " + AWSConstants.updateCert());
                    // This catch covers the invoke and the parsing of the response, including JSON
                    // errors there, and reports e.toString(). The outer catch only sees errors
                    // from building the payload.
                    try {
                        InvokeResult res = lambdaInvoker.invoke(req);

                        // A function error means the Lambda ran but failed; its text goes straight
                        // to the handler and no accessory is touched.
                        if (res.getFunctionError() != null) {
                            OnboardingManager.getInstance().aws("OLACS attachCertToThings: Error: " + res.getFunctionError());
                            Log.d(LOG_TAG, "Error: " + res.getFunctionError());
                            if (completionHandler != null) {
                                completionHandler.callback(null, res.getFunctionError());
                            }
                        } else {

                            // Decodes the payload buffer's backing array as UTF-8 text.
                            final String response = new String(res.getPayload().array(), Charset.forName("UTF-8"));
                            OnboardingManager.getInstance().aws("OLACS attachCertToThings response payload: " + response);
                            if (response != null) {

                                // response could be success, but with "success" : false, and "message" : "errorMessage".

                                final JSONObject responseObject = new JSONObject(response);
                                // The success flag only changes what is logged. Either way the
                                // matching accessories are reconnected and the handler receives a
                                // null error.
                                if (responseObject != null && responseObject.has("success")) {
                                    if (responseObject.getBoolean("success")) {
                                        OnboardingManager.getInstance().aws("OLACS attachCertToThings: Success! " + response);
                                    }
                                    else if (responseObject.has("message")) {
                                        String message = responseObject.getString("message");
                                        OnboardingManager.getInstance().aws("OLACS attachCertToThings: Error: message: " + message);
                                    }
                                }


                                // Each thing's name is matched against accessory serial numbers
                                // across all homes. Every match is reconnected and listens for
                                // shadow updates again, while things without a name are skipped.
                                // Example: things [{name: A1}] with accessories A1 and B2
                                // reconnect only A1.
                                List<OneLinkAccessoryDataModel> accessories = OneLinkDataManager.getInstance().getAccessoriesForAllHomes();
                                int count = thingsJsonArray.length();
                                for (int i = 0; i < count; i ++) {
                                    final JSONObject thingObject = (JSONObject) thingsJsonArray.get(i);
                                    if (thingObject != null && thingObject.has("name")) {
                                        String serialNumber = thingObject.getString("name");
                                        for (OneLinkAccessoryDataModel accessory : accessories) {
                                            String accSN = accessory.getSerialNumber();
                                            if (accSN != null && accSN.contentEquals(serialNumber)) {
                                                accessory.forceReconnect();
                                                accessory.listenForShadowUpdates();
                                            }
                                        }
                                    }
                                }
                            }

                            if (completionHandler != null) {
                                completionHandler.callback(null, null);
                            }
                        }
                    } catch (Exception e) {
                        OnboardingManager.getInstance().aws("OLACS attachCertToThings: Exception " + e.getLocalizedMessage());
                        if (completionHandler != null) {
                            completionHandler.callback(null, e.toString());
                        }
                    }
                } catch (JSONException e) {
                    // Raised while the payload is built, before any network call is made.
                    OnboardingManager.getInstance().aws("OLACS attachCertToThings: JSONException " + e.getLocalizedMessage());
                    e.printStackTrace();
                    if (completionHandler != null) {
                        completionHandler.callback(null, e.toString());
                    }
                }
            }


        }).start();
    }

    /**
     * Central continuation for every step. On error, a failed getSubscriptionDataItems clears the
     * cached subscription entries and switches to the Try2 path once; any other step reports the
     * error to mCallback. On success, the result is merged into mCurrentAccessoryData and the
     * switch below continues from the current step. It only changes state and starts no request of
     * its own.
     */
    void handleAccessStepCompletion(Map<String, Object> data, Error error) {
        if (error != null) {
            switch (mCurrentAccessStep) {

                case getSubscriptionDataItems: {

                    // remove subscription items.  we will try again.
                    Keychain.getInstance().delete("SubscriptionDataSourceId");
                    Keychain.getInstance().delete("AccessorySubscriptionList");
                    // cycle through the following steps again, only once.
                    mCurrentAccessStep = AccessStep.subscriptionSourceTry2;
                    break;
                }

                default: {
                    if (mCallback != null) {
                        mCallback.completionHandler(null, error);
                    }
                    break;
                }
            }
        } else {

            if (data != null) {

                for (String key : data.keySet()) {
                    // A success entry is read as a list of maps. Any map with a PortalID key, in
                    // any case, stores that value as portalid and moves the step to
                    // getPortalDetails, so the switch below starts there. Elements that are not
                    // maps are skipped through the caught casts.
                    if (key.equalsIgnoreCase("success")) {
                        // check if contains portalid
                        try {
                            List<Object> arr = (List<Object>) data.get(key);
                            for (Object obj : arr) {
                                try {
                                    Map<String, Object> dict = (Map<String, Object>) obj;
                                    for (String keyDict : dict.keySet()) {
                                        if (keyDict.equalsIgnoreCase("PortalID")) {
                                            mCurrentAccessoryData.put("portalid", dict.get(keyDict));
                                            mCurrentAccessStep = AccessStep.getPortalDetails;
                                        }
                                    }
                                } catch (ClassCastException e) {
                                    // nothing to do about this.
                                }
                            }
                        } catch (ClassCastException e) {
                            // nothing to do about this.
                        }
                        // The success entry itself is never copied into mCurrentAccessoryData.
                        continue;
                    }


                    // During subscriptionSource only subscriptionid is kept. At any other step
                    // every key is copied, replacing an older value stored under the same name.
                    if (mCurrentAccessStep != AccessStep.subscriptionSource
                            || (mCurrentAccessStep == AccessStep.subscriptionSource && "subscriptionid".equals(key))) {

                        // save items into data dict for use later
                        mCurrentAccessoryData.put(key, data.get(key));
                    }
                }
            }

            // move on to next step
            switch (mCurrentAccessStep) {
                // The cases fall through on purpose: each one sets the next step and drops into
                // it, so the last value assigned before the break is what stays. Starting from
                // deviceData, one successful call runs every case below and ends at
                // saveSubscriptionDataItems with the final callback.
                case deviceData: {

                    mCurrentAccessStep = AccessStep.access;
                    // do NOT break here as we continue to the next step
                }

                case access: {

                    // Stores the access response's key and rid on the accessory, so a later load
                    // of those keychain entries can find them.
                    if (mCurrentAccessory != null) {
                        if (mCurrentAccessoryData.containsKey("key")) {
                            mCurrentAccessory.saveStringValue(KeychainStringSuffixMapping.key, (String) mCurrentAccessoryData.get("key"), null);
                        }
                        if (mCurrentAccessoryData.containsKey("rid")) {
                            mCurrentAccessory.saveStringValue(KeychainStringSuffixMapping.rid, (String) mCurrentAccessoryData.get("rid"), null);
                        }
                    }


                    mCurrentAccessStep = AccessStep.cloudData;
                    // continue to next step
                }

                case cloudData: {
                    if (mCurrentAccessory != null) {
                        List<Object> arr = new LinkedList<>();
                        // device_ckey is saved as its US-ASCII bytes under the encryption suffix.
                        // Java guarantees the US-ASCII charset, so the catch does not fire in
                        // practice.
                        String cryptoString = (String) mCurrentAccessoryData.get("device_ckey");
                        if (cryptoString != null) {
                            try {
                                mCurrentAccessory.saveDataValue(KeychainStringSuffixMapping.encryption, cryptoString.getBytes("US-ASCII"), null);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mCurrentAccessoryData.containsKey("device_event_log")) {
                            List<Object> logArray = (List<Object>) mCurrentAccessoryData.get("device_event_log");

                            for (Object log : logArray) {
                                try {
                                    arr = (List<Object>) log;
                                } catch (ClassCastException e) {
                                    // nothing to do about this.
                                }
                            }
                        }

                    }
                    // The cases below overwrite this value as control falls through them.
                    mCurrentAccessStep = AccessStep.apns;

                    // continue to next step
                }

                // Entered directly only when a result arrives while pmesh or nodeId is current;
                // the step then moves through nodeId and apns before falling on.
                case pmesh: {
                    mCurrentAccessStep = AccessStep.nodeId;
                    // continue to next step
                }

                case nodeId: {
                    mCurrentAccessStep = AccessStep.apns;
                    // continue to next step
                }


                case apns: {
                    mCurrentAccessStep = AccessStep.subscriptionSource;
                    // continue to next step
                }

                // Looks for the alias app_device_subscriptions and stores its key as the
                // subscription data-source id, both in the keychain and as subscriptionid.
                // Example: aliases {"srcA": ["app_device_subscriptions"]} saves srcA. The lookup
                // needs both info and aliases in the response.
                case subscriptionSource:
                case subscriptionSourceTry2:
                case getPortalDetails: {

                    try {
                        // A null data map or a response without aliases skips this block; only
                        // ClassCastException is caught.
                        Map<String, Object> info = data != null ? (Map<String, Object>) data.get("info") : null;
                        if (info != null && data.get("aliases") != null) {

                            Map<String, Object> dict = (Map<String, Object>) data.get("aliases");
                            for (String key : dict.keySet()) {
                                List<String> alias = (List<String>) dict.get(key);

                                // Only the first alias of each entry is compared, ignoring case.
                                if (alias.size() > 0) {
                                    String alias1 = alias.get(0);
                                    if (alias1.equalsIgnoreCase("app_device_subscriptions")) {
                                        // this is our subscription data sourceId
                                        Keychain.getInstance().save("SubscriptionDataSourceId", key);
                                        mCurrentAccessoryData.put("subscriptionid", key);
                                    }
                                }
                            }
                        }
                    } catch (ClassCastException e) {
                        // nothing to do about this.
                    }

                    // Keeps the retry marker: a Try2 pass leads to the Try2 item fetch, so a
                    // second failure there goes to mCallback instead of retrying again.
                    if (mCurrentAccessStep == AccessStep.subscriptionSourceTry2) {
                        mCurrentAccessStep = AccessStep.getSubscriptionDataItemsTry2;
                    } else {
                        mCurrentAccessStep = AccessStep.getSubscriptionDataItems;
                    }

                    // continue to next step
                }

                case getSubscriptionDataItems:
                case getSubscriptionDataItemsTry2: {

                    try {
                        // Expects success to be a list whose first element is a list holding the
                        // RID text at index 1. Any other shape, including a null data map, throws
                        // and is caught below.
                        List<Object> dataArray = (List<Object>) data.get("success");
                        List<Object> subArray = (List<Object>) dataArray.get(0);
                        String ridString = (String) subArray.get(1);
                        // {"Rid":["\[*00000000EBC97B63*\]"]}
                        ridString = ridString.replace("[", "");
                        ridString = ridString.replace("]", "");
                        ridString = ridString.replace("\"", "");

                        // update our list of subscription RIDs
                        List<String> subsStringList = new LinkedList<String>(Arrays.asList(ridString.split(",")));
                        mCurrentAccessoryData.put("subscriptionlist", subsStringList);
                    } catch (Exception e) {
                        // well dang.  this didn't work.  Could just be no subscriptions, or there is a problem...
                        // lets use our backup if we have it.
                        String listStr = Keychain.getInstance().loadString("AccessorySubscriptionList");
                        if (listStr != null) {
                            List<String> subsStringList = new LinkedList<String>(Arrays.asList(listStr.split(",")));
                            mCurrentAccessoryData.put("subscriptionlist", subsStringList);
                        }
                    }


                    // continue to next step
                    mCurrentAccessStep = AccessStep.saveSubscriptionDataItems;
                    // continue to the chunk below and save updates
                }
                // Stores subscriptionlist comma-joined so the fallback above can split it back,
                // then reports success with a null map and null error. This is the only place on
                // the success path where mCallback is notified.
                case saveSubscriptionDataItems: {
                    // save only if subscription RIDs are found
                    if (mCurrentAccessoryData.containsKey("subscriptionlist")) {
                        try {
                            List<String> list = (List<String>) mCurrentAccessoryData.get("subscriptionlist");
                            Keychain.getInstance().save("AccessorySubscriptionList", join(list, ","));
                        } catch (ClassCastException e) {
                            // nothing to do about this.
                        }
                    }

                    if (mCallback != null) {
                        mCallback.completionHandler(null, null);
                    }

                    break;
                }


                // Only success, error and needsCloud reach this branch; no callback is made.
                default: {
                    // we are complete!!
                    break;
                }
            }
        }
    }

    /**
     * Puts the delimiter between items only. [a, b, c] with "," gives a,b,c, and an empty list
     * gives an empty string. A null element is appended as the text null, and a null list throws
     * NullPointerException.
     */
    public static String join( List<String> list, String delim ) {
        StringBuilder sb = new StringBuilder( );
        String loopDelim = "";

        for( String s: list ) {
            sb.append( loopDelim );
            sb.append( s );
            loopDelim = delim;
        }

        return sb.toString( );
    }
}
