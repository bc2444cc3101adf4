package com.veltarix.onelink.Managers;

import android.app.Dialog;
import android.view.MotionEvent;

import com.veltarix.onelink.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The firmware check and update of an accessory, from its row's firmware button. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareManagerTest {
    private Host host;
    private StandInAccessory alarm;
    /** The app's timers (the check's 1 s delay, the update's 1 min wait and 10 s polls) run on it. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        StandInAccessory.powerOffAll();
    }

    @Test
    public void theCheckShowsUpToDateOrAnUpdateThatDownloadsAndEndsInSuccessOrError() {
        DetailHost.signedInWith(host, alarm);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // the cloud knows of an update, but the accessory already runs it
        HomeHost.report("SN0001", "{\"otaStatus\":\"{\\\"statusCode\\\":5}\"}");
        host.waitUntil(() -> host.find("FIRMWARE UPGRADE") != null);
        assertTrue(host.tap("FIRMWARE UPGRADE"));
        host.waitMs(300);
        assertTrue(screenHas(R.string.CheckFor1Checkfpdates));
        // a tap beside the dialog leaves it up
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
        assertTrue(dialog.isShowing());
        after(1, TimeUnit.SECONDS, R.string.FIRMWARE_UP_TO_DATE);
        assertTrue(screenHas(R.string.FIRMWARE_UP_TO_DATE));
        host.tap("OK");
        host.waitMs(500);

        update();
        assertTrue(screenHas(R.string.FIRMWARE_UPDATING));
        after(70, TimeUnit.SECONDS, R.string.FIRMWARE_UPDATE_SUCCESSFUL);
        assertTrue(screenHas(R.string.FIRMWARE_UPDATE_SUCCESSFUL));
        host.tap("OK");
        host.waitUntil(() -> !host.describe().contains("FIRMWARE UPGRADE")
                && !host.describe().contains(RuntimeEnvironment.getApplication().getString(R.string.FIRMWARE_UPDATE_OVERALL_STATUS)));
        // the accessory reports its new status and version: the row and the status clear
        String screen = host.describe();
        assertFalse(screen, screen.contains("FIRMWARE UPGRADE") || screen.contains(RuntimeEnvironment.getApplication().getString(R.string.FIRMWARE_UPDATE_OVERALL_STATUS)));

        alarm.set("otaResult", 8);
        update();
        after(70, TimeUnit.SECONDS, R.string.FIRMWARE_UPDATE_STATUS_ERROR);
        assertTrue(screenHas(R.string.FIRMWARE_UPDATE_STATUS_ERROR));
    }

    /** The accessory has an update ready; it is checked and started from the row. */
    private void update() {
        DetailHost.firmware("SN0001", 5);
        host.waitUntil(() -> host.find("FIRMWARE UPGRADE") != null);
        host.tap("FIRMWARE UPGRADE");
        host.waitMs(300);
        after(1, TimeUnit.SECONDS, R.string.FIRMWARE_UPDATE_AVAILABLE);
        assertTrue(screenHas(R.string.FIRMWARE_UPDATE_AVAILABLE));
        host.tap(RuntimeEnvironment.getApplication().getString(R.string.UPDATE));
        // the accessory applies the update and ends in success or error 2 s later
        host.waitUntil(() -> Integer.valueOf(7).equals(alarm.get("otaStatus")) || Integer.valueOf(8).equals(alarm.get("otaStatus")));
    }

    /** Moves the app's timers on, then waits until the screen shows the text that the accessory's answer brings. */
    private void after(long time, TimeUnit unit, int shows) {
        clock.advanceTimeBy(time, unit);
        host.waitUntil(() -> host.describe().contains(RuntimeEnvironment.getApplication().getString(shows)));
    }

    private boolean screenHas(int text) {
        String screen = host.describe();
        if (!screen.contains(RuntimeEnvironment.getApplication().getString(text))) System.out.println(screen);
        return screen.contains(RuntimeEnvironment.getApplication().getString(text));
    }
}
