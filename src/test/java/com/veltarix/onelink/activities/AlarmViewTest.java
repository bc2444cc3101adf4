package com.veltarix.onelink.activities;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The full-screen alarm that an accessory's smoke or CO report brings up, and hold-to-silence. */
@RunWith(RobolectricTestRunner.class)
public class AlarmViewTest {
    private Host host;
    private StandInAccessory alarm;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        // Services the app asks to start are started at each idle point; without this, the alarm
        // path that runs through them would never be reached.
        host.everyIdle(HomeHost::startRequestedServices);
        alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void aSmokeReportShowsTheAlarmAndHoldingSilencesTheAccessory() {
        DetailHost.signedInWith(host, alarm);
        // The accessory is put into the alarm state first, then reports it. The hold can later be
        // checked by reading the accessory's own alarm value.
        alarm.set("alarm", 2);
        alarm.report("alarmState", 2);
        host.waitUntil(() -> host.describe().contains("SMOKE DETECTED") && host.describe().contains("Smoke detected in Kitchen at Home."));
        String screen = host.describe();
        assertTrue(screen, screen.contains("SMOKE DETECTED") && screen.contains("Smoke detected in Kitchen at Home."));
        // The icon is held for 2500 ms; holding is what the screen treats as silencing.
        DetailHost.hold(host, "alarmTriangleImage", 2500);
        // Both conditions must hold: the accessory is back at 0, and the alarm screen is gone
        // after the accessory reports.
        host.waitUntil(() -> Integer.valueOf(0).equals(alarm.get("alarm")) && !host.describe().contains("SMOKE DETECTED"));
        // silenced on the accessory, which reports it idle again: the alarm screen goes away
        assertEquals(0, alarm.get("alarm"));
        assertFalse(host.describe().contains("SMOKE DETECTED"));
    }

    @Test
    public void anAccessoryFoundOnTheNetworkStillRaisesTheAlarmAfterARestart() {
        DetailHost.signedInWith(host, alarm);
        host.endProcess();
        host.launch();
        // The home screen must read "Everything is OK" again before the new report, so the alarm
        // that follows can only come from the relaunched process.
        host.waitUntil(() -> host.describe().contains("Everything is OK"));
        assertTrue(host.describe().contains("Everything is OK"));
        alarm.set("alarm", 2);
        alarm.report("alarmState", 2);
        host.waitUntil(() -> host.describe().contains("SMOKE DETECTED"));
        assertTrue(host.describe().contains("SMOKE DETECTED"));
    }
}
