/*
 * Sets up and drives the world around the home screen in tests: it creates confirmed cloud users,
 * edits and reads a user's cloud device list, powers accessories on the home network, and feeds
 * shadow reports and push events to the app. It also does the phone's part in starting content
 * providers and requested services. Every device-list call goes to the "onelink_user" function
 * with a JSON body whose "action" picks add, remove or get. push reads that same list for the
 * device's home and room, so a device must be listed before it can be pushed. Host registers
 * startRequestedServices to run on every idle round.
 */
package com.veltarix.onelink.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.amazonaws.standin.CognitoService;
import com.amazonaws.standin.DeviceCloud;
import com.amazonaws.standin.IotCloud;
import com.amazonaws.standin.Mailbox;
import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.core.services.AWSConstants;
import com.veltarix.standin.StandInAccessory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's side of the phone and its cloud: a user with devices in the cloud's list, the
 * app's sign-in, an accessory that reports a state through its shadow, the push service's
 * delivery, and the services that the app asks the phone to start.
 */
public final class HomeHost {
    /**
     * Only static helpers; no instance is ever made.
     */
    private HomeHost() {
    }

    /** Signs a user up with the cloud and confirms the mailed link; returns the user's id. */
    public static String newUser(String email, String password) {
        // The same pool and client ids serve both sign-up and sign-in, so both steps use one user
        // pool.
        String pool = AWSConstants.CognitoUserPoolId(), client = AWSConstants.CognitoUserPoolClientId();
        // The sign-up username is a fresh random UUID and the email goes in as an attribute, while
        // the sign-in below passes the email.
        CognitoService.signUp(pool, client, UUID.randomUUID().toString(), password, Collections.singletonMap("email", email));
        // Follows the link in the newest mail to that address, so the sign-up is confirmed before
        // the sign-in.
        Mailbox.followLink(Mailbox.latestTo(email).link());
        // The first element of the sign-in result goes through the app's own getNamedUserId, so
        // the returned id is the one the app computes for the same user.
        return AWSConstants.getNamedUserId(CognitoService.initiateAuth(pool, client, email, password)[0]);
    }

    /** Puts a speaker alarm (by its mDNS name) into the user's cloud device list, as an earlier onboarding would have. */
    public static void addCloudDevice(String userId, String serial, String name, String home, String room) {
        // The arguments are reordered to fit cloud's parameter order: serial, home, room, then
        // name.
        cloud(userId, "addDevice", serial, home, room, name);
    }

    /** Takes a device out of the user's cloud device list, as another phone of the user would. */
    public static void removeCloudDevice(String userId, String serial) {
        // Removal only needs the device id, so home, room and name go as empty strings.
        cloud(userId, "removeDevice", serial, "", "", "");
    }

    /** The devices the cloud lists for the user. */
    public static String cloudDevices(String userId) {
        try {
            // Returns the cloud's raw reply; push parses it and expects a "device_list" array
            // whose objects hold device_id, home and room.
            return DeviceCloud.invoke("onelink_user", new JSONObject().put("user_id", userId).put("action", "getDevices").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds and sends the shared body for adding and removing devices, so both actions carry the
     * same fields.
     */
    private static void cloud(String userId, String action, String serial, String home, String room, String name) {
        try {
            // The token and key are derived from the serial, e.g. serial "ABC" gives "token-ABC"
            // and "key-ABC", so every device added here has predictable credentials.
            JSONObject body = new JSONObject().put("user_id", userId).put("action", action).put("device_id", serial)
                    .put("home", home).put("room", room).put("mDNS_name", name)
                    .put("access_token", "token-" + serial).put("crypto_key", "key-" + serial).put("model_id", "1039102");
            // The reply is ignored; a change that failed only shows when the list is read back.
            DeviceCloud.invoke("onelink_user", body.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An accessory powered on on the phone's home network, where the app can discover it. */
    public static StandInAccessory accessoryAtHome(String name, String serial) {
        try {
            // The accessory joins PhoneNetwork.HOME before it powers on, so it comes up already
            // reachable; an IOException from either step becomes unchecked.
            return new StandInAccessory(name, serial).joinedTo(PhoneNetwork.HOME, PhoneNetwork.HOME_PASSWORD).powerOn();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pulls the list down, as a finger would. */
    public static void pullToRefresh(Host host) {
        // setRefreshing alone never calls the refresh listener, so the private mListener is read
        // by reflection and called directly, just as a real pull would.
        try {
            // The view must be a SwipeRefreshLayout with the id name refreshControl; any other
            // view makes the cast below throw.
            View v = host.find("refreshControl");
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout) v).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
            // Idling lets the work the listener posted run before the caller checks the list.
            host.idle();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in from the launch screen the way the sign-in button does, and waits for the main screen. */
    public static Activity signIn(Host host, String email, String password) {
        // Launching and waiting 300 ms lets the launch screen come up and start its work before
        // the sign-in is submitted.
        host.launch();
        host.waitMs(300);
        // Sets the current user's credentials directly instead of typing them;
        // encodeAuthenticationInfo must run after both are set and before submit.
        UserManager.getInstance().currentUser.email = email;
        UserManager.getInstance().currentUser.password = password;
        UserManager.getInstance().currentUser.encodeAuthenticationInfo();
        AccountController.getInstance().submit(AccountController.AccountRequestType.signIn);
        // Null when the main screen is not on top within 20 s.
        return host.waitFor(SlideOutMenuActivity.class, 20000);
    }

    /**
     * Waits until the app has applied a device list from the cloud, as the main screen asks for one
     * when it opens: it logs what the list added or removed, or that it changed nothing.
     */
    public static boolean deviceListApplied(Host host) {
        // Polls through waitUntil, so it gives false after about 20 s without a matching line. Any
        // matching line already logged counts, so a second call right after a first returns at
        // once.
        return host.waitUntil(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceListManager")) {
                if (item.msg.equals("No homes added or removed.") || item.msg.startsWith("Added device") || item.msg.startsWith("Removed device")) return true;
            }
            return false;
        });
    }

    /** The accessory reports a state in its shadow, as its buttons or sensors would (e.g. {"alarmState":2}). */
    public static void report(String serial, String reportedJson) {
        // The given JSON goes under state.reported as it is, so it must be a JSON object such as
        // stateJson's output.
        IotCloud.updateShadow(serial, "{\"state\":{\"reported\":" + reportedJson + "}}");
    }

    /**
     * The cloud records a device's event (smoke, co, lowbattery, firmware, test, disconnect) under the
     * history's name (e.g. "smoke_detected") and the push service hands it, with the device's home and room from the user's cloud list, to this
     * install when its push token is subscribed to the device. False when it is not delivered.
     */
    public static boolean push(String serial, String event) {
        try {
            // The list is read for the app's priorityUserId, so only devices listed for that user
            // can receive a push.
            JSONObject list = new JSONObject(cloudDevices(UserManager.getInstance().priorityUserId()));
            JSONArray devices = list.optJSONArray("device_list");
            // A reply without "device_list" ends the loop at once and gives false.
            for (int i = 0; devices != null && i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                if (!serial.equals(device.optString("device_id"))) continue;
                // The history gets the event with "_detected" appended ("smoke" becomes
                // "smoke_detected"); the push goes ahead only when what recordEvent returns
                // contains this install's token.
                if (!DeviceCloud.recordEvent(serial, event + "_detected").contains(OnelinkNotificationManager.getInstance().token())) return false;
                Map<String, String> data = new HashMap<>();
                data.put("home", device.getString("home"));
                data.put("room", device.getString("room"));
                data.put("serialNumber", serial);
                // The message carries the bare event name, e.g. "smoke", not the history's name.
                data.put("message", event);
                OnelinkNotificationManager.getInstance().processPushNotification(data, true);
                return true;
            }
            // A serial missing from the list records nothing and gives false.
            return false;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What an accessory reports in its shadow for a state, as its sensors or test button would:
     * smoke, co, test, clear (no alarm), lowbattery, battery (ok), endoflife, setup (setup needed),
     * ready (set up), temp C or humidity % (with the accessory's limits 5..35 C and 20..70 %).
     */
    public static String stateJson(String state, String value) {
        // Only temp and humidity read value; every other state ignores it, and an unknown state
        // gives null. For example temp "21" gives {"currentTemperature":21.0,...} as a number,
        // while humidity "45" gives "45" as a string. A value that is not a number throws
        // NumberFormatException.
        switch (state) {
            case "smoke": return "{\"alarmState\":2}";
            case "co": return "{\"alarmState\":3}";
            case "test": return "{\"alarmState\":1}";
            case "clear": return "{\"alarmState\":0}";
            case "lowbattery": return "{\"lowBattery\":true}";
            case "battery": return "{\"lowBattery\":false,\"endOfLife\":false}";
            case "endoflife": return "{\"endOfLife\":true}";
            case "setup": return "{\"wacCurrentState\":false}";
            case "ready": return "{\"wacCurrentState\":true}";
            case "temp": return "{\"currentTemperature\":" + Float.parseFloat(value) + ",\"temperatureLow\":\"5\",\"temperatureHigh\":\"35\"}";
            case "humidity": return "{\"currentHumidity\":\"" + Integer.parseInt(value) + "\",\"humidityLow\":\"20\",\"humidityHigh\":\"70\"}";
            default: return null;
        }
    }

    /** Creates the content providers of the app's manifest, as the phone does when the app's process starts. */
    public static void startProviders() {
        // Each provider class is loaded by the name in the manifest and created with its own
        // ProviderInfo, so it gets the manifest's authority.
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // A manifest without providers gives null here, which counts as an empty list.
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(p.name);
                Robolectric.buildContentProvider(cls).create(p);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app's services that were asked for with startService, as the phone would. */
    public static void startRequestedServices() {
        // Drains the queue of started-service intents, so each request is handled once even though
        // this runs on every idle round.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
            // An intent that resolves to no service is dropped without error.
            if (found.isEmpty()) continue;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(found.get(0).serviceInfo.name);
                // A new service instance is built for every request and gets one start command
                // with flags 0 and start id 1, so repeated requests never reuse an instance.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

}
