/*
 * Starts a StandInSpeaker named "Kitchen" for each test and waits until the UPnP host discovers it
 * as a RemoteDevice. The tests then call the AVTransport, RenderingControl, PlayQueue and
 * subscription helpers from WiimuUpnpActionCaller against that device. Every call goes through
 * answer, whose value the tests treat in three ways: as a WiimuActionFailureException when the
 * action fails, as a Map for some reads, or as something out reads a named output from. State
 * builds up within each test, so later assertions depend on the URIs, queues and settings set by
 * earlier calls. tearDown stops the speaker and the UPnP host, so the next test discovers a new
 * device.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.alexa.AlexaLoginStatus;
import com.bravevan.library.model.AlbumInfo;
import com.bravevan.library.model.WiimuBoxChannel;
import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuAVTransport;
import com.bravevan.library.upnp.IWiimuPlayQueue;
import com.bravevan.library.upnp.IWiimuRenderingControl;
import com.bravevan.library.upnp.IWiimuSubscriptionEventCallback;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.UpnpHost;
import com.veltarix.standin.StandInSpeaker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio.DoubanQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueueController;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.CurrentQueueController;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyMappingQueueConstants;
import org.teleal.cling.support.playqueue.callback.model.CurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.model.PlayQueueItem;
import org.teleal.cling.support.playqueue.callback.xml.XmlCurrentQueue;
import org.teleal.cling.support.playqueue.callback.xml.XmlTotalQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.veltarix.onelink.host.UpnpHost.answer;
import static com.veltarix.onelink.host.UpnpHost.out;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The SDK's public calls, as the app reaches them through WiimuUpnpActionCaller, against the stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerCallsTest {
    private StandInSpeaker speaker;
    /**
     * The discovered speaker, which is passed to every SDK call.
     */
    private RemoteDevice device;
    /**
     * Also used by waitForEvents to poll until events arrive.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        // start() returns the speaker itself, which allows the chained call.
        speaker = new StandInSpeaker("Kitchen", UpnpHost.speakerAddress()).start();
        host = new Host(new File("target/screens"));
        // Can come back null, so the assertion stops the test before any call gets a null device.
        device = UpnpHost.waitOnline(host, speaker.udn());
        assertNotNull(device);
    }

    @After
    public void tearDown() {
        speaker.stop();
        UpnpHost.stop();
    }

    @Test
    public void playback() throws Exception {
        IWiimuAVTransport av = WiimuUpnpActionCaller.getAVTransportHelper();
        // No URI has been set yet, so play fails with error code 701.
        Object noMedia = answer(cb -> av.play(device, cb));
        assertEquals(701, ((WiimuActionFailureException) noMedia).getErrorCode());
        answer(cb -> av.setAVTransportURI("http://127.0.0.1/a.mp3", "<DIDL-Lite/>", device, cb));
        answer(cb -> av.play(device, cb));
        assertEquals("PLAYING", out(answer(cb -> av.getTransportInfo(device, cb)), "CurrentTransportState"));
        // 75 seconds is one minute and fifteen seconds, which RelTime reports as "00:01:15".
        answer(cb -> av.seek(75, device, cb));
        assertEquals("00:01:15", out(answer(cb -> av.getPositionInfo(device, cb)), "RelTime"));
        answer(cb -> av.pause(device, cb));
        // Read from the speaker directly, not through the SDK.
        assertEquals("PAUSED_PLAYBACK", speaker.transportState());
        answer(cb -> av.stop(device, cb));
        // Stopping keeps the URI, so the media info still reports it.
        assertEquals("http://127.0.0.1/a.mp3", out(answer(cb -> av.getMediaInfo(device, cb)), "CurrentURI"));
        assertEquals("REPEAT_ALL", out(answer(cb -> av.getTransportSettings(device, cb)), "PlayMode"));
        assertEquals("NETWORK", out(answer(cb -> av.getDeviceCapabilities(device, cb)), "PlayMedia"));
        assertTrue(out(answer(cb -> av.getCurrentTranportActions(device, cb)), "Actions").contains("Play"));
        assertEquals("STOPPED", out(answer(cb -> av.getInfoEx(device, cb)), "CurrentTransportState"));
        assertEquals("URI", out(answer(cb -> av.getPlayType(device, cb)), "PlayType"));
        // With a single URI loaded, next fails with error code 711.
        assertEquals(711, ((WiimuActionFailureException) answer(cb -> av.next(device, cb))).getErrorCode());
    }

    @Test
    public void rendering() throws Exception {
        IWiimuRenderingControl rc = WiimuUpnpActionCaller.getRenderingControlHelper();
        // Both calls return the same helper instance.
        assertSame(rc, WiimuUpnpActionCaller.getRenderingControlHelper());
        answer(cb -> rc.setVolume(55, device, cb));
        assertEquals("55", out(answer(cb -> rc.getVolume(device, cb)), "CurrentVolume"));
        answer(cb -> rc.setMute(true, device, cb));
        // A mute set to true reads back as "1".
        assertEquals("1", out(answer(cb -> rc.getMute(device, cb)), "CurrentMute"));
        answer(cb -> rc.setChannel(WiimuBoxChannel.LEFT, device, cb));
        // getChannel answers with a Map that holds the enum value, not a string.
        assertEquals(WiimuBoxChannel.LEFT, ((Map<?, ?>) answer(cb -> rc.getChannel(device, cb))).get("CurrentChannel"));
        // The device name is the name the speaker was started with.
        assertEquals("Kitchen", out(answer(cb -> rc.getControlDeviceInfo(device, cb)), "DeviceName"));

        AlarmInfo alarm = new AlarmInfo();
        alarm.setName("Wake up");
        alarm.setTime("07:30:00");
        // The alarm goes over as XML built by AlarmInfo.convert2AlarmXml, and it is later read and
        // deleted by its name "Wake up".
        answer(cb -> rc.setAlarmQueue(AlarmInfo.convert2AlarmXml(alarm), device, cb));
        assertTrue(out(answer(cb -> rc.getAlarmQueue("Wake up", device, cb)), "AlarmContext").contains("<Time>07:30:00</Time>"));
        answer(cb -> rc.deleteAlarmQueue("Wake up", device, cb));
        // After the delete, reading the same name fails.
        assertTrue(answer(cb -> rc.getAlarmQueue("Wake up", device, cb)) instanceof WiimuActionFailureException);
        try {
            // Throws at once, before any callback is used, which is why a null callback can be
            // passed.
            rc.getEqualizer(device, null);
            fail("the equalizer is not supported");
        } catch (WiimuActionFailureException expected) {
            assertTrue(expected.getMessage().contains("not supported"));
        }
    }

    @Test
    public void playQueue() throws Exception {
        IWiimuPlayQueue pq = WiimuUpnpActionCaller.getPlayQueueHelper();
        // The ampersand in the first title checks that a title survives the queue XML.
        List<AlbumInfo> tracks = Arrays.asList(track("Song A & B", 1), track("Song C", 2));
        // Creates the "Party" queue with source "MyQueue", no search URL and two tracks.
        answer(cb -> pq.createQueue(PlayQueueXmlCreator.createXml4CreateQueue("Party", "MyQueue", "", tracks), device, cb));
        answer(cb -> pq.appendTracksInQueue(PlayQueueXmlCreator.createXml4AppendTracksInQueueEx("Party", "MyQueue", "", track("Song D", 3)), device, cb));
        // Index 2 plays the second track's URI, so queue indexes start at 1.
        answer(cb -> pq.playQueueWithIndex("Party", 2, device, cb));
        assertEquals("http://127.0.0.1/2.mp3", out(answer(cb -> WiimuUpnpActionCaller.getAVTransportHelper().getPositionInfo(device, cb)), "TrackURI"));
        // Start and end are both 3, which removes only the appended track and leaves two.
        answer(cb -> pq.removeTracksInQueue("Party", 3, 3, device, cb));

        String current = out(answer(cb -> pq.browseQueue("CurrentQueue", device, cb)), "QueueContext");
        // The same CurrentQueue XML is read by two parsers: this one gives the queue name and the
        // decoded titles, and the controller below gives the play URIs.
        CurrentQueueItem parsed = XmlCurrentQueue.convert2CurrentQueue(current);
        assertEquals("Party", parsed.listInfoItem.Name);
        assertEquals(2, parsed.albumInfoList.size());
        assertEquals("Song A & B", parsed.albumInfoList.get(0).title);
        assertEquals("http://127.0.0.1/2.mp3", CurrentQueueController.convert2CurrentQueueItem(current).tracksList.get(1).playUri);

        answer(cb -> pq.setQueueLoopMode(WiimuQueueLoopMode.SHUFFLE_LOOP, device, cb));
        assertEquals(WiimuQueueLoopMode.SHUFFLE_LOOP, ((Map<?, ?>) answer(cb -> pq.getQueueLoopMode(device, cb))).get("LoopMode"));
        // Creates a second queue with no track list, which the two calls below use for a login and
        // for browsing.
        answer(cb -> pq.backupQueue(PlayQueueXmlCreator.createXml4CreateQueue("Douban", "Douban", "", null), device, cb));
        answer(cb -> pq.userRegister("Douban", "alice", "secret", device, cb));
        assertEquals("alice", DoubanQueueController.withXmlConvert(out(answer(cb -> pq.browseQueue("Douban", device, cb)), "QueueContext")).Login_username);

        String total = out(answer(cb -> pq.browseQueue("TotalQueue", device, cb)), "QueueContext");
        PlayQueueItem totalQueue = XmlTotalQueue.convert2TotalQueue(total);
        // Two queues exist at this point, "Party" and the one backed up above, and "Party" is
        // still the current list.
        assertEquals(2, totalQueue.TotalQueue);
        assertEquals("Party", totalQueue.CurrentPlayListName);
        // The backed-up queue is listed first.
        assertEquals("Douban", TotalQueueController.convert2TotalQueueItem(total).QueueList.get(0).Source);

        KeyItem key = new KeyItem();
        key.Name = "Party";
        key.Source = "MyQueue";
        answer(cb -> pq.setKeyMapping(KeyMappingQueueConstants.getSetKeyMappingQueueContext(Arrays.asList(key)), device, cb));
        // The mapping is read back from the XML the speaker returns, so the key's name survives
        // the round trip.
        assertEquals("Party", KeyMappingQueueConstants.convertFromQueueContext(out(answer(cb -> pq.getKeyMapping(device, cb)), "QueueContext")).get(0).Name);
        answer(cb -> pq.setSpotifyPreset(3, device, cb));
        // The text asked for two items and names a Track2 element.
        assertTrue(out(answer(cb -> pq.getQueueOnline("Douban", "42", "0", 2, "1", device, cb)), "QueueContext").contains("<Track2>"));
        // The answer echoes the search text and page.
        assertTrue(out(answer(cb -> pq.searchQueueOnline("Douban", "jazz", 1, device, cb)), "QueueContext").contains("jazz 1"));
        answer(cb -> pq.setQueueRecord("Douban", "42", "like", device, cb));
        answer(cb -> pq.setSongsRecord("Douban", "7", "ban", device, cb));
        // The speaker records only the preset, queue-record and song-record calls, in the order
        // they were made.
        assertEquals(Arrays.asList("SpotifyPreset 3", "queue Douban 42 like", "song Douban 7 ban"), speaker.records());

        // No user has been registered on that source yet, so the login status is "0".
        assertEquals("0", out(answer(cb -> AlexaLoginStatus.getLoginStatus(device, cb)), "LoginStatus"));
        answer(cb -> pq.userRegister("ALEXA", "bob", "pw", device, cb));
        assertEquals("bob", out(answer(cb -> pq.getUserInfo("ALEXA", device, cb)), "UserName"));
        // a queue's name, its search address and a radio key's address keep their ampersands
        answer(cb -> pq.createQueue(PlayQueueXmlCreator.createXml4CreateQueue("Rock & Roll", "MyQueue", "http://127.0.0.1/search?q=rock&page=1", tracks), device, cb));
        // Plays the new queue by its unescaped name, which only works if the speaker stored the
        // name decoded.
        answer(cb -> pq.playQueueWithIndex("Rock & Roll", 1, device, cb));
        assertEquals("http://127.0.0.1/search?q=rock&page=1", XmlCurrentQueue.convert2CurrentQueue(out(answer(cb -> pq.browseQueue("CurrentQueue", device, cb)), "QueueContext")).listInfoItem.SearchUrl);
        assertEquals("Rock & Roll", XmlTotalQueue.convert2TotalQueue(out(answer(cb -> pq.browseQueue("TotalQueue", device, cb)), "QueueContext")).CurrentPlayListName);
        // A radio key carries its own URL, and the ampersand in the query must also survive the
        // mapping XML.
        key.isRadioKey = true;
        key.Url = "http://127.0.0.1/radio?id=1&fmt=mp3";
        answer(cb -> pq.setKeyMapping(KeyMappingQueueConstants.getSetKeyMappingQueueContext(Arrays.asList(key)), device, cb));
        assertEquals(key.Url, KeyMappingQueueConstants.convertFromQueueContext(out(answer(cb -> pq.getKeyMapping(device, cb)), "QueueContext")).get(0).Url);
        answer(cb -> pq.deleteQueue("Party", device, cb));
        // After the delete, browsing the queue by its name fails.
        assertTrue(answer(cb -> pq.browseQueue("Party", device, cb)) instanceof WiimuActionFailureException);
    }

    @Test
    public void eventsOfTheThreeServices() throws Exception {
        // Callbacks arrive on other threads while the test reads the list, so a list that is safe
        // to read while others add to it is used.
        final List<String> events = new CopyOnWriteArrayList<>();
        IWiimuSubscriptionEventCallback collect = new IWiimuSubscriptionEventCallback() {
            public void failed(GENASubscription s, UpnpResponse r, Exception e, String msg) {
                events.add("failed " + msg);
            }

            // Missed events are not recorded.
            public void eventsMissed(GENASubscription s, int n) {
            }

            public void eventReceived(GENASubscription s) {
                // Each event is recorded as the service type followed by its LastChange text,
                // which the waits below match in part, for example Volume val="20".
                events.add(s.getService().getServiceType().getType() + " " + s.getCurrentValues().get("LastChange"));
            }

            public void established(GENASubscription s) {
                events.add("established " + s.getService().getServiceType().getType());
            }

            public void ended(GENASubscription s, CancelReason reason, UpnpResponse r) {
                events.add("ended " + reason);
            }
        };
        // One callback serves all three subscriptions, so every event ends up in the same list.
        WiimuUpnpActionCaller.getSubscriptEventHelper().subscriptEventAVTransport(device, collect);
        WiimuUpnpActionCaller.getSubscriptEventHelper().subscriptEventRenderingControl(device, collect);
        WiimuUpnpActionCaller.getSubscriptEventHelper().subscriptEventPlayQueue(device, collect);
        // Waits until all three subscriptions are established, so that the changes below happen
        // while each of them is active.
        waitForEvents(events, "established AVTransport", "established RenderingControl", "established PlayQueue");
        answer(cb -> WiimuUpnpActionCaller.getAVTransportHelper().setAVTransportURI("http://127.0.0.1/a.mp3", "", device, cb));
        answer(cb -> WiimuUpnpActionCaller.getRenderingControlHelper().setVolume(20, device, cb));
        answer(cb -> WiimuUpnpActionCaller.getPlayQueueHelper().setQueueLoopMode(WiimuQueueLoopMode.LOOP_ONCE, device, cb));
        // The LOOP_ONCE mode is sent in the event as val="1".
        waitForEvents(events, "AVTransportURI val=\"http://127.0.0.1/a.mp3\"", "Volume val=\"20\"", "LoopMode val=\"1\"");
        // Stopping the speaker ends the subscriptions with the reason DEVICE_WAS_REMOVED.
        speaker.stop();
        waitForEvents(events, "ended DEVICE_WAS_REMOVED");
        // The waits do not fail by themselves, so each text is asserted again with the whole list
        // as the message.
        String all = events.toString();
        assertTrue(all, all.contains("established AVTransport") && all.contains("established RenderingControl") && all.contains("established PlayQueue"));
        assertTrue(all, all.contains("AVTransportURI val=\"http://127.0.0.1/a.mp3\""));
        assertTrue(all, all.contains("Volume val=\"20\""));
        assertTrue(all, all.contains("LoopMode val=\"1\""));
        assertTrue(all, all.contains("ended DEVICE_WAS_REMOVED"));
    }

    /** Waits until each text is among the events that came. */
    private void waitForEvents(List<String> events, String... texts) {
        // Each text is matched against the joined list, so it may be any part of any event. The
        // result of waitUntil is not checked here.
        host.waitUntil(() -> Arrays.stream(texts).allMatch(events.toString()::contains));
    }

    private static AlbumInfo track(String title, int n) {
        AlbumInfo a = new AlbumInfo();
        a.title = title;
        a.artist = "Band";
        a.album = "Live";
        a.playUri = "http://127.0.0.1/" + n + ".mp3";
        a.sourceType = "MyQueue";
        return a;
    }
}
