package com.veltarix.onelink.host;

import com.bravevan.library.alexa.AlexaLoginStatus;
import com.bravevan.library.mcu.ISendCmdManager;
import com.bravevan.library.model.AlbumInfo;
import com.bravevan.library.model.WiimuBoxChannel;
import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuAVTransport;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.IWiimuPlayQueue;
import com.bravevan.library.upnp.IWiimuRenderingControl;
import com.bravevan.library.upnp.IWiimuSubscriptionEventCallback;
import com.bravevan.library.upnp.impl.WiimuServiceScanner;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.veltarix.standin.StandInAccessory;
import com.veltarix.standin.StandInSpeaker;
import com.zentalia.alexa.action.AlexaRequestAction;
import com.zentalia.alexa.listener.AmazonAlexaRequestListener;
import com.zentalia.alexa.model.AlexaLoginItem;

import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.mediamanager.BrowseDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.BrowseMedia;
import org.teleal.cling.support.playqueue.callback.mediamanager.CreateDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.DeleteDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.DeleteMedia;
import org.teleal.cling.support.playqueue.callback.mediamanager.DowloadXml2TaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.DownloadTaskXmlCreator;
import org.teleal.cling.support.playqueue.callback.mediamanager.ParserDowloadXml2ItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.PauseDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.ResumeDownloadTask;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.BaseDownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.DownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.FinishDownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlCurrentQueue;
import org.teleal.cling.support.playqueue.callback.xml.XmlTotalQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The start command's "speaker" example run: a stand-in accessory joins the home network with its
 * speaker module, the app's speaker SDK finds it and subscribes to its three services' events, and
 * each SDK call is made against it and its answer printed, with the events that follow; then its
 * downloads and media library, and its settings over HTTPS.
 */
public final class SpeakerDemo {
    /**
     * Only static methods; no instances.
     */
    private SpeakerDemo() {
    }

    public static void run(Host host) throws Exception {
        // The serial ends in the current nanoTime in upper-case hex, e.g. SNDEMO1A2B, so each run
        // announces a new device.
        StandInAccessory accessory = HomeHost.accessoryAtHome("Demo speaker", "SNDEMO" + Long.toHexString(System.nanoTime()).toUpperCase());
        // An accessory without a speaker module gives null; discovery is then reported as not
        // found.
        StandInSpeaker speaker = accessory.speaker();
        // Subscription callbacks append here while events reads and clears the list; a
        // copy-on-write list lets the loop run over a snapshot.
        List<String> events = new CopyOnWriteArrayList<>();
        try {
            RemoteDevice d = speaker == null ? null : UpnpHost.waitOnline(host, speaker.udn());
            say("discovery: " + (d == null ? "not found" : d.getDisplayString() + " at " + d.getIdentity().getDescriptorURL()));
            // Returning here still runs the finally block, which powers the accessory off.
            if (d == null) return;
            subscribe(d, events);
            // The first look shows the subscriptions being set up and their initial events.
            events(host, events);
            IWiimuAVTransport av = WiimuUpnpActionCaller.getAVTransportHelper();
            // The transport needs a URI before play; the loopback address points the speaker at
            // this machine.
            call("setAVTransportURI", cb -> av.setAVTransportURI("http://127.0.0.1/demo.mp3", "", d, cb));
            call("play", cb -> av.play(d, cb));
            call("seek 75", cb -> av.seek(75, d, cb));
            call("getPositionInfo", cb -> av.getPositionInfo(d, cb));
            call("pause", cb -> av.pause(d, cb));
            call("getTransportInfo", cb -> av.getTransportInfo(d, cb));
            call("stop", cb -> av.stop(d, cb));
            // Next with no queue is expected to be refused; call prints the failure instead of
            // throwing.
            call("next (no queue)", cb -> av.next(d, cb));
            call("getMediaInfo", cb -> av.getMediaInfo(d, cb));
            call("getTransportSettings", cb -> av.getTransportSettings(d, cb));
            call("getDeviceCapabilities", cb -> av.getDeviceCapabilities(d, cb));
            call("getCurrentTranportActions", cb -> av.getCurrentTranportActions(d, cb));
            call("getInfoEx", cb -> av.getInfoEx(d, cb));
            call("getPlayType", cb -> av.getPlayType(d, cb));
            // Shows the LastChange events caused by the transport calls above.
            events(host, events);

            IWiimuRenderingControl rc = WiimuUpnpActionCaller.getRenderingControlHelper();
            call("setVolume 40", cb -> rc.setVolume(40, d, cb));
            call("getVolume", cb -> rc.getVolume(d, cb));
            call("setMute", cb -> rc.setMute(true, d, cb));
            call("getMute", cb -> rc.getMute(d, cb));
            call("setChannel LEFT", cb -> rc.setChannel(WiimuBoxChannel.LEFT, d, cb));
            call("getChannel", cb -> rc.getChannel(d, cb));
            call("getControlDeviceInfo", cb -> rc.getControlDeviceInfo(d, cb));
            AlarmInfo alarm = new AlarmInfo();
            alarm.setName("Wake up");
            alarm.setTime("07:30:00");
            // The alarm is created, read back and deleted by the same name.
            call("setAlarmQueue", cb -> rc.setAlarmQueue(AlarmInfo.convert2AlarmXml(alarm), d, cb));
            call("getAlarmQueue", cb -> rc.getAlarmQueue("Wake up", d, cb));
            call("deleteAlarmQueue", cb -> rc.deleteAlarmQueue("Wake up", d, cb));
            call("getEqualizer", cb -> rc.getEqualizer(d, cb));
            events(host, events);

            IWiimuPlayQueue pq = WiimuUpnpActionCaller.getPlayQueueHelper();
            AlbumInfo a = track("First song", 1), b = track("Second song", 2);
            call("createQueue", cb -> pq.createQueue(PlayQueueXmlCreator.createXml4CreateQueue("Party", "MyQueue", "", Arrays.asList(a, b)), d, cb));
            call("appendTracksInQueue", cb -> pq.appendTracksInQueue(PlayQueueXmlCreator.createXml4AppendTracksInQueueEx("Party", "MyQueue", "", track("Third song", 3)), d, cb));
            call("playQueueWithIndex 2", cb -> pq.playQueueWithIndex("Party", 2, d, cb));
            // Removes range 3 to 3, which is the third song appended above.
            call("removeTracksInQueue 3-3", cb -> pq.removeTracksInQueue("Party", 3, 3, d, cb));
            Object current = UpnpHost.answer(cb -> pq.browseQueue("CurrentQueue", d, cb));
            // The queue answer's QueueContext output is parsed and only its track count is
            // printed.
            say("browseQueue CurrentQueue -> " + XmlCurrentQueue.convert2CurrentQueue(UpnpHost.out(current, "QueueContext")).albumInfoList.size() + " tracks");
            call("setQueueLoopMode SHUFFLE_LOOP", cb -> pq.setQueueLoopMode(WiimuQueueLoopMode.SHUFFLE_LOOP, d, cb));
            call("getQueueLoopMode", cb -> pq.getQueueLoopMode(d, cb));
            // A second named queue with no tracks is backed up, so that TotalQueue below lists
            // more than the Party queue.
            call("backupQueue Douban", cb -> pq.backupQueue(PlayQueueXmlCreator.createXml4CreateQueue("Douban", "Douban", "", null), d, cb));
            call("userRegister Douban", cb -> pq.userRegister("Douban", "alice", "secret", d, cb));
            Object total = UpnpHost.answer(cb -> pq.browseQueue("TotalQueue", d, cb));
            say("browseQueue TotalQueue -> " + XmlTotalQueue.convert2TotalQueue(UpnpHost.out(total, "QueueContext")).infoMap.keySet());
            call("getKeyMapping", cb -> pq.getKeyMapping(d, cb));
            call("setSpotifyPreset 2", cb -> pq.setSpotifyPreset(2, d, cb));
            call("searchQueueOnline", cb -> pq.searchQueueOnline("Douban", "jazz", 1, d, cb));
            call("setQueueRecord", cb -> pq.setQueueRecord("Douban", "42", "like", d, cb));
            call("setSongsRecord", cb -> pq.setSongsRecord("Douban", "7", "ban", d, cb));
            // The login status is read before and after registering a user under that source, so
            // the two lines show the change.
            call("AlexaLoginStatus", cb -> AlexaLoginStatus.getLoginStatus(d, cb));
            call("userRegister ALEXA", cb -> pq.userRegister("ALEXA", "ann", "secret", d, cb));
            call("AlexaLoginStatus", cb -> AlexaLoginStatus.getLoginStatus(d, cb));
            // Deleting Party last leaves the speaker without the queue this run created.
            call("deleteQueue Party", cb -> pq.deleteQueue("Party", d, cb));
            events(host, events);

            // The media manager's download and library actions go to the play-queue service found
            // on the device.
            Service media = WiimuServiceScanner.findPlayQueueService(d);
            // These are raw ActionCallbacks, so they go through run rather than call.
            run("CreateDownloadTask First song, Second song", new CreateDownloadTask(media, DownloadTaskXmlCreator.creatorContext2Xml(Arrays.asList(a, b))));
            List<DownloadTaskItemInfo> tasks = downloads(media);
            // Needs at least two listed tasks; with fewer, get throws and the finally block still
            // powers off.
            run("PauseDownloadTask " + tasks.get(0).title, new PauseDownloadTask(media, tasks.get(0).taskID, ""));
            downloads(media);
            run("ResumeDownloadTask " + tasks.get(0).title, new ResumeDownloadTask(media, tasks.get(0).taskID, ""));
            // Deletes the second task together with its file; after this only the first task is
            // listed.
            run("DeleteDownloadTask " + tasks.get(1).title, new DeleteDownloadTask(media, tasks.get(1).taskID, DeleteDownloadTask.DeleteFile_Task_And_File, ""));
            downloads(media);
            speaker.finishDownloads();
            say("(the speaker finishes its running downloads)");
            List<BaseDownloadTaskItemInfo> files = library(media);
            // Each file is deleted by its fileID under the root "0"; library's items are cast to
            // the finished-task type to read it.
            for (BaseDownloadTaskItemInfo f : files) run("DeleteMedia " + f.title, new DeleteMedia(media, "0", "audio", "*", String.valueOf(((FinishDownloadTaskItemInfo) f).fileID)));
            // Browsed again to print what remains after the deletes.
            library(media);

            // The HTTPS commands go straight to the accessory's own address, not through UPnP.
            String ip = accessory.address();
            AlexaLoginItem tokens = new AlexaLoginItem();
            tokens.access_token = "Atza-demo";
            tokens.refresh_token = "Atzr-demo";
            https("setAmazonAlexaToken (HTTPS)", l -> AlexaRequestAction.setAmazonAlexaToken(RuntimeEnvironment.getApplication(), ip, tokens, l));
            https("setDeviceAlexaLanguage de-DE", l -> AlexaRequestAction.setDeviceAlexaLanguage(ip, "de-DE", l));
            https("getDeviceAlexaLanguage", l -> AlexaRequestAction.getDeviceAlexaLanguage(ip, l));
            https("setSoundState 0", l -> AlexaRequestAction.setSoundState(ip, "0", l));
            https("getSoundState", l -> AlexaRequestAction.getSoundState(ip, l));
            https("userLogout", l -> AlexaRequestAction.userLogout(ip, l));

            ISendCmdManager mcu = WiimuUpnpActionCaller.getSendCmdHelper();
            // Commands are sent only once the speaker's MCU has at least one link.
            host.waitUntil(() -> speaker.mcu().links() > 0);
            List<String> frames = new CopyOnWriteArrayList<>();
            // The callback is set before any command, so no returned frame is missed.
            mcu.setCmdCallback(d, new IWiimuActionCallback() {
                public void success(Map<String, ?> data) {
                    say("MCU frame <- " + data.get("result"));
                    frames.add(String.valueOf(data.get("result")));
                }

                public void failure(Throwable e) {
                    say("MCU failure " + e);
                    frames.add("failure");
                }
            });
            mcu.sendCmd(d, "MCU+PAS+GET&");
            // One call carries two commands joined by &, so two sends are made in all.
            mcu.sendCmd(d, "MCU+USB+GET&MCU+MMC+GET&");
            // Waits for two callback results, each either a frame or a failure.
            host.waitUntil(() -> frames.size() >= 2);
            say("MCU commands the speaker received: " + speaker.mcu().received());
        } finally {
            accessory.powerOff();
            // Waits for the device to go offline only if it had a speaker to go online with.
            if (speaker != null) UpnpHost.waitOffline(host, speaker.udn());
            // The last look shows the subscriptions ending as the device leaves.
            events(host, events);
            say("speaker left; online now: " + UpnpHost.browseListener().getOnlineDevices().size());
        }
    }

    /** Subscribes to the events of the speaker's AVTransport, RenderingControl and PlayQueue; they are kept in events. */
    private static void subscribe(RemoteDevice d, List<String> events) throws Exception {
        // One callback serves all three services; each outcome becomes a text line naming the
        // service type.
        IWiimuSubscriptionEventCallback keep = new IWiimuSubscriptionEventCallback() {
            public void failed(GENASubscription s, UpnpResponse r, Exception e, String msg) {
                events.add("subscription failed: " + msg);
            }

            public void eventsMissed(GENASubscription s, int n) {
                events.add(n + " events missed");
            }

            public void eventReceived(GENASubscription s) {
                Object change = s.getCurrentValues().get("LastChange");
                // The initial event has no LastChange. Otherwise the Event and InstanceID wrapper
                // tags are removed, e.g. <Event><InstanceID val="0"><Volume
                // val="40"/></InstanceID></Event> becomes <Volume val="40"/>.
                events.add(s.getService().getServiceType().getType() + (change == null ? " initial event: nothing changed yet"
                        : " LastChange " + change.toString().replaceAll("</?Event>|</?InstanceID[^>]*>", "")));
            }

            public void established(GENASubscription s) {
                events.add("subscribed to " + s.getService().getServiceType().getType());
            }

            public void ended(GENASubscription s, CancelReason reason, UpnpResponse r) {
                events.add("subscription to " + s.getService().getServiceType().getType() + " ended: " + reason);
            }
        };
        WiimuUpnpActionCaller.getSubscriptEventHelper().subscriptEventAVTransport(d, keep);
        WiimuUpnpActionCaller.getSubscriptEventHelper().subscriptEventRenderingControl(d, keep);
        WiimuUpnpActionCaller.getSubscriptEventHelper().subscriptEventPlayQueue(d, keep);
    }

    /** Prints the events that came since the last look. */
    private static void events(Host host, List<String> events) {
        // Gives pending events 300 ms to arrive before they are printed.
        host.waitMs(300);
        for (String e : events) say("  event: " + e);
        events.clear();
    }

    /** Runs a media-manager callback on the app's control point and prints its outcome. */
    private static ActionInvocation run(String what, ActionCallback callback) throws Exception {
        ActionInvocation done = UpnpHost.execute(callback);
        // A null label prints nothing; downloads and library use it and print their own summary.
        if (what != null) say(what + " -> " + (done.getFailure() == null ? "ok" : "failure: " + done.getFailure().getMessage()));
        return done;
    }

    private static List<DownloadTaskItemInfo> downloads(Service media) throws Exception {
        // Browses at most 10 tasks starting at index 1 and parses the TaskContext output.
        List<DownloadTaskItemInfo> tasks = DowloadXml2TaskItemInfo.parse(UpnpHost.out(run(null, new BrowseDownloadTask(media, "DownloadTask", 10, 1)).getOutputMap(), "TaskContext"));
        StringBuilder sb = new StringBuilder();
        // The separator goes in only once something has been appended, giving "A (task 1, status
        // s), B (...)".
        for (DownloadTaskItemInfo t : tasks) sb.append(sb.length() > 0 ? ", " : "").append(t.title).append(" (task ").append(t.taskID).append(", status ").append(t.status).append(')');
        say("BrowseDownloadTask -> [" + sb + "]");
        return tasks;
    }

    private static List<BaseDownloadTaskItemInfo> library(Service media) throws Exception {
        // Browses the audio children of root "0" with filter "*", at most 10 starting at index 1,
        // and parses the Result output.
        List<BaseDownloadTaskItemInfo> files = ParserDowloadXml2ItemInfo.parsefinishedtask(UpnpHost.out(run(null, new BrowseMedia(media, "0", "BrowseDirectChildren", "audio", "*", 10, 1)).getOutputMap(), "Result"));
        StringBuilder sb = new StringBuilder();
        for (BaseDownloadTaskItemInfo f : files) sb.append(sb.length() > 0 ? ", " : "").append(f.title).append(" (").append(f.album).append(", file ").append(((FinishDownloadTaskItemInfo) f).fileID).append(')');
        say("BrowseMedia -> [" + sb + "]");
        return files;
    }

    /** One of the speaker module's commands over HTTPS, and its answer. */
    private static void https(String what, Consumer<AmazonAlexaRequestListener> call) throws InterruptedException {
        // Capacity 1 with offer: a second answer is dropped instead of blocking the listener.
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        call.accept(new AmazonAlexaRequestListener() {
            public void onSuccess(String s) {
                answer.offer(s);
            }

            public void onFailure(Exception e) {
                answer.offer("failure: " + e);
            }
        });
        // Waits at most 10 s; a missing answer is printed as "no answer".
        String s = answer.poll(10, TimeUnit.SECONDS);
        say(what + " -> " + (s == null ? "no answer" : s));
    }

    private static void call(String what, UpnpHost.Call call) {
        try {
            Object answer = UpnpHost.answer(call);
            // UpnpHost.answer gives the output map on success and a Throwable otherwise.
            say(what + " -> " + (answer instanceof Map ? text((Map<?, ?>) answer) : "failure: " + ((Throwable) answer).getMessage()));
        } catch (Exception e) {
            // An exception thrown by the call itself, before any answer, is printed as refused.
            say(what + " -> refused: " + e.getMessage());
        }
    }

    private static String text(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Action outputs are unwrapped from ActionArgumentValue to their plain value.
            Object v = e.getValue() instanceof org.teleal.cling.model.action.ActionArgumentValue ? ((org.teleal.cling.model.action.ActionArgumentValue) e.getValue()).getValue() : e.getValue();
            String s = String.valueOf(v);
            // Values longer than 60 characters are cut, e.g. a 100-character XML string prints its
            // first 60 characters and "...".
            sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(s.length() > 60 ? s.substring(0, 60) + "..." : s);
        }
        return sb.append('}').toString();
    }

    private static AlbumInfo track(String title, int n) {
        AlbumInfo a = new AlbumInfo();
        a.title = title;
        a.artist = "Band";
        a.album = "Live";
        a.playUri = "http://127.0.0.1/" + n + ".mp3";
        // The source type matches the "MyQueue" source name passed to createQueue and
        // appendTracksInQueue.
        a.sourceType = "MyQueue";
        return a;
    }

    private static void say(String s) {
        // All output of the run goes to standard output, one line per step or event.
        System.out.println(s);
    }
}
