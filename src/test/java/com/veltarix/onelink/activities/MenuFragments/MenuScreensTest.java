/*
 * Walks through the slide-out menu's screens as a signed-in user with a paired accessory: the
 * account links, e-mail support with its zipped log, call support, FAQ and terms. Intents that
 * leave the app are read through phone.lastOutside, and opened turns the last one into "action
 * data" text for the assertions. Each tap is followed by a short run of the clock so the next
 * window is laid out before the next lookup. The tall screen qualifier keeps every menu screen's
 * rows on screen, so they can be found by their text.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.veltarix.onelink.Helpers.DB.DBAccessory;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.ViewControllers.AmazonAccountFragmentActivity;
import com.veltarix.onelink.activities.JardenLegalTextWebViewActivity;
import com.veltarix.onelink.host.PairedHome;
import com.veltarix.standin.StandInAccessory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Scanner;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slide-out menu's screens as a signed-in user with a paired Prime uses them: accounts,
 * e-mail support with the zipped log, call support, FAQ, terms and privacy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MenuScreensTest {
    private PairedHome phone;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh install with a signed-in user and a paired accessory.
        phone = PairedHome.fresh().signedIn().withPrime();
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    /** Taps, then lets the phone's clock run so that the next window or screen is laid out. */
    private void tap(String idOrText) {
        phone.host.tap(idOrText);
        phone.host.waitMs(250);
    }

    private void menu(String item) {
        tap("title_bar_left_menu");
        tap(item);
        // A further 400 ms after the item's own 250 ms, for the chosen menu screen to finish
        // opening.
        phone.host.waitMs(400);
    }

    /** Continue is enabled once the support log (with the accessories' diagnostics) is built. */
    private void logBuilt() {
        phone.host.waitUntil(() -> phone.host.find("continueButton").isEnabled());
        assertTrue(phone.host.find("continueButton").isEnabled());
    }

    private String opened() {
        Intent i = phone.lastOutside();
        // An empty string when nothing has left the app, so the contains and startsWith checks
        // fail with a readable message and not a null pointer.
        return i == null ? "" : i.getAction() + " " + i.getData();
    }

    @Test
    public void accountsTellHowToLinkMusicAndSkillAndOpenTheVoiceAssistantAccount() {
        menu("Accounts");
        tap("MUSIC");
        tap("Pandora");
        assertTrue(phone.host.describe().contains("Link Music Service"));
        tap("OK");
        assertTrue(opened(), opened().contains("com.amazon.dee.app"));
        tap("SMART ASSISTANT SKILLS");
        tap("OneLink Alexa Skill");
        assertTrue(phone.host.describe().contains("Link OneLink to Alexa"));
        tap("OK");
        assertTrue(opened(), opened().contains("skills-store"));
        tap("SMART HOME ACCOUNTS");
        tap("Amazon Alexa");
        assertNotNull(phone.host.waitFor(AmazonAccountFragmentActivity.class, 2000));
    }

    @Test
    public void emailSupportHandsTheZippedLogWithDiagnosticsToAMailApp() throws Exception {
        menu("Email Support");
        logBuilt();
        tap("support_select_reason");
        tap("Inquiry");
        tap("support_select_device");
        // The device is picked by the paired accessory's own name, and the mail body must repeat
        // that name.
        tap(phone.accessory.name());
        phone.host.type("editText", "The alarm chirps at night");
        tap("continueButton");
        Intent mail = phone.lastOutside();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The log travels as a content URI from the app's own provider authority, and a mail app
        // reads it through the content resolver.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltarix.onelink.logfile", zip.getAuthority());
        assertTrue(zip.getPath().endsWith("ollogs.zip"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Reason: Inquiry") && body.contains("Description: The alarm chirps at night")
                && body.contains("Selected Device Information: " + phone.accessory.name()));
        // The serial appears in the body only through the accessory's diagnostics, which are part
        // of the log that logBuilt waited for.
        assertTrue(body, body.contains(phone.accessory.serial())); // the accessory's own diagnostics log
        try (ZipInputStream in = new ZipInputStream(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(zip))) {
            assertTrue(in.getNextEntry().getName().contains("sizeAndTimeBasedLogFile")); // the app's own log
            // The "\\A" delimiter reads the rest of the first zip entry as one token, so only the
            // app's own log is searched.
            String log = new Scanner(in).useDelimiter("\\A").next();
            assertTrue(log, log.contains("AWS: getDeviceList: Success!"));
        }
    }

    @Test
    public void supportLogNamesTheRoomOfAnAccessoryWithoutDiagnostics() {
        DBAccessory row = new DBAccessory();
        row.name = "Garage Sensor";
        // A row added only to the local database has no diagnostics, so the body has to name the
        // device and room from the stored home data.
        OneLinkDataManager.getInstance().addAccessoryToCurrentHomeLegacy(row, (stored, error) -> { });
        phone.home.updateHomeData();
        // The room is set on the home's own copy after updateHomeData has loaded the new row into
        // it.
        phone.home.accessoryWithIdentifier(row.uniqueIdentifier).setRoomName("Garage");
        menu("Email Support");
        logBuilt();
        tap("support_select_reason");
        tap("Inquiry");
        phone.host.type("editText", "Question");
        tap("continueButton");
        String body = phone.lastOutside().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Device Name: Garage Sensor") && body.contains("Room Name: Garage"));
    }

    @Test
    public void callSupportFaqAndTermsAndPrivacy() {
        // The permission has to be granted before the call button can start its call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        menu("Call Support");
        assertTrue(phone.host.describe().contains("Customer support is available at"));
        tap("button1");
        // button1 is the dialog's positive button; the intent it sends must be a call with a tel:
        // number.
        assertTrue(opened(), opened().startsWith(Intent.ACTION_CALL + " tel:"));
        menu("FAQ");
        assertTrue(opened(), opened().startsWith(Intent.ACTION_VIEW + " http") && opened().contains("faq"));
        menu("Terms and Privacy");
        tap("End User License Agreement");
        assertNotNull(phone.host.waitFor(JardenLegalTextWebViewActivity.class, 2000));
        assertTrue(phone.host.describe().contains("End User License Agreement"));
    }
}
