package com.veltarix.onelink.Managers;

import com.veltarix.onelink.ViewControllers.AmazonAccountFragmentActivity;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.HomeHost;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.PhoneNetwork;
import com.veltarix.standin.StandInAccessory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Adding an accessory from the home screen's add button: the product, space and installation
 * steps, the accessory's access point, the home network read from the accessory, a wrong password
 * and then the right one, pairing with the accessory and the cloud, success and its optional set-up;
 * the same before the phone has its push token, with the phone turning on the activation step and
 * on the success screen's sheet; and a cloud registration that fails while the phone
 * is offline, retried at the app's next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryOnboardingControllerTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret#123";
    private Host host;
    private PhoneNetwork phone;
    private String userId;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        phone = new PhoneNetwork(host);
        userId = HomeHost.newUser(EMAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void addsAnAccessoryAfterAWrongWifiPassword() throws Exception {
        StandInAccessory alarm = toHomeNetworkPassword(false);
        host.type("network_password_input", "wrong-password");
        tap("network_password_continue_btn");
        assertTrue(until(() -> ShadowToast.showedToast("Incorrect password. Please try again."), 30000));

        host.type("network_password_input", PhoneNetwork.HOME_PASSWORD);
        tap("network_password_continue_btn");
        assertTrue(until(() -> host.find("Get Started") != null, 60000));
        assertTrue(alarm.onHomeNetwork());
        String devices = HomeHost.cloudDevices(userId);
        assertTrue(devices, devices.contains(alarm.serial()));

        // the product's optional set-up is offered in the action sheet
        tap("optionalConfigButton", "Set Up Alexa");
        assertNotNull(host.waitFor(AmazonAccountFragmentActivity.class, 5000));
        tap("Skip", "Get Started");
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 5000));
        host.waitUntil(() -> host.describe().contains("Beach House") && host.describe().contains("KITCHEN") && host.describe().contains("Everything is OK"));
        String screen = host.describe();
        assertTrue(screen, screen.contains("Beach House") && screen.contains("KITCHEN") && screen.contains("Everything is OK"));
    }

    @Test
    public void retriesAFailedCloudRegistrationAtTheNextStart() throws Exception {
        StandInAccessory alarm = toHomeNetworkPassword(false);
        host.type("network_password_input", PhoneNetwork.HOME_PASSWORD);
        phone.online(false);
        tap("network_password_continue_btn");
        assertTrue(until(() -> host.find("Failed to add device to Onelink cloud.") != null, 60000));
        assertFalse(HomeHost.cloudDevices(userId).contains(alarm.serial()));
        assertTrue(CloudAddFailureList.getInstance().toString().contains(alarm.serial()));

        phone.online(true);
        host.endProcess();
        host.launch();
        assertTrue(host.waitUntil(() -> HomeHost.cloudDevices(userId).contains(alarm.serial())));
        assertTrue(host.waitUntil(() -> !CloudAddFailureList.getInstance().toString().contains(alarm.serial())));
        assertTrue(HomeHost.cloudDevices(userId), HomeHost.cloudDevices(userId).contains("\"home\":\"Beach House\",\"room\":\"Kitchen\""));
    }

    @Test
    public void addsAnAccessoryBeforeThePhoneHasAPushTokenWhileThePhoneTurns() throws Exception {
        StandInAccessory alarm = toHomeNetworkPassword(true);
        Keychain.getInstance().delete("apns_token");
        host.type("network_password_input", PhoneNetwork.HOME_PASSWORD);
        tap("network_password_continue_btn");
        assertTrue(until(() -> host.find("Get Started") != null, 60000));
        assertTrue(HomeHost.cloudDevices(userId).contains(alarm.serial()));

        // the optional set-up sheet, which holds only what the success screen handed it, closes
        tap("optionalConfigButton");
        assertNotNull(host.find("Set Up Alexa"));
        host.turn();
        assertNull(host.find("Set Up Alexa"));
        assertNotNull(host.find("Get Started"));
    }

    /**
     * Signs in, powers an accessory on in setup mode and goes through the steps to the home
     * network's password page; the phone may turn on the activation step.
     */
    private StandInAccessory toHomeNetworkPassword(boolean turnWhileActivating) throws Exception {
        assertNotNull(HomeHost.signIn(host, EMAIL, PASSWORD));
        StandInAccessory alarm = new StandInAccessory().powerOn();
        tap("home_add_new_accessory", "Prime", "Name your home", "create_new_space");
        host.type("input_name", "Beach House");
        tap("OK", "Name your room", "create_new_space");
        host.type("input_name", "Kitchen");
        tap("OK", "Where is this alarm located?", "Den", "continueButton", "continueButton", "continueButton", "top_button",
                "continueButton", "continueButton");
        assertNotNull(host.find("Activate Your Alarm"));
        if (turnWhileActivating) {
            host.turn();
            assertNotNull(host.find("Activate Your Alarm"));
        }
        tap("continueButton");
        assertTrue(until(() -> host.find(alarm.name()) != null, 20000));
        tap(alarm.name());
        assertTrue(until(() -> host.find(PhoneNetwork.HOME) != null, 20000));
        tap(PhoneNetwork.HOME);
        return alarm;
    }

    private void tap(String... views) {
        for (String v : views) {
            assertTrue("no " + v + " in\n" + host.describe(), until(() -> host.find(v) != null, 20000));
            host.tap(v);
            host.waitMs(600);
        }
    }

    private boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            host.waitMs(200);
        }
        return true;
    }
}
