package com.veltarix.onelink.ViewControllers.IssuesList;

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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The issues list, opened from the home screen's status bar when several minor issues are open. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGlidingCollectionViewActivityTest {
    private Host host;
    private StandInAccessory alarm;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        host = new Host(new File("target/screens"));
        new PhoneNetwork(host);
        alarm = HomeHost.accessoryAtHome("Onelink Safe Sound 1A2B", "SN0001");
    }

    @After
    public void tearDown() {
        StandInAccessory.powerOffAll();
    }

    @Test
    public void aStatusTapWithSeveralMinorIssuesOpensTheIssuesList() {
        DetailHost.signedInWith(host, alarm);
        HomeHost.report("SN0001", HomeHost.stateJson("temp", "40"));
        HomeHost.report("SN0001", HomeHost.stateJson("humidity", "90"));
        // Waiting on the summary text means the tap comes only after both reports have been taken
        // in. Tapping earlier could open the list with one issue or none.
        host.waitUntil(() -> host.describe().contains("2 minor issues"));
        assertTrue(host.describe().contains("2 minor issues"));
        host.tap("overallStatusView");
        // The list must open within 2000 ms; waitFor yields null otherwise, and assertNotNull
        // turns that into the failure.
        assertNotNull(host.waitFor(DeviceGlidingCollectionViewActivity.class, 2000));
        assertTrue(host.describe().contains("2 minor issues"));
    }
}
