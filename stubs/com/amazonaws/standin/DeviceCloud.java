// Stands in for the OneLink cloud's Lambda functions: onelink_user (each user's devices, their push
// subscriptions and the user's push token), onelink_event_history_get (each device's event history)
// and onelink_update_cert (lets an app's IoT certificate act for devices). It keeps its records in
// this process and answers with the JSON the real functions return.
package com.amazonaws.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceCloud {
    private static final String[] DEVICE_FIELDS = {"device_id", "home", "room", "mDNS_name", "access_token", "crypto_key", "model_id"};

    /** User id to (device id to device record). */
    private static final Map<String, Map<String, JSONObject>> devices = new HashMap<>();
    /** Device id to (push token to user id). */
    private static final Map<String, Map<String, String>> subscriptions = new HashMap<>();
    /** User id to {push_token, bundle_id, user_email}. */
    private static final Map<String, JSONObject> users = new HashMap<>();
    /** Device id to its events, oldest first. */
    private static final Map<String, JSONArray> events = new HashMap<>();

    private DeviceCloud() {
    }

    public static synchronized void reset() {
        devices.clear();
        subscriptions.clear();
        users.clear();
        events.clear();
    }

    /**
     * Runs a function with a JSON payload and returns its JSON answer. Throws
     * IllegalArgumentException for an unknown function and JSONException for a payload that is
     * not a JSON object.
     */
    public static synchronized String invoke(String functionName, String payload) throws JSONException {
        // A payload that is not a JSON object gives a JSONException here, whereas AWS Lambda
        // rejects a payload that is not JSON with InvalidRequestContentException.
        JSONObject request = new JSONObject(payload);
        switch (functionName) {
            case "onelink_user":
                return user(request).toString();
            case "onelink_event_history_get":
                JSONArray history = events.get(request.optString("device_id"));
                return new JSONObject().put("success", true).put("events", history == null ? new JSONArray() : history).toString();
            case "onelink_update_cert":
                return updateCert(request).toString();
            default:
                // An unknown name is an IllegalArgumentException here, whereas AWS Lambda answers
                // an Invoke for a missing function with ResourceNotFoundException.
                throw new IllegalArgumentException("Function not found: " + functionName);
        }
    }

    private static JSONObject user(JSONObject request) throws JSONException {
        String userId = request.optString("user_id");
        String action = request.optString("action");
        if (userId.isEmpty()) return failure("Missing user_id");
        Map<String, JSONObject> own = devices.get(userId);
        if (own == null) devices.put(userId, own = new LinkedHashMap<>());
        String deviceId = request.optString("device_id");
        String token = request.optString("push_token");
        switch (action) {
            case "getDevices": {
                JSONArray list = new JSONArray();
                String model = request.optString("model_id");
                for (JSONObject device : own.values()) {
                    if (model.isEmpty() || model.equals(device.getString("model_id"))) list.put(new JSONObject(device.toString()));
                }
                return new JSONObject().put("success", true).put("device_list", list);
            }
            case "addDevice":
            case "updateDevice": {
                for (String field : DEVICE_FIELDS) {
                    if (request.optString(field).trim().isEmpty()) return failure("Missing parameter: " + field);
                }
                if (action.equals("updateDevice") && !own.containsKey(deviceId)) return failure("Device not found: " + deviceId);
                JSONObject device = new JSONObject();
                for (String field : DEVICE_FIELDS) device.put(field, request.getString(field));
                own.put(deviceId, device);
                remember(userId, request);
                if (!token.isEmpty()) subscribers(deviceId).put(token, userId);
                return new JSONObject().put("success", true).put("message", action.equals("addDevice") ? "Device added" : "Device updated");
            }
            case "removeDevice":
                if (own.remove(deviceId) == null) return failure("Device not found: " + deviceId);
                subscribers(deviceId).values().removeIf(userId::equals);
                return new JSONObject().put("success", true).put("message", "Device removed");
            case "addSub":
                if (!own.containsKey(deviceId)) return failure("Device not found: " + deviceId);
                if (token.isEmpty()) return failure("Missing parameter: push_token");
                subscribers(deviceId).put(token, userId);
                remember(userId, request);
                return new JSONObject().put("success", true).put("message", "Subscribed");
            case "removeSub":
                if (subscribers(deviceId).remove(token) == null) return failure("No subscription for this device and token");
                return new JSONObject().put("success", true).put("message", "Unsubscribed");
            case "update": {
                if (token.isEmpty()) return failure("Missing parameter: push_token");
                JSONObject before = users.get(userId);
                String old = before == null ? null : before.optString("push_token", null);
                for (String id : own.keySet()) {
                    Map<String, String> subs = subscribers(id);
                    if (old != null && subs.remove(old) != null) subs.put(token, userId);
                }
                remember(userId, request);
                return new JSONObject().put("success", true).put("message", "User updated");
            }
            default:
                return failure("Unknown action: " + action);
        }
    }

    private static JSONObject updateCert(JSONObject request) throws JSONException {
        String certificateId = request.optString("cert_id");
        JSONArray things = request.optJSONArray("things");
        if (certificateId.isEmpty() || things == null || things.length() == 0) return failure("Missing cert_id or things");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < things.length(); i++) {
            String name = things.getJSONObject(i).optString("name");
            if (name.isEmpty()) return failure("A thing has no name");
            names.add(name);
        }
        if (!IotCloud.attachThings(certificateId, names)) return failure("Certificate not found: " + certificateId);
        return new JSONObject().put("success", true).put("message", "Certificate attached to " + names.size() + " thing(s)");
    }

    private static void remember(String userId, JSONObject request) throws JSONException {
        JSONObject user = users.get(userId);
        if (user == null) users.put(userId, user = new JSONObject());
        for (String field : new String[]{"push_token", "bundle_id", "user_email"}) {
            if (!request.optString(field).isEmpty()) user.put(field, request.getString(field));
        }
    }

    private static Map<String, String> subscribers(String deviceId) {
        Map<String, String> subs = subscriptions.get(deviceId);
        if (subs == null) subscriptions.put(deviceId, subs = new LinkedHashMap<>());
        return subs;
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    /**
     * Records an event that a device reported (e.g. "smoke_detected", "test_detected") and
     * returns the push tokens subscribed to that device, for the push service to notify.
     */
    public static synchronized List<String> recordEvent(String deviceId, String event) {
        JSONArray history = events.get(deviceId);
        if (history == null) events.put(deviceId, history = new JSONArray());
        try {
            // the time of the event in seconds since 1970, as the app reads it
            history.put(new JSONObject().put("device_id", deviceId).put("event", event).put("timestamp", System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(subscribers(deviceId).keySet());
    }
}
