package com.bravevan.library.mcu;

import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.UpnpHost;
import com.veltarix.standin.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.RemoteDevice;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The MCU link that the SDK opens to a speaker that comes online: commands in order, frames back. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerMcuTest {
    private StandInSpeaker speaker;

    @After
    public void tearDown() {
        if (speaker != null) speaker.stop();
        UpnpHost.stop();
    }

    @Test
    public void commandsGoInOrderAndTheSpeakersFramesComeBack() throws Exception {
        speaker = new StandInSpeaker("Kitchen", UpnpHost.speakerAddress()).start();
        Host host = new Host(new File("target/screens"));
        RemoteDevice device = UpnpHost.waitOnline(host, speaker.udn());
        assertNotNull(device);
        host.waitUntil(() -> speaker.mcu().links() > 0);

        final List<String> frames = new CopyOnWriteArrayList<>();
        ISendCmdManager mcu = WiimuUpnpActionCaller.getSendCmdHelper();
        mcu.setCmdCallback(device, new IWiimuActionCallback() {
            public void success(Map<String, ?> data) {
                frames.add(String.valueOf(data.get("result")));
            }

            public void failure(Throwable e) {
                frames.add("failure " + e);
            }
        });
        mcu.sendCmd(device, "MCU+PAS+GET&");
        mcu.sendCmd(device, "MCU+USB+GET&MCU+MMC+GET&");
        mcu.sendCmd(device, "MCU+PAS+1&");
        host.waitUntil(() -> frames.size() >= 3);
        speaker.mcu().push("MCU+KEY+PLAY&");
        host.waitUntil(() -> frames.size() >= 4);

        // each command goes out once: the link's send timer waits for a send to finish
        assertEquals(Arrays.asList("MCU+PAS+GET&", "MCU+USB+GET&MCU+MMC+GET&", "MCU+PAS+1&"), speaker.mcu().received());
        assertEquals(Arrays.asList("MCU+PAS+0&", "MCU+USB+1&MCU+MMC+0&", "MCU+PAS+1&", "MCU+KEY+PLAY&"), frames);

        // a frame longer than one read's worth of bytes comes back whole
        String name = "MCU+NAM+" + String.join("", Collections.nCopies(300, "x")) + "&";
        speaker.mcu().push(name);
        host.waitUntil(() -> frames.size() >= 5);
        assertEquals(name, frames.get(frames.size() - 1));

        // the SDK drops the link when the speaker goes offline, and its socket closes with it
        SendCmdManagerImpl.getInstatnce().delMCUThread(device);
        host.waitUntil(() -> speaker.mcu().links() == 0);
        assertEquals(0, speaker.mcu().links());
    }
}
