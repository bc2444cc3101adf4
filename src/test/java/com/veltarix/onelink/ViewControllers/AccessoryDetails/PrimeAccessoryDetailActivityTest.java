/*
 * Opens the accessory's detail screen from its home row and checks what it shows and sends. This
 * covers event-history order with pull to refresh, the music player's track and buttons, readings
 * from a state report, and the held alarm test. Each test signs in with one accessory, taps the
 * KITCHEN row and waits for PrimeAccessoryDetailActivity before acting. Values the app writes are
 * read back from the StandInAccessory through get, while values flow the other way through report
 * and HomeHost.report. setUp has HomeHost.startRequestedServices run at every idle, and tearDown
 * powers the accessory off.
 */
package com.veltarix.onelink.ViewControllers.AccessoryDetails;

import com.amazonaws.standin.DeviceCloud;
import com.veltarix.onelink.Managers.OneLinkDataManager;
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

import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The accessory's detail screen: its status and readings, event history, music player and alarm test. */
@RunWith(RobolectricTestRunner.class)
public class PrimeAccessoryDetailActivityTest {
    private Host host;
    private StandInAccessory alarm;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        host.everyIdle(HomeHost::startRequestedServices);
        alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void aRowTapOpensTheHistoryNewestFirstAndPullToRefreshAddsNewEvents() {
        // Alarm state 1, reported before sign-in, is what shows in the history as Alarm tested,
        // the older of the two events whose order is checked.
        alarm.report("alarmState", 1);
        assertNotNull(DetailHost.signedInWith(host, alarm));
        assertTrue(host.tap("KITCHEN"));
        assertNotNull(host.waitFor(PrimeAccessoryDetailActivity.class, 3000));
        host.tap("history_tab");
        host.waitUntil(() -> host.describe().contains("Alarm tested"));
        assertTrue(host.describe().contains("Alarm tested"));
        // No smoke entry yet, so its later appearance can only come from the refresh.
        assertFalse(host.describe().contains("Smoke detected"));

        // State 2 brings up the smoke alarm, seen as alarmHeaderLabel, and later a Smoke detected
        // history entry.
        alarm.report("alarmState", 2);
        // the app shows the smoke alarm over the detail before the accessory clears
        assertTrue(host.describe(), host.waitUntil(() -> host.find("alarmHeaderLabel") != null));
        // Clearing to 0 lets the app close the alarm, so the refresh control can be reached again.
        alarm.report("alarmState", 0);
        // the cloud keeps the smoke in the history, and the app has heard the accessory clear again and closed the alarm
        host.waitUntil(() -> inHistory("smoke_detected") && host.find("refreshControl") != null
                && "0".equals(OneLinkDataManager.getInstance().accessoryWithSerialNumber("SN0001").accessoryData.optString("alarmState")));
        // The refresh only runs once the cloud already holds the smoke event; otherwise the
        // history would reload without it.
        HomeHost.pullToRefresh(host);
        host.waitUntil(() -> {
            String s = host.describe();
            // Newest first means Smoke detected sits above Alarm tested, so its index is smaller;
            // the >= 0 check keeps a missing entry (index -1) from passing.
            return s.indexOf("Smoke detected") >= 0 && s.indexOf("Smoke detected") < s.indexOf("Alarm tested");
        });
        String screen = host.describe();
        assertTrue(screen, screen.indexOf("Smoke detected") >= 0 && screen.indexOf("Smoke detected") < screen.indexOf("Alarm tested"));
    }

    @Test
    public void thePlayerShowsTheAccessorysTrackAndItsButtonsWork() throws Exception {
        // The player starts paused with loop 4 and volume 40, so each control used below produces
        // a visible change.
        alarm.set("player", new JSONObject().put("status", "pause").put("mode", "31").put("loop", "4").put("vol", "40"));
        // A 200 s track shows as 3:20 in the length label: 200 / 60 is 3 minutes with 20 seconds
        // left over.
        alarm.playTrack("Blue Train", "J. Coltrane", "Blue Train Sessions", 200);
        DetailHost.signedInWith(host, alarm);
        host.tap("KITCHEN");
        host.waitFor(PrimeAccessoryDetailActivity.class, 3000);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("Blue Train Sessions")));
        String screen = host.describe();
        // The track title is shown wrapped in double quotes.
        assertTrue(screen, screen.contains("\"Blue Train\"") && screen.contains("J. Coltrane"));
        assertEquals("0:00", ((TextView) host.find("currentPositionLabel")).getText().toString());
        assertEquals("3:20", ((TextView) host.find("songLengthLabel")).getText().toString());

        // All controls are used before the wait, so the wait checks the accessory's combined end
        // state once.
        host.tap("playPauseButton");
        host.tap("toggleLoopButton");
        DetailHost.slide(host, "volumeSlider", 70);
        DetailHost.slide(host, "progressSlider", 50);
        host.tap("micMuteButton");
        host.tap("interruptButton");
        host.waitUntil(() -> {
            JSONObject player = (JSONObject) alarm.get("player");
            // Loop must go from 4 to 0 and status to play, and the accessory's mute must be the
            // opposite of the mute button's checked state.
            return "play".equals(player.opt("status")) && "0".equals(player.opt("loop"))
                    && Integer.valueOf(70).equals(alarm.get("volume")) && Boolean.TRUE.equals(alarm.get("interrupt"))
                    && Boolean.valueOf(!((ToggleButton) host.find("micMuteButton")).isChecked()).equals(alarm.get("mute"));
        });
        JSONObject player = (JSONObject) alarm.get("player");
        assertEquals("play", player.get("status"));
        assertEquals("0", player.get("loop"));
        // For the 200 s track, a label starting 1:4 means 100 to 109 s, about the half that the
        // progress slider moved to 50 asked for.
        assertTrue(host.waitUntil(() -> ((TextView) host.find("currentPositionLabel")).getText().toString().startsWith("1:4")));
        assertEquals(70, alarm.get("volume"));
        assertEquals(Boolean.TRUE, alarm.get("interrupt"));
        assertEquals(!((ToggleButton) host.find("micMuteButton")).isChecked(), alarm.get("mute"));
        host.waitMs(4000); // the slider takes the accessory's volume again 3 s after it was let go
        assertEquals(70, ((SeekBar) host.find("volumeSlider")).getProgress());

        // After ffButton the position label must fall back to a value starting 0:0.
        host.tap("ffButton");
        assertTrue(host.waitUntil(() -> ((TextView) host.find("currentPositionLabel")).getText().toString().startsWith("0:0")));
        host.tap("bluetoothButton");
        // The accessory's a2dp flag and the Bluetooth Mode text are awaited together before either
        // is asserted.
        host.waitUntil(() -> Boolean.TRUE.equals(alarm.get("a2dp")) && host.describe().contains("Bluetooth Mode"));
        assertEquals(Boolean.TRUE, alarm.get("a2dp"));
        assertTrue(host.describe().contains("Bluetooth Mode"));
    }

    @Test
    public void theDetailShowsTheReadingsAndStatusThatTheAccessoryReports() {
        DetailHost.signedInWith(host, alarm);
        host.tap("KITCHEN");
        assertNotNull(host.waitFor(PrimeAccessoryDetailActivity.class, 3000));
        // A humidity of 80 is reported through the cloud state for this serial.
        HomeHost.report(alarm.serial(), HomeHost.stateJson("humidity", "80"));
        assertTrue(host.waitUntil(() -> "80".equals(((TextView) host.find("detail_humidity")).getText().toString())));
        // The status line comes from the same report: a humidity of 80 reads as High humidity.
        assertEquals("High humidity", ((TextView) host.find("detail_status")).getText().toString());
    }

    @Test
    public void holdingTheAlarmTestRunsTheTestOnceAndReportsItsEnd() {
        DetailHost.signedInWith(host, alarm);
        host.tap("KITCHEN");
        assertNotNull(host.waitFor(PrimeAccessoryDetailActivity.class, 3000));
        host.waitMs(500);
        host.tap("test_alarm_btn");
        host.waitMs(300);
        // Holding rightButton for 2 s starts the test; alarmTests reading 1 afterwards shows that
        // one hold starts it only once.
        DetailHost.hold(host, "rightButton", 2000);
        // the accessory ends its test 3 s after it starts it
        host.waitUntil(() -> host.describe().contains("Test Complete") && Integer.valueOf(0).equals(alarm.get("alarm")));
        String screen = host.describe();
        assertTrue(screen, screen.contains("Test Complete"));
        assertEquals(1, alarm.get("alarmTests"));
        assertEquals(0, alarm.get("alarm"));
    }

    /** Whether the cloud's event history of the accessory holds the event. */
    private static boolean inHistory(String event) {
        // Fetches SN0001's event history as raw text and searches it for the event name, so any
        // occurrence counts.
        try {
            return DeviceCloud.invoke("onelink_event_history_get", new JSONObject().put("device_id", "SN0001").toString()).contains(event);
        } catch (JSONException e) {
            // The JSONException from building the request is rethrown unchecked so the method can
            // be called inside waitUntil's lambda.
            throw new IllegalStateException(e);
        }
    }
}
