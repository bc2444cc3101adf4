package com.veltarix.onelink.activities.settings;

import com.veltarix.onelink.Helpers.DB.DataStorage;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Products.operations.secureAPI.EqualizerReadOperation;
import com.veltarix.onelink.Products.operations.secureAPI.LanguageReadOperation;
import com.veltarix.onelink.core.helpers.DeleteHomeOperation;
import com.veltarix.onelink.core.helpers.Keychain;
import com.veltarix.onelink.core.models.EqualizerType;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.RoomType;
import com.veltarix.onelink.host.PairedHome;
import com.veltarix.standin.StandInAccessory;
import com.veltarix.standin.StandInWifi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The accessory's settings, reached from its row on the home screen and its detail screen: each
 * row shows its value and does its job on the stand-in accessory, the cloud list and the home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AccessorySettingsTest {
    /**
     * Rebuilt before each test; its host, model, home and accessory members are the handles the
     * tests act on and check.
     */
    private PairedHome phone;

    @Before
    public void setUp() throws Exception {
        phone = PairedHome.fresh().signedIn().withPrime();
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    private void openSettings() {
        // The row's name opens the detail screen. The settings button is then tapped there, and
        // waitFor returns null if the settings activity is not up within 2000 ms.
        tap("AccessoryName");
        phone.host.waitMs(300);
        tap("detail_settings_btn");
        assertNotNull(phone.host.waitFor(AccessorySettingsActivity.class, 2000));
        phone.host.waitMs(300);
    }

    /** Taps, then lets the phone's clock run so that the next window or screen is laid out. */
    private void tap(String idOrText) {
        phone.host.tap(idOrText);
        phone.host.waitMs(250);
    }

    private String screen() {
        return phone.host.describe();
    }

    @Test
    public void rowsShowTheAccessorysValuesAndInfoDialogs() {
        phone.accessory.battery(80);
        // the app has read the accessory's shadow (its firmware version, reported as it joined) with the level
        assertTrue(phone.host.waitUntil(() -> phone.model.accessoryData.has("Firmware_version") && Integer.valueOf(80).equals(phone.model.getCharacteristicValue(OneLinkCharacteristicMapping.batteryLevel))));
        openSettings();
        String s = screen();
        // describe() shows texts quoted, so quoting each value stops "Kitchen" from matching
        // inside a longer text. For example, battery 80 must appear as "80%".
        for (String value : new String[]{"\"Kitchen\"", "\"Lake House\"", "\"" + phone.accessory.address() + "\"", "\"80%\"", "\"" + phone.accessory.serial() + "\""}) {
            assertTrue(value + " in\n" + s, s.contains(value));
        }
        // Device Identifier opens a dialog holding the accessory's name; OK closes it before the
        // Version row is tapped.
        tap("Device Identifier");
        assertTrue(screen().contains(phone.accessory.name()));
        tap("OK");
        tap("Version");
        assertTrue(screen().contains("\"" + phone.accessory.get("version") + "\""));
    }

    @Test
    public void equalizerLanguageAndAnnouncementAreSetOnTheAccessory() {
        openSettings();
        tap("Equalizer");
        assertNotNull(phone.host.waitFor(ChooseEqualizerSettingsActivity.class, 2000));
        tap("Jazz");
        phone.host.waitUntil(() -> Integer.valueOf(EqualizerType.Jazz.intValue()).equals(phone.accessory.get("eqSetting")));
        assertEquals(EqualizerType.Jazz.intValue(), phone.accessory.get("eqSetting"));
        phone.host.back();
        tap("Language");
        assertNotNull(phone.host.waitFor(LanguageSettingsActivity.class, 2000));
        tap("Spanish");
        phone.host.waitUntil(() -> Integer.valueOf(2).equals(phone.accessory.get("lang")));
        assertEquals(2, phone.accessory.get("lang"));
        phone.host.back();
        tap("Announcement");
        assertNotNull(phone.host.waitFor(ChooseAnnouncementSettingsActivity.class, 2000));
        tap("Kitchen");
        phone.host.waitUntil(() -> Integer.valueOf(RoomType.Kitchen.intValue()).equals(phone.accessory.get("room")));
        assertEquals(RoomType.Kitchen.intValue(), phone.accessory.get("room"));

        // two settings read back at once each get their own value
        AtomicReference<Integer> equalizer = new AtomicReference<>(), language = new AtomicReference<>();
        new EqualizerReadOperation(phone.model, (error, value) -> equalizer.set(value)).main();
        new LanguageReadOperation(phone.model, (error, value) -> language.set(value)).main();
        phone.host.waitUntil(() -> equalizer.get() != null && language.get() != null);
        assertEquals(Integer.valueOf(EqualizerType.Jazz.intValue()), equalizer.get());
        assertEquals(Integer.valueOf(2), language.get());
    }

    @Test
    public void notificationsSwitchSubscribesTheAccessory() {
        openSettings();
        tap("accessory_settings_switch");
        // The switch leads to an apns value stored for the accessory in the model's keychain;
        // loadStringValue stays null until then.
        phone.host.waitUntil(() -> phone.model.loadStringValue(KeychainStringSuffixMapping.apns) != null);
        assertNotNull(phone.model.loadStringValue(KeychainStringSuffixMapping.apns));
    }

    @Test
    public void restartMakesTheAccessoryRejoinItsNetwork() {
        AtomicBoolean left = new AtomicBoolean();
        StandInWifi.addListener(() -> {
            // it withdraws its announcement while it restarts
            boolean announced = false;
            for (StandInWifi.Service service : StandInWifi.services(PairedHome.SSID)) announced |= service.name.equals(phone.accessory.name());
            if (!announced) left.set(true);
        });
        openSettings();
        tap("Restart Device");
        // The dialog text is kept only for the failure message below.
        String dialog = screen();
        tap("OK");
        // it leaves its network and joins it again 2 s later
        phone.host.waitUntil(() -> left.get() && PairedHome.SSID.equals(phone.accessory.network()));
        assertTrue(dialog + screen(), left.get());
        assertEquals(PairedHome.SSID, phone.accessory.network());
    }

    @Test
    public void unpairRemovesItFromCloudAndHomeButKeepsItsSetup() throws Exception {
        openSettings();
        tap("Unpair Device");
        tap("OK");
        // Unpairing must clear the cloud list, the model's home and the first stored home; the
        // wait needs all three.
        phone.host.waitUntil(() -> !phone.cloudDevices().contains(phone.accessory.serial()) && phone.home.accessories.isEmpty()
                && DataStorage.getInstance().getHomes().get(0).accessories.isEmpty());
        assertFalse(phone.cloudDevices().contains(phone.accessory.serial()));
        assertTrue(phone.home.accessories.isEmpty());
        assertTrue(DataStorage.getInstance().getHomes().get(0).accessories.isEmpty());
        // The accessory still holds the paired SSID, showing that unpairing leaves its network
        // setup in place.
        assertEquals(PairedHome.SSID, phone.accessory.wifiSsid());
    }

    @Test
    public void factoryResetMakesTheAccessoryForgetItsSetup() throws Exception {
        openSettings();
        tap("Factory Reset");
        tap("OK");
        // it forgets its network and is back in setup mode 0.5 s later
        phone.host.waitUntil(() -> phone.accessory.name().equals(phone.accessory.network()) && !phone.cloudDevices().contains(phone.accessory.serial())
                && phone.home.accessories.isEmpty());
        assertNull(phone.accessory.wifiSsid());
        assertEquals(phone.accessory.name(), phone.accessory.network());
        assertFalse(phone.cloudDevices().contains(phone.accessory.serial()));
        assertTrue(phone.home.accessories.isEmpty());
    }

    @Test
    public void deletingAnotherHomeUnpairsFromThatHome() throws Exception {
        OneLinkDataManager data = OneLinkDataManager.getInstance();
        OneLinkHomeDataModel paired = phone.home;
        // A second home is added so that one is left, and current, once the paired home is
        // deleted.
        data.addHome("Cabin", true, null);
        // The result starts as a non-null error, so the wait passes only once the callback reports
        // null.
        AtomicReference<Error> result = new AtomicReference<>(new Error("no answer"));
        new DeleteHomeOperation(paired, error -> result.set(error)).main();
        phone.host.waitUntil(() -> result.get() == null && !data.getHomes().contains(paired) && phone.accessory.wifiSsid() == null);
        assertNull(result.get());
        assertFalse(data.getHomes().contains(paired));
        assertNull(phone.accessory.wifiSsid());
        assertEquals("Cabin", data.getCurrentHome().name);
    }

    @Test
    public void deletingAHomeWhoseAccessoryRefusesTheResetReportsAndKeepsIt() {
        // a key that is not the accessory's: it cannot read the reset and refuses it
        Keychain.getInstance().save(phone.model.mIdentifier + KeychainStringSuffixMapping.cloudKey, new StandInAccessory().key());
        // Here the result starts null, and the wait ends when the callback reports any error.
        AtomicReference<Error> result = new AtomicReference<>();
        new DeleteHomeOperation(phone.home, result::set).main();
        phone.host.waitUntil(() -> result.get() != null);
        assertNotNull(result.get());
        // After the refused reset the home is still in the manager's list.
        assertTrue(OneLinkDataManager.getInstance().getHomes().contains(phone.home));
    }
}
