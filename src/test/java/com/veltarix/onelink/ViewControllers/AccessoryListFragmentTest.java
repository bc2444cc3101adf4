/*
 * Checks the signed-in home screen against the cloud's device list. It covers the homes and rooms
 * shown, the overall status, the address each accessory is reached at, pull to refresh adding and
 * dropping devices, picking another home, a sign-out followed by a second user, and the push token
 * reaching the cloud. Each test starts from a fresh app with one cloud user made in setUp.
 * Accessories are added either by onboarding a StandInAccessory, which can also be found on the
 * network, or by adding only a cloud device, which has nothing to find. Results are read through
 * OneLinkDataManager's accessoryWithSerialNumber and the host's screen text.
 */
package com.veltarix.onelink.ViewControllers;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.amazonaws.standin.DeviceCloud;
import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.Views.WelcomeActivity;
import com.veltarix.onelink.core.models.CloudListDevice;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.host.AppProcess;
import com.veltarix.onelink.host.DetailHost;
import com.veltarix.onelink.host.HomeHost;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.PhoneNetwork;
import com.veltarix.standin.StandInAccessory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen of a signed-in user: the current home's accessories from the cloud device list,
 * the overall status (also of a home picked from the title, and the next user's after a sign-out),
 * pull to refresh and the push-token update.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessoryListFragmentTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret#123";
    private Host host;
    private String userId;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        // userId ties the later onboarding and cloud-device calls to this account.
        userId = HomeHost.newUser(EMAIL, PASSWORD);
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void mainScreenShowsTheCurrentHomesAccessoriesFromTheCloud() {
        StandInAccessory alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
        // Onboarding puts the accessory in the cloud list under Beach House and Kitchen, the names
        // the screen must show.
        DetailHost.onboarded(userId, alarm, "Beach House", "Kitchen");
        assertNotNull(HomeHost.signIn(host, EMAIL, PASSWORD));
        host.waitUntil(() -> {
            String s = host.describe();
            // The title shows the home followed by ▼ and the room in capitals; the address check
            // shares the wait, so the network find has finished before the asserts.
            return s.contains("Beach House ▼") && s.contains("KITCHEN") && s.contains("Sensors") && s.contains("Everything is OK")
                    && ("http://" + alarm.address() + ":8888").equals(address("SN0001"));
        });

        String screen = host.describe();
        assertTrue(screen, screen.contains("Beach House ▼") && screen.contains("KITCHEN")
                && screen.contains("Sensors") && screen.contains("Everything is OK"));
        // The row's image must actually be loaded, not merely present as a view.
        assertNotNull(((ImageView) host.find("AccessoryImage")).getDrawable());
        // found on the home network: it now has the accessory's own address
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001");
        assertEquals("http://" + alarm.address() + ":8888", accessory.currentIPAddress());
    }

    @Test
    public void pullToRefreshAddsNewCloudDevicesAndRemovesTheOnesTheCloudLost() {
        // A cloud entry only, with no accessory, so nothing on the network can answer for it.
        HomeHost.addCloudDevice(userId, "SN0001", "Onelink Safe Sound 1A2B", "Beach House", "Kitchen");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001") != null);
        assertNotNull(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001"));

        // Between the two loads the cloud loses SN0001 and gains SN0002, and a single refresh must
        // apply both changes.
        HomeHost.removeCloudDevice(userId, "SN0001");
        HomeHost.addCloudDevice(userId, "SN0002", "Onelink Safe Sound 3C4D", "Beach House", "Hall");
        HomeHost.pullToRefresh(host);
        host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001") == null
                && OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0002") != null && host.describe().contains("HALL"));

        assertNull(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001"));
        OneLinkAccessoryDataModel added = OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0002");
        assertNotNull(added);
        assertTrue(host.describe().contains("HALL"));
        // not found on the network yet: it holds the placeholder address, on this machine
        assertTrue(added.currentIPAddress().startsWith(CloudListDevice.placeholderAddress()));
        assertFalse(added.currentIPAddress().contains("192.168."));
    }

    @Test
    public void pullToRefreshFindsEveryNewDeviceOnTheNetwork() {
        HomeHost.signIn(host, EMAIL, PASSWORD);
        // The device list is applied before these accessories exist, so both are new to the app
        // when the refresh runs.
        HomeHost.deviceListApplied(host);
        StandInAccessory den = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
        StandInAccessory hall = HomeHost.accessoryAtHome("Onelink Safe Sound 3C4D", "SN0002");
        DetailHost.onboarded(userId, den, "Beach House", "Den");
        DetailHost.onboarded(userId, hall, "Beach House", "Hall");
        // One refresh must find both accessories, not only the first.
        HomeHost.pullToRefresh(host);
        host.waitUntil(() -> host.describe().contains("Everything is OK") && ("http://" + den.address() + ":8888").equals(address("SN0001"))
                && ("http://" + hall.address() + ":8888").equals(address("SN0002")));

        assertTrue(host.describe().contains("Everything is OK"));
        assertEquals("http://" + den.address() + ":8888", OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001").currentIPAddress());
        assertEquals("http://" + hall.address() + ":8888", OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0002").currentIPAddress());
    }

    @Test
    public void pickingAnotherHomeFromTheTitleShowsThatHomesStatus() {
        // Each home gets its own accessory, so each home's status depends only on that one.
        DetailHost.onboarded(userId, HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001"), "Home1", "Kitchen");
        DetailHost.onboarded(userId, HomeHost.accessoryAtHome("Onelink Safe Sound 3C4D", "SN0002"), "Home2", "Hall");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        // Low battery is reported for Home1's accessory only, so Home2 should still read
        // Everything is OK.
        HomeHost.report("SN0001", HomeHost.stateJson("lowbattery", null));
        assertTrue(host.waitUntil(() -> host.find("alarmCloseModal") != null));
        // Back closes the alarm modal so the home screen beneath it can be read.
        host.back();
        assertTrue(host.describe().contains("Home1 ▼") && host.describe().contains("Low battery"));

        // The title opens the home picker; after choosing Home2 the screen is read right away,
        // with no wait.
        host.tap("title_menu_fragment");
        host.tap("Home2");
        String screen = host.describe();
        assertTrue(screen, screen.contains("Home2 ▼") && screen.contains("Everything is OK"));
    }

    @Test
    public void theNextUserAfterASignOutSeesNoneOfTheFormerUsersIssues() {
        DetailHost.onboarded(userId, HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001"), "Beach House", "Kitchen");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        HomeHost.report("SN0001", HomeHost.stateJson("lowbattery", null));
        assertTrue(host.waitUntil(() -> host.find("alarmCloseModal") != null));
        host.back();
        assertTrue(host.describe().contains("Low battery"));

        // Signs out through the menu path down to the account screen's action button.
        host.tap("title_bar_left_menu");
        host.tap("Accounts");
        host.tap("SMART HOME ACCOUNTS");
        host.tap("OneLink Account");
        host.tap("accountActionButton");
        assertNotNull(host.waitFor(WelcomeActivity.class, 20000));
        // The second user is created only after sign-out and has no accessories, so any Low
        // battery would be carried over from the first user.
        HomeHost.newUser("bob@example.com", PASSWORD);
        host.tap("i_agree");
        host.tap("Sign In");
        host.type("email", "bob@example.com");
        host.type("password", PASSWORD);
        host.tap("signin_btn");
        assertNotNull(host.waitFor(SlideOutMenuActivity.class, 20000));
        // Waiting for Everything is OK first ensures the new user's status has loaded before
        // checking that the old issue is gone.
        assertTrue(host.waitUntil(() -> host.describe().contains("Everything is OK")));
        assertFalse(host.describe().contains("Low battery"));
    }

    @Test
    public void cloudRoomsWhoseNamesDifferOnlyInCaseEachKeepTheirDevice() {
        HomeHost.signIn(host, EMAIL, PASSWORD);
        // Kitchen and kitchen differ only in case; with Garage that makes three devices, and the
        // list must keep three rows.
        HomeHost.addCloudDevice(userId, "SN0001", "Onelink Safe Sound 1A2B", "Beach House", "Kitchen");
        HomeHost.addCloudDevice(userId, "SN0002", "Onelink Safe Sound 3C4D", "Beach House", "kitchen");
        HomeHost.addCloudDevice(userId, "SN0003", "Onelink Safe Sound 5E6F", "Beach House", "Garage");
        HomeHost.pullToRefresh(host);
        assertTrue(host.waitUntil(() -> ((ListView) host.find("tableView")).getCount() == 3));
    }

    @Test
    public void aDeviceWhoseCloudAddFailedIsKeptWhenTheCloudLacksIt() {
        HomeHost.addCloudDevice(userId, "SN0001", "Onelink Safe Sound 1A2B", "Beach House", "Kitchen");
        HomeHost.addCloudDevice(userId, "SN0002", "Onelink Safe Sound 3C4D", "Beach House", "Hall");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001") != null
                && OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0002") != null);

        HomeHost.removeCloudDevice(userId, "SN0001");
        HomeHost.removeCloudDevice(userId, "SN0002");
        // the add of SN0002 failed during its onboarding
        OnboardingManager.getInstance().setResultOfAddDeviceRequest(false, "SN0002", "1039102", "no answer");
        HomeHost.pullToRefresh(host);
        // SN0001 disappearing shows the refresh ran; by then SN0002 must still be present although
        // the cloud lacks it too.
        host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001") == null);

        assertNull(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001"));
        assertNotNull(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0002"));
    }

    @Test
    public void thePushTokenIsRegisteredWithTheCloud() {
        HomeHost.addCloudDevice(userId, "SN0001", "Onelink Safe Sound 1A2B", "Beach House", "Kitchen");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        host.waitUntil(() -> OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001") != null);
        // Runs the main looper 11 s ahead, so main-thread tasks posted with delays up to that long
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The current token must be among those the cloud would notify for SN0001's event.
        host.waitUntil(() -> OnelinkNotificationManager.getInstance().token() != null
                && DeviceCloud.recordEvent("SN0001", "test_detected").contains(OnelinkNotificationManager.getInstance().token()));

        String token = OnelinkNotificationManager.getInstance().token();
        assertNotNull(token);
        assertTrue(DeviceCloud.recordEvent("SN0001", "test_detected").contains(token));
    }

    /** The address at which the app reaches the accessory, or null when it has none. */
    private static String address(String serial) {
        // Returning null for an unknown serial lets this be called inside waitUntil before the
        // list has loaded.
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().accessoryWithSerialNumber(serial);
        return accessory == null ? null : accessory.currentIPAddress();
    }
}
