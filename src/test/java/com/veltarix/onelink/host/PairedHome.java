/*
 * Builds a test's starting state in three steps that must run in order: fresh() resets
 * accessories, Wi-Fi, app storage and the FileProvider cache; signedIn() walks sign-up, mail
 * confirmation and sign-in through the real screens. withPrime() then needs the signed-in user's
 * id and adds a home, an accessory row, its keychain entries and its cloud listing. The host and
 * the accessory and home models stay public so tests can act on them and check them.
 */
package com.veltarix.onelink.host;

import android.content.Intent;

import com.amazonaws.standin.DeviceCloud;
import com.amazonaws.standin.Mailbox;
import com.veltarix.onelink.Helpers.DB.DBAccessory;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.Views.SigninActivity;
import com.veltarix.onelink.Views.SignupActivity;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.Views.WelcomeActivity;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.standin.StandInAccessory;
import com.veltarix.standin.StandInWifi;

import org.json.JSONObject;

import java.io.File;

/**
 * A phone whose user signed up and signed in through the app's screens, with a home that holds a
 * Prime already paired: a stand-in accessory powered on on the home network, stored through the
 * app's own storage as onboarding stores it, and listed among the user's devices in the cloud.
 */
public final class PairedHome {
    /**
     * One set of credentials serves sign-up and sign-in, so the later steps find the same account.
     */
    public static final String EMAIL = "pat@example.com";
    public static final String PASSWORD = "Secret#123";
    public static final String HOME = "Lake House";
    public static final String ROOM = "Kitchen";
    public static final String SSID = "HomeNet";
    public static final String WIFI_PASSWORD = "wifi-pass-1";

    /**
     * Screenshots go under target/screens, relative to the working folder.
     */
    public final Host host = new Host(new File("target/screens"));
    public StandInAccessory accessory;
    public OneLinkHomeDataModel home;
    public OneLinkAccessoryDataModel model;

    /** A new install and an empty cloud; no accessory is on. Call from @Before. */
    public static PairedHome fresh() {
        // Accessories go off and Wi-Fi is reset before the install is wiped, so nothing from the
        // last test stays reachable.
        StandInAccessory.powerOffAll();
        StandInWifi.reset();
        AppProcess.freshInstall();
        forgetFileProviderRoots();
        return new PairedHome();
    }

    /** Signs up, verifies by the mailed link and signs in; ends on the home screen. */
    public PairedHome signedIn() {
        host.launch();
        host.waitFor(WelcomeActivity.class, 10000);
        host.tap("i_agree");
        host.tap("welcome_signup_btn");
        host.waitFor(SignupActivity.class, 2000);
        host.type("email", EMAIL);
        host.type("password", PASSWORD);
        host.type("confirmPassword", PASSWORD);
        host.tap("signup_btn");
        // The OK dialog after sign-up may take a cloud call to appear; the result is not checked,
        // and tapping a missing OK does nothing.
        waitForText("OK");
        host.tap("OK");
        host.waitFor(SigninActivity.class, 2000);
        // The account is confirmed by the mailed link while the sign-in screen shows, before
        // signing in.
        Mailbox.followLink(Mailbox.latestTo(EMAIL).link());
        host.type("email", EMAIL);
        host.type("password", PASSWORD);
        host.tap("signin_btn");
        // On failure the message carries the screen's description, for the test report.
        if (host.waitFor(SlideOutMenuActivity.class, 20000) == null) throw new IllegalStateException(host.describe());
        // The new user's empty list is applied first, so a later device-list log line comes from
        // the device added afterwards.
        HomeHost.deviceListApplied(host); // the new user's list, before a device is added to it
        return this;
    }

    /** Adds the home with a paired Prime (a stand-in powered on on the home network), as onboarding leaves it. */
    public PairedHome withPrime() throws Exception {
        // The access point must exist before the accessory can join it.
        StandInWifi.addAccessPoint(new StandInWifi.AccessPoint(SSID, WIFI_PASSWORD, 6, -40));
        accessory = new StandInAccessory().joinedTo(SSID, WIFI_PASSWORD).powerOn();
        OneLinkDataManager data = OneLinkDataManager.getInstance();
        // The home comes first so addAccessoryToCurrentHomeLegacy has a current home for the row.
        data.addHome(HOME, true, null);
        DBAccessory row = new DBAccessory();
        row.name = accessory.name();
        row.isReachable = true;
        data.addAccessoryToCurrentHomeLegacy(row, (stored, error) -> {
            // An error reported through the callback is thrown.
            if (error != null) throw new IllegalStateException(error);
        });
        // Relies on the add having set the row's identifier by the time it returns.
        String id = row.uniqueIdentifier;
        // Each entry is keyed by the row's identifier followed by the suffix, as save below builds
        // it.
        save(id, KeychainStringSuffixMapping.deviceType, "prime");
        save(id, KeychainStringSuffixMapping.devicePowerType, "prime");
        save(id, KeychainStringSuffixMapping.serialNumber, accessory.serial());
        save(id, KeychainStringSuffixMapping.thingName, accessory.serial());
        save(id, KeychainStringSuffixMapping.cloudKey, accessory.key());
        save(id, KeychainStringSuffixMapping.accessToken, accessory.accessToken());
        save(id, KeychainStringSuffixMapping.ip, "http://" + accessory.address());
        home = data.getCurrentHome();
        // Reloads the home so accessoryWithIdentifier finds the row just stored.
        home.updateHomeData();
        model = home.accessoryWithIdentifier(id);
        model.setRoomName(ROOM);
        // Same fields as HomeHost's add, but with the accessory's own token and key and the model
        // "prime", so the cloud's credentials match what the accessory holds.
        JSONObject add = new JSONObject().put("user_id", UserManager.getInstance().priorityUserId()).put("action", "addDevice")
                .put("device_id", accessory.serial()).put("home", HOME).put("room", ROOM).put("mDNS_name", accessory.name())
                .put("access_token", accessory.accessToken()).put("crypto_key", accessory.key()).put("model_id", "prime");
        DeviceCloud.invoke("onelink_user", add.toString());
        // Gives the app 300 ms to react with the main thread turning.
        host.waitMs(300);
        return this;
    }

    /** The devices the cloud lists for the signed-in user. */
    public String cloudDevices() {
        return HomeHost.cloudDevices(UserManager.getInstance().priorityUserId());
    }

    /** The last thing the app asked the phone to open in another app (browser, mail, dialer), or null. */
    public Intent lastOutside() {
        // Newest last, so this is what the most recent outside intent asked for.
        return host.outside.isEmpty() ? null : host.outside.get(host.outside.size() - 1);
    }

    /**
     * Matches against describe, so only visible text in the top window counts, plus a toast that
     * no earlier describe has reported.
     */
    public boolean waitForText(String text) {
        return host.waitUntil(() -> host.describe().contains(text));
    }

    /**
     * FileProvider keeps the roots it read in a static cache; under Robolectric each test has a new
     * files folder while the class stays loaded, so the cache is dropped as a new install drops it.
     */
    private static void forgetFileProviderRoots() {
        try {
            // Clears the static sCache by reflection, so the next use reads roots for the new
            // files folder.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void save(String id, KeychainStringSuffixMapping suffix, String value) {
        Keychain.getInstance().save(id + suffix, value);
    }
}
