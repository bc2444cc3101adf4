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
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.veltarix.standin.StandInSpeaker;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.xml.XmlCurrentQueue;
import org.teleal.cling.support.playqueue.callback.xml.XmlTotalQueue;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * The start command's "speaker" example run: a stand-in speaker joins the network, the app's
 * speaker SDK finds it, and each SDK call is made against it and its answer printed.
 */
public final class SpeakerDemo {
    private SpeakerDemo() {
    }

    public static void run(Host host) throws Exception {
        StandInSpeaker speaker = new StandInSpeaker("Demo speaker", UpnpHost.speakerAddress()).start();
        try {
            RemoteDevice d = UpnpHost.waitOnline(host, speaker.udn(), 5000);
            say("discovery: " + (d == null ? "not found" : d.getDisplayString() + " at " + d.getIdentity().getDescriptorURL()));
            if (d == null) return;
            IWiimuAVTransport av = WiimuUpnpActionCaller.getAVTransportHelper();
            call("setAVTransportURI", cb -> av.setAVTransportURI("http://127.0.0.1/demo.mp3", "", d, cb));
            call("play", cb -> av.play(d, cb));
            call("seek 75", cb -> av.seek(75, d, cb));
            call("getPositionInfo", cb -> av.getPositionInfo(d, cb));
            call("pause", cb -> av.pause(d, cb));
            call("getTransportInfo", cb -> av.getTransportInfo(d, cb));
            call("stop", cb -> av.stop(d, cb));
            call("next (no queue)", cb -> av.next(d, cb));
            call("getMediaInfo", cb -> av.getMediaInfo(d, cb));
            call("getTransportSettings", cb -> av.getTransportSettings(d, cb));
            call("getDeviceCapabilities", cb -> av.getDeviceCapabilities(d, cb));
            call("getCurrentTranportActions", cb -> av.getCurrentTranportActions(d, cb));
            call("getInfoEx", cb -> av.getInfoEx(d, cb));
            call("getPlayType", cb -> av.getPlayType(d, cb));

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
            call("setAlarmQueue", cb -> rc.setAlarmQueue(AlarmInfo.convert2AlarmXml(alarm), d, cb));
            call("getAlarmQueue", cb -> rc.getAlarmQueue("Wake up", d, cb));
            call("deleteAlarmQueue", cb -> rc.deleteAlarmQueue("Wake up", d, cb));
            call("getEqualizer", cb -> rc.getEqualizer(d, cb));

            IWiimuPlayQueue pq = WiimuUpnpActionCaller.getPlayQueueHelper();
            AlbumInfo a = track("First song", 1), b = track("Second song", 2);
            call("createQueue", cb -> pq.createQueue(PlayQueueXmlCreator.createXml4CreateQueue("Party", "MyQueue", "", Arrays.asList(a, b)), d, cb));
            call("appendTracksInQueue", cb -> pq.appendTracksInQueue(PlayQueueXmlCreator.createXml4AppendTracksInQueueEx("Party", "MyQueue", "", track("Third song", 3)), d, cb));
            call("playQueueWithIndex 2", cb -> pq.playQueueWithIndex("Party", 2, d, cb));
            call("removeTracksInQueue 3-3", cb -> pq.removeTracksInQueue("Party", 3, 3, d, cb));
            Object current = UpnpHost.answer(cb -> pq.browseQueue("CurrentQueue", d, cb));
            say("browseQueue CurrentQueue -> " + XmlCurrentQueue.convert2CurrentQueue(UpnpHost.out(current, "QueueContext")).albumInfoList.size() + " tracks");
            call("setQueueLoopMode SHUFFLE_LOOP", cb -> pq.setQueueLoopMode(WiimuQueueLoopMode.SHUFFLE_LOOP, d, cb));
            call("getQueueLoopMode", cb -> pq.getQueueLoopMode(d, cb));
            call("backupQueue Douban", cb -> pq.backupQueue(PlayQueueXmlCreator.createXml4CreateQueue("Douban", "Douban", "", null), d, cb));
            call("userRegister Douban", cb -> pq.userRegister("Douban", "alice", "secret", d, cb));
            Object total = UpnpHost.answer(cb -> pq.browseQueue("TotalQueue", d, cb));
            say("browseQueue TotalQueue -> " + XmlTotalQueue.convert2TotalQueue(UpnpHost.out(total, "QueueContext")).infoMap.keySet());
            call("getKeyMapping", cb -> pq.getKeyMapping(d, cb));
            call("setSpotifyPreset 2", cb -> pq.setSpotifyPreset(2, d, cb));
            call("searchQueueOnline", cb -> pq.searchQueueOnline("Douban", "jazz", 1, d, cb));
            call("setQueueRecord", cb -> pq.setQueueRecord("Douban", "42", "like", d, cb));
            call("setSongsRecord", cb -> pq.setSongsRecord("Douban", "7", "ban", d, cb));
            call("AlexaLoginStatus", cb -> AlexaLoginStatus.getLoginStatus(d, cb));
            call("deleteQueue Party", cb -> pq.deleteQueue("Party", d, cb));

            ISendCmdManager mcu = WiimuUpnpActionCaller.getSendCmdHelper();
            for (int i = 0; i < 30 && speaker.mcu().links() == 0; i++) host.waitMs(100);
            mcu.setCmdCallback(d, new IWiimuActionCallback() {
                public void success(Map<String, ?> data) {
                    say("MCU frame <- " + data.get("result"));
                }

                public void failure(Throwable e) {
                    say("MCU failure " + e);
                }
            });
            mcu.sendCmd(d, "MCU+PAS+GET&");
            mcu.sendCmd(d, "MCU+USB+GET&MCU+MMC+GET&");
            host.waitMs(1500);
            say("MCU commands the speaker received: " + speaker.mcu().received());
        } finally {
            speaker.stop();
            host.waitMs(300);
            say("speaker left; online now: " + UpnpHost.browseListener().getOnlineDevices().size());
        }
    }

    private static void call(String what, UpnpHost.Call call) {
        try {
            Object answer = UpnpHost.answer(call);
            say(what + " -> " + (answer instanceof Map ? text((Map<?, ?>) answer) : "failure: " + ((Throwable) answer).getMessage()));
        } catch (Exception e) {
            say(what + " -> refused: " + e.getMessage());
        }
    }

    private static String text(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue() instanceof org.teleal.cling.model.action.ActionArgumentValue ? ((org.teleal.cling.model.action.ActionArgumentValue) e.getValue()).getValue() : e.getValue();
            String s = String.valueOf(v);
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
        a.sourceType = "MyQueue";
        return a;
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
