/*
 * Signs in a user whose one accessory is onboarded into a home and room, then checks what the app
 * does with what that accessory sends. A reported state reaches the home status label, the row and
 * the alarm modal; a push becomes a system notification; a renewed push token replaces the old one
 * in the cloud. setUp builds the chain in order: fresh app, phone network, cloud user, accessory,
 * onboarding, sign-in, and the app finding the accessory. Tests read app state through the
 * OneLinkDataManager and OnelinkNotificationManager singletons, and cloud state through
 * DeviceCloud.
 */
package com.veltarix.onelink.Managers.NotificationManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.amazonaws.standin.DeviceCloud;
import com.google.firebase.iid.FirebaseInstanceId;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.core.models.AccessoryStatus;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkNotificationType;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What an accessory reports, a push and a new push token, as a signed-in user with one accessory
 * at home sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class OnelinkNotificationManagerTest {
    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "Secret#123";
    private Host host;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        String userId = HomeHost.newUser(EMAIL, PASSWORD);
        StandInAccessory alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
        // The home and room names given here are the ones the push notification's text must carry.
        DetailHost.onboarded(userId, alarm, "Beach House", "Kitchen");
        HomeHost.signIn(host, EMAIL, PASSWORD);
        // Waiting until the app has found the accessory means the reports and pushes below reach a
        // known row.
        DetailHost.found(host, alarm);
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void aReportedStateShowsOnTheRowTheHomeStatusAndAsANotificationMostUrgentFirst() {
        // Low battery comes first, so the later smoke report can show that the more urgent state
        // replaces it.
        HomeHost.report("SN0001", HomeHost.stateJson("lowbattery", null));
        // Both conditions are awaited together, so neither assert below races the screen.
        host.waitUntil(() -> AccessoryStatus.lowBattery.overallStatusText().equals(statusLabel()) && host.find("alarmCloseModal") != null);
        assertEquals(AccessoryStatus.lowBattery.overallStatusText(), statusLabel());
        assertNotNull(host.find("alarmCloseModal"));

        HomeHost.report("SN0001", HomeHost.stateJson("smoke", null));
        host.waitUntil(() -> AccessoryStatus.smokeDetected.overallStatusText().equals(statusLabel()) && host.describe().contains("Smoke"));
        assertEquals(AccessoryStatus.smokeDetected.overallStatusText(), statusLabel());
        assertTrue(host.describe().contains("Smoke"));

        // The two reports may have left more than one modal, so it taps up to three times, pausing
        // 1.5 s for each, and stops once none is found.
        for (int i = 0; i < 3 && host.find("alarmCloseModal") != null; i++) {
            host.tap("alarmCloseModal");
            host.waitMs(1500);
        }
        assertNull(host.find("alarmCloseModal"));
        // Once the modals are closed the model must still hold smoke, the more urgent state,
        // rather than the earlier low battery.
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001");
        assertEquals(AccessoryStatus.smokeDetected, accessory.viewModel.status);
        assertTrue(host.describe().contains(AccessoryStatus.smokeDetected.cellAttributedText().toString()));
    }

    private String statusLabel() {
        // Reads the home screen's overall status label straight from the top activity's view.
        return ((TextView) host.top().findViewById(R.id.overallStatusLabel)).getText().toString();
    }

    @Test
    public void aPushBecomesASystemNotificationThatOpensTheAppAndJoinsTheInAppQueue() throws Exception {
        // The push is asserted accepted, then the host is idled so the app has handled it before
        // the notification service is read.
        assertTrue(HomeHost.push("SN0001", "co"));
        host.idle();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, so posting the same push twice would fail here.
        assertEquals(1, shown.size());
        String text = String.valueOf(shadowOf(shown.get(0)).getContentText());
        assertTrue(text, text.contains("Kitchen") && text.contains("Beach House"));
        PendingIntent open = shown.get(0).contentIntent;
        // The intent that the notification's tap sends must carry the immutable flag.
        assertTrue((shadowOf(open).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // Sending the intent as a tap would, then reading the next started activity, shows which
        // screen it opens.
        open.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SlideOutMenuActivity.class.getName(), started.getComponent().getClassName());

        // Besides the system notification, the "co" push joins the accessory's in-app
        // notifications as carbonMonoxide.
        assertTrue(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001").hasNotification(OneLinkNotificationType.carbonMonoxide));
    }

    @Test
    public void aNewPushTokenIsStoredAndSentToTheCloud() {
        // The token from sign-in must already exist for the renewal below to be compared against
        // it.
        String before = OnelinkNotificationManager.getInstance().token();
        assertNotNull(before);

        // Clearing the stored instance-id preferences is what makes the next getToken return a
        // different token, as assertNotEquals later checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().clear().commit();
        String renewed = FirebaseInstanceId.getInstance().getToken();
        // the app's cloud calls move the device's subscription to the new token
        host.waitUntil(() -> {
            // recordEvent returns the tokens the cloud would notify for this event, so the list
            // shows which token the device is subscribed with.
            List<String> subscribed = DeviceCloud.recordEvent("SN0001", "test_detected");
            return subscribed.contains(renewed) && !subscribed.contains(before);
        });

        assertNotEquals(before, renewed);
        // The manager's stored token follows the renewal.
        assertEquals(renewed, OnelinkNotificationManager.getInstance().token());
        List<String> subscribed = DeviceCloud.recordEvent("SN0001", "test_detected");
        assertTrue(subscribed.contains(renewed));
        assertFalse(subscribed.contains(before));
    }
}
