/*
 * Robolectric test of a speaker's online lifecycle. A speaker on this machine is found by UPnP
 * search, and the SDK's listeners record it in OnlineDevcieManager.onlineDevMap and add it to
 * SendCmdManagerImpl.uartThreadMap. Stopping the speaker removes both entries. Restarting it with
 * its multicast unheard must still find it through the remembered-device history. The maps are
 * static, so tearDown stops the speaker and the UPnP host to leave nothing running for the next
 * test.
 */
package com.bravevan.library.app;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.bravevan.library.mcu.SendCmdManagerImpl;
import com.bravevan.library.onlineprotect.OnlineDevcieManager;
import com.bravevan.library.onlineprotect.utils.IPScanUtils;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.UpnpHost;
import com.veltarix.standin.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.model.meta.RemoteDevice;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's speaker SDK finds the speaker, keeps it online, drops it and finds it again from memory. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerDiscoveryTest {
    private StandInSpeaker speaker;

    @After
    public void tearDown() {
        // speaker is null when the test failed before creating it.
        if (speaker != null) speaker.stop();
        UpnpHost.stop();
    }

    @Test
    public void searchFindsTheSpeakerTheRegistryDropsItAndTheRememberedScanFindsItAgain() throws Exception {
        String address = UpnpHost.speakerAddress();
        speaker = new StandInSpeaker("Kitchen", address).start();
        Host host = new Host(new File("target/screens"));
        // the phone remembers the speaker on this network from an earlier session
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The history entry is address@udn@ followed by CRLF, filed under the current SSID without
        // the quotes Android puts around it. It is written before the search so that the later
        // scan can read it.
        IPScanUtils.writeHistoryData(address + "@" + speaker.udn() + "@\r\n", wifi.getConnectionInfo().getSSID().replace("\"", ""));

        RemoteDevice found = UpnpHost.waitOnline(host, speaker.udn());
        assertNotNull("the search finds the speaker", found);
        // the listener marks the speaker online and opens its MCU link after it lists it
        host.waitUntil(() -> SendCmdManagerImpl.uartThreadMap.containsKey(speaker.udn().toString()));
        assertEquals("Kitchen", found.getDetails().getFriendlyName());
        assertEquals(speaker.udn().toString(), OnlineDevcieManager.onlineDevMap.get(address));
        assertTrue(SendCmdManagerImpl.uartThreadMap.containsKey(speaker.udn().toString()));

        speaker.stop();
        // waitOffline reports whether the registry removed the device within its wait, hence the
        // assertTrue.
        assertTrue("the registry drops it", UpnpHost.waitOffline(host, speaker.udn()));
        // the listener marks it offline and closes its MCU link after it drops it
        host.waitUntil(() -> !SendCmdManagerImpl.uartThreadMap.containsKey(speaker.udn().toString()));
        assertNull(OnlineDevcieManager.onlineDevMap.get(address));
        assertFalse(SendCmdManagerImpl.uartThreadMap.containsKey(speaker.udn().toString()));

        // back on the network, but its multicast does not reach the phone: the search misses it
        speaker.start(false);
        // After start(false) only the history scan can find the speaker, so success shows that the
        // remembered entry is used.
        assertNotNull("the remembered-devices scan finds it", UpnpHost.waitOnline(host, speaker.udn()));
    }
}
