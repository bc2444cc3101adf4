// Stands in for the speaker module of the OneLink accessory: a UPnP MediaRenderer on the stand-in
// UPnP network with the services and actions that the speaker SDK calls (AVTransport,
// RenderingControl with the vendor's channel, device-info and alarm actions, the vendor's
// PlayQueue service with its queue, account and media-manager actions), answering from its own
// state and sending its state changes as events, plus its MCU link (StandInSpeakerMcu) on TCP
// port 8899 of its address. Its description is at http://<address>:59152/description.xml.
//
// Usage: StandInSpeaker s = new StandInSpeaker("Kitchen", "127.0.0.1").start(); ... s.stop();
// start(false) puts it online without multicast (the phone's search does not hear it).
package com.veltarix.standin;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.transport.StandInNetwork;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the speaker module's UPnP MediaRenderer actions from its own in-memory state. The three
 * services are built from the AV_TRANSPORT, RENDERING_CONTROL and PLAY_QUEUE tables, and all of
 * them route to execute. execute runs run under the object's lock and only afterwards sends each
 * changed service's values as one LastChange event. Queues, alarms, users, records and download
 * tasks live only in this object. The UDN is derived from the name and address, so the same pair
 * always gives the same UDN, and udn stays null until start has built the device. Download tasks
 * stay running (status 1) or paused (status 2) until finishDownloads turns the running ones into
 * media files (status 3), which BrowseMedia lists and DeleteMedia can remove.
 */
public class StandInSpeaker implements ActionExecutor {

    private static final String[][] AV_TRANSPORT = {
            {"SetAVTransportURI", "InstanceID,CurrentURI,CurrentURIMetaData", ""},
            {"Play", "InstanceID,Speed", ""}, {"Pause", "InstanceID", ""}, {"Stop", "InstanceID", ""},
            {"Next", "InstanceID", ""}, {"Previous", "InstanceID", ""}, {"Seek", "InstanceID,Unit,Target", ""},
            {"GetMediaInfo", "InstanceID", "NrTracks,MediaDuration,CurrentURI,CurrentURIMetaData,NextURI,NextURIMetaData,PlayMedium,RecordMedium,WriteStatus"},
            {"GetPositionInfo", "InstanceID", "Track,TrackDuration,TrackMetaData,TrackURI,RelTime,AbsTime,RelCount,AbsCount"},
            {"GetTransportInfo", "InstanceID", "CurrentTransportState,CurrentTransportStatus,CurrentSpeed"},
            {"GetTransportSettings", "InstanceID", "PlayMode,RecQualityMode"},
            {"GetDeviceCapabilities", "InstanceID", "PlayMedia,RecMedia,RecQualityModes"},
            {"GetCurrentTransportActions", "InstanceID", "Actions"},
            {"GetInfoEx", "InstanceID", "CurrentTransportState,Track,TrackURI,TrackDuration,RelTime,LoopMode,PlayType,CurrentVolume,CurrentMute"},
            {"GetPlayType", "InstanceID", "PlayType"}};
    private static final String[][] RENDERING_CONTROL = {
            {"GetVolume", "InstanceID,Channel", "CurrentVolume"}, {"SetVolume", "InstanceID,Channel,DesiredVolume", ""},
            {"GetMute", "InstanceID,Channel", "CurrentMute"}, {"SetMute", "InstanceID,Channel,DesiredMute", ""},
            {"GetChannel", "InstanceID,Channel", "CurrentChannel"}, {"SetChannel", "InstanceID,Channel,DesiredChannel", ""},
            {"GetControlDeviceInfo", "InstanceID", "DeviceName,CurrentVolume,CurrentMute,CurrentChannel,SlaveMask"},
            {"MultiPlaySlaveMask", "InstanceID,SlaveMask", ""},
            {"SetAlarmQueue", "AlarmContext", ""}, {"GetAlarmQueue", "AlarmName", "AlarmContext"},
            {"DeleteAlarmQueue", "AlarmName", ""}};
    private static final String[][] PLAY_QUEUE = {
            {"BrowseQueue", "QueueName", "QueueContext"}, {"CreateQueue", "QueueContext", ""},
            {"AppendTracksInQueue", "QueueContext", ""}, {"ReplaceQueue", "QueueContext", ""},
            {"BackUpQueue", "QueueContext", ""}, {"DeleteQueue", "QueueName", ""},
            {"PlayQueueWithIndex", "QueueName,Index", ""}, {"RemoveTracksInQueue", "QueueName,RangeStart,RangeEnd", ""},
            {"SetQueueLoopMode", "LoopMode", ""}, {"GetQueueLoopMode", "", "LoopMode"},
            {"GetQueueIndex", "QueueName", "CurrentIndex"},
            {"GetKeyMapping", "", "QueueContext"}, {"SetKeyMapping", "QueueContext", ""}, {"SetSpotifyPreset", "KeyIndex", ""},
            {"SearchQueueOnline", "QueueName,SearchKey,Queuelimit", "QueueContext"},
            {"GetQueueOnline", "QueueName,QueueID,QueueType,Queuelimit,QueueAutoInsert", "QueueContext"},
            {"SetQueueRecord", "QueueName,QueueID,Action", ""}, {"SetSongsRecord", "QueueName,SongID,Action", ""},
            {"UserRegister", "QueueName,UserName,PassWord", ""}, {"GetUserInfo", "AccountSource", "UserName,LoginStatus"},
            {"CreateDownloadTask", "TaskContext", ""}, {"BrowseDownloadTask", "TaskName,PerPage,Page", "TaskContext"},
            {"PauseDownloadTask", "TaskID,TaskContext", ""}, {"ResumeDownloadTask", "TaskID,TaskContext", ""},
            {"DeleteDownloadTask", "TaskID,DeleteFile,TaskContext", ""},
            {"BrowseMedia", "ObjectID,BrowseFlag,MediaType,Filter,PerPage,Page", "Result"},
            {"DeleteMedia", "ObjectID,MediaType,Filter,FileID", ""}};

    /** A play queue as the speaker keeps it: its list info and its tracks (as received, XML-escaped). */
    private static final class Queue {
        String name, source = "", searchUrl = "", user = "";
        int lastPlayIndex;
        long updateTime = System.currentTimeMillis() / 1000;
        final List<String> tracks = new ArrayList<>();
    }

    private final String name;
    private final String address;
    private final StandInSpeakerMcu mcu;
    private LocalDevice device;
    private LocalService avTransport, renderingControl, playQueue;

    // its state
    private String transportState = "STOPPED", uri = "", uriMetaData = "";
    private int track, relTime, volume = 30, channel, loopMode, slaveMask, spotifyPreset;
    private boolean mute;
    private final Map<String, String> alarms = new LinkedHashMap<>();
    private final Map<String, Queue> queues = new LinkedHashMap<>();
    private String currentQueue = "";
    private String keyMapping = "<?xml version=\"1.0\"?><KeyList><ListName>KeyMappingQueue</ListName><MaxNumber>10</MaxNumber></KeyList>";
    private final Map<String, String> users = new LinkedHashMap<>();
    private final List<String> records = new ArrayList<>();
    private final List<String[]> downloads = new ArrayList<>(); // id, url, file name, album, title, artist, status
    private int nextTaskId = 1;

    public StandInSpeaker(String name, String address) {
        this.name = name;
        this.address = address;
        this.mcu = new StandInSpeakerMcu(address);
    }

    /** Puts it on the network, its MCU link listening. */
    public StandInSpeaker start() throws IOException {
        return start(true);
    }

    public synchronized StandInSpeaker start(boolean multicast) throws IOException {
        if (device == null) device = device();
        mcu.open();
        StandInNetwork.join(device, descriptorURL(), multicast);
        return this;
    }

    public synchronized void stop() {
        try {
            if (device != null) StandInNetwork.leave(device);
        } finally {
            mcu.close();
        }
    }

    public String name() { return name; }
    public String address() { return address; }
    public StandInSpeakerMcu mcu() { return mcu; }
    public synchronized UDN udn() { return device == null ? null : device.getIdentity().getUdn(); }
    public synchronized String transportState() { return transportState; }
    public synchronized int volume() { return volume; }
    public synchronized List<String> records() { return new ArrayList<>(records); }

    public URL descriptorURL() {
        try {
            return new URL("http://" + address + ":59152/description.xml");
        } catch (java.net.MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocalDevice device() {
        avTransport = service(new UDAServiceType("AVTransport", 1), new UDAServiceId("AVTransport"), AV_TRANSPORT);
        renderingControl = service(new UDAServiceType("RenderingControl", 1), new UDAServiceId("RenderingControl"), RENDERING_CONTROL);
        playQueue = service(new ServiceType("schemas-wiimu-com", "PlayQueue", 1), new ServiceId("wiimu-com", "PlayQueue"), PLAY_QUEUE);
        UDN udn = new UDN(UUID.nameUUIDFromBytes(("speaker " + name + " " + address).getBytes(StandardCharsets.UTF_8)));
        try {
            return new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
                    new DeviceDetails(name, "", udn.getIdentifierString(), new ManufacturerDetails("Veltarix"),
                            new ModelDetails("OneLink speaker", "Speaker module of the OneLink accessory", "1")),
                    avTransport, renderingControl, playQueue);
        } catch (ValidationException e) {
            throw new IllegalStateException(e);
        }
    }

    private LocalService service(ServiceType type, ServiceId id, String[][] table) {
        Action[] actions = new Action[table.length];
        for (int i = 0; i < table.length; i++) {
            List<ActionArgument> args = new ArrayList<>();
            for (String in : table[i][1].split(",")) if (!in.isEmpty()) args.add(new ActionArgument(in, ActionArgument.Direction.IN));
            for (String out : table[i][2].split(",")) if (!out.isEmpty()) args.add(new ActionArgument(out, ActionArgument.Direction.OUT));
            actions[i] = new Action(table[i][0], args.toArray(new ActionArgument[0]));
        }
        LocalService service = new LocalService(type, id, actions);
        service.setExecutor(this);
        return service;
    }

    // ---- the actions

    public void execute(ActionInvocation call) throws ActionException {
        Map<String, String> avEvent = new LinkedHashMap<>(), rcEvent = new LinkedHashMap<>(), pqEvent = new LinkedHashMap<>();
        synchronized (this) {
            run(call, call.getAction().getName(), avEvent, rcEvent, pqEvent);
        }
        if (!avEvent.isEmpty()) StandInNetwork.event(avTransport, lastChange(avEvent));
        if (!rcEvent.isEmpty()) StandInNetwork.event(renderingControl, lastChange(rcEvent));
        if (!pqEvent.isEmpty()) StandInNetwork.event(playQueue, lastChange(pqEvent));
    }

    private void run(ActionInvocation c, String action, Map<String, String> av, Map<String, String> rc, Map<String, String> pq)
            throws ActionException {
        switch (action) {
            // AVTransport
            case "SetAVTransportURI":
                uri = in(c, "CurrentURI");
                uriMetaData = in(c, "CurrentURIMetaData");
                track = 1;
                relTime = 0;
                transportState = "STOPPED";
                av.put("AVTransportURI", uri);
                av.put("TransportState", transportState);
                break;
            case "Play":
                if (uri.isEmpty()) throw new ActionException(701, "Transition not available: no media");
                transportState = "PLAYING";
                av.put("TransportState", transportState);
                break;
            case "Pause":
                if (!"PLAYING".equals(transportState)) throw new ActionException(701, "Transition not available");
                transportState = "PAUSED_PLAYBACK";
                av.put("TransportState", transportState);
                break;
            case "Stop":
                transportState = "STOPPED";
                relTime = 0;
                av.put("TransportState", transportState);
                break;
            case "Next":
            case "Previous":
                Queue q = queues.get(currentQueue);
                if (q == null || q.tracks.isEmpty()) throw new ActionException(711, "No queue to move in");
                int index = q.lastPlayIndex + ("Next".equals(action) ? 1 : -1);
                playIndex(q, index < 1 ? q.tracks.size() : index > q.tracks.size() ? 1 : index, av);
                break;
            case "Seek":
                if (!"REL_TIME".equals(in(c, "Unit"))) throw new ActionException(710, "Seek mode not supported");
                relTime = seconds(in(c, "Target"));
                av.put("RelativeTimePosition", in(c, "Target"));
                break;
            case "GetMediaInfo":
                Queue cq = queues.get(currentQueue);
                // MediaDuration is always "00:03:00" here, whatever media is loaded, whereas a
                // UPnP renderer reports the duration of the media it holds.
                out(c, "NrTracks", cq == null ? (uri.isEmpty() ? 0 : 1) : cq.tracks.size(), "MediaDuration", "00:03:00",
                        "CurrentURI", uri, "CurrentURIMetaData", uriMetaData, "NextURI", "", "NextURIMetaData", "",
                        "PlayMedium", "NETWORK", "RecordMedium", "NOT_IMPLEMENTED", "WriteStatus", "NOT_IMPLEMENTED");
                break;
            case "GetPositionInfo":
                // relTime never advances while PLAYING in this stub, so RelTime and AbsTime stay
                // at the last Seek, or at zero, and TrackDuration is fixed at "00:03:00". On a
                // playing UPnP renderer the position moves with playback and the duration is the
                // track's own.
                out(c, "Track", track, "TrackDuration", "00:03:00", "TrackMetaData", uriMetaData, "TrackURI", uri,
                        "RelTime", time(relTime), "AbsTime", time(relTime), "RelCount", relTime, "AbsCount", relTime);
                break;
            case "GetTransportInfo":
                out(c, "CurrentTransportState", transportState, "CurrentTransportStatus", "OK", "CurrentSpeed", "1");
                break;
            case "GetTransportSettings":
                out(c, "PlayMode", loopMode == 0 ? "REPEAT_ALL" : loopMode == 1 ? "REPEAT_ONE" : loopMode < 4 ? "SHUFFLE" : "NORMAL",
                        "RecQualityMode", "NOT_IMPLEMENTED");
                break;
            case "GetDeviceCapabilities":
                out(c, "PlayMedia", "NETWORK", "RecMedia", "NOT_IMPLEMENTED", "RecQualityModes", "NOT_IMPLEMENTED");
                break;
            case "GetCurrentTransportActions":
                out(c, "Actions", "PLAYING".equals(transportState) ? "Pause,Stop,Seek,Next,Previous" : "Play,Stop,Seek,Next,Previous");
                break;
            case "GetInfoEx":
                out(c, "CurrentTransportState", transportState, "Track", track, "TrackURI", uri, "TrackDuration", "00:03:00",
                        "RelTime", time(relTime), "LoopMode", loopMode, "PlayType", playType(), "CurrentVolume", volume,
                        "CurrentMute", mute ? 1 : 0);
                break;
            case "GetPlayType":
                out(c, "PlayType", playType());
                break;
            // RenderingControl
            case "GetVolume":
                out(c, "CurrentVolume", volume);
                break;
            case "SetVolume":
                volume = Math.min(100, number(c, "DesiredVolume"));
                rc.put("Volume", String.valueOf(volume));
                break;
            case "GetMute":
                out(c, "CurrentMute", mute ? 1 : 0);
                break;
            case "SetMute":
                mute = "1".equals(in(c, "DesiredMute")) || "true".equalsIgnoreCase(in(c, "DesiredMute"));
                rc.put("Mute", mute ? "1" : "0");
                break;
            case "GetChannel":
                out(c, "CurrentChannel", channel);
                break;
            case "SetChannel":
                channel = number(c, "DesiredChannel");
                if (channel > 2) throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "DesiredChannel " + channel);
                rc.put("Channel", String.valueOf(channel));
                break;
            case "GetControlDeviceInfo":
                out(c, "DeviceName", name, "CurrentVolume", volume, "CurrentMute", mute ? 1 : 0, "CurrentChannel", channel,
                        "SlaveMask", slaveMask);
                break;
            case "MultiPlaySlaveMask":
                slaveMask = number(c, "SlaveMask");
                break;
            case "SetAlarmQueue":
                String alarm = in(c, "AlarmContext");
                String alarmName = unescape(tag(alarm, "Name"));
                if (alarmName.isEmpty()) throw new ActionException(ErrorCode.INVALID_ARGS, "An alarm needs a Name");
                alarms.put(alarmName, alarm);
                rc.put("AlarmChanged", alarmName);
                break;
            case "GetAlarmQueue":
                String found = alarms.get(in(c, "AlarmName"));
                if (found == null) throw new ActionException(ErrorCode.INVALID_ARGS, "No alarm " + in(c, "AlarmName"));
                out(c, "AlarmContext", found);
                break;
            case "DeleteAlarmQueue":
                if (alarms.remove(in(c, "AlarmName")) == null) throw new ActionException(ErrorCode.INVALID_ARGS, "No alarm " + in(c, "AlarmName"));
                rc.put("AlarmChanged", in(c, "AlarmName"));
                break;
            // PlayQueue
            case "BrowseQueue":
                out(c, "QueueContext", browse(in(c, "QueueName")));
                break;
            case "CreateQueue":
            case "ReplaceQueue":
            case "AppendTracksInQueue":
            case "BackUpQueue":
                Queue given = parse(in(c, "QueueContext"));
                Queue kept = queues.get(given.name);
                if (kept == null || !"AppendTracksInQueue".equals(action)) {
                    if (kept != null && "BackUpQueue".equals(action) && given.tracks.isEmpty()) given.tracks.addAll(kept.tracks);
                    queues.put(given.name, given);
                } else {
                    kept.tracks.addAll(given.tracks);
                }
                pq.put("QueueChanged", given.name);
                break;
            case "DeleteQueue":
                if (queues.remove(in(c, "QueueName")) == null) throw new ActionException(ErrorCode.INVALID_ARGS, "No queue " + in(c, "QueueName"));
                pq.put("QueueChanged", in(c, "QueueName"));
                break;
            case "PlayQueueWithIndex":
                Queue p = queue(in(c, "QueueName"));
                int i = number(c, "Index");
                if (i < 1 || i > p.tracks.size()) throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "Index " + i);
                currentQueue = p.name;
                playIndex(p, i, av);
                pq.put("CurrentQueue", p.name);
                break;
            case "RemoveTracksInQueue":
                Queue r = queue(in(c, "QueueName"));
                int start = number(c, "RangeStart"), end = Math.min(number(c, "RangeEnd"), r.tracks.size());
                if (start < 1 || start > end) throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "Range " + start + "-" + end);
                r.tracks.subList(start - 1, end).clear();
                pq.put("QueueChanged", r.name);
                break;
            case "SetQueueLoopMode":
                loopMode = number(c, "LoopMode");
                if (loopMode > 4) throw new ActionException(ErrorCode.ARGUMENT_VALUE_OUT_OF_RANGE, "LoopMode " + loopMode);
                pq.put("LoopMode", String.valueOf(loopMode));
                break;
            case "GetQueueLoopMode":
                out(c, "LoopMode", loopMode);
                break;
            case "GetQueueIndex":
                out(c, "CurrentIndex", queue(in(c, "QueueName")).lastPlayIndex);
                break;
            case "GetKeyMapping":
                out(c, "QueueContext", keyMapping);
                break;
            case "SetKeyMapping":
                keyMapping = in(c, "QueueContext");
                break;
            case "SetSpotifyPreset":
                spotifyPreset = number(c, "KeyIndex");
                records.add("SpotifyPreset " + spotifyPreset);
                break;
            case "SearchQueueOnline":
            case "GetQueueOnline":
                Queue online = new Queue();
                String key = "SearchQueueOnline".equals(action) ? in(c, "SearchKey") : in(c, "QueueID");
                online.name = in(c, "QueueName");
                online.source = in(c, "QueueName");
                int limit = Math.min(number(c, "Queuelimit"), 5);
                for (int n = 1; n <= limit; n++) online.tracks.add(onlineTrack(online.source, key, n));
                if ("GetQueueOnline".equals(action) && "1".equals(in(c, "QueueAutoInsert"))) queues.put(online.name, online);
                out(c, "QueueContext", playList(online));
                break;
            case "SetQueueRecord":
                records.add("queue " + in(c, "QueueName") + " " + in(c, "QueueID") + " " + in(c, "Action"));
                break;
            case "SetSongsRecord":
                records.add("song " + in(c, "QueueName") + " " + in(c, "SongID") + " " + in(c, "Action"));
                break;
            case "UserRegister":
                if (in(c, "UserName").isEmpty()) throw new ActionException(ErrorCode.INVALID_ARGS, "No user name");
                users.put(in(c, "QueueName"), in(c, "UserName"));
                if (queues.containsKey(in(c, "QueueName"))) queues.get(in(c, "QueueName")).user = in(c, "UserName");
                break;
            case "GetUserInfo":
                String user = users.get(in(c, "AccountSource"));
                out(c, "UserName", user == null ? "" : user, "LoginStatus", user == null ? 0 : 1);
                break;
            // the media manager: downloads to the speaker's storage
            case "CreateDownloadTask":
                Matcher t = Pattern.compile("<Task\\d+>(.*?)</Task\\d+>", Pattern.DOTALL).matcher(in(c, "TaskContext"));
                while (t.find()) {
                    String task = t.group(1);
                    downloads.add(new String[]{String.valueOf(nextTaskId++), tag(task, "URL"), tag(task, "FileName"),
                            tag(task, "Album"), tag(task, "Title"), tag(task, "Artist"), "1"});
                }
                break;
            case "PauseDownloadTask":
            case "ResumeDownloadTask":
                task(in(c, "TaskID"))[6] = "PauseDownloadTask".equals(action) ? "2" : "1";
                break;
            case "DeleteDownloadTask":
                downloads.remove(task(in(c, "TaskID")));
                break;
            case "BrowseDownloadTask":
                out(c, "TaskContext", downloads(in(c, "TaskName")));
                break;
            case "BrowseMedia":
                out(c, "Result", media());
                break;
            case "DeleteMedia":
                for (String[] d : downloads) {
                    if (d[0].equals(in(c, "FileID")) && "3".equals(d[6])) {
                        downloads.remove(d);
                        return;
                    }
                }
                throw new ActionException(ErrorCode.INVALID_ARGS, "No file " + in(c, "FileID"));
            default:
                throw new ActionException(ErrorCode.OPTIONAL_ACTION, action);
        }
    }

    /** Finishes the downloads that are running: they become files of its media library. */
    public synchronized void finishDownloads() {
        for (String[] d : downloads) if ("1".equals(d[6])) d[6] = "3";
    }

    private void playIndex(Queue q, int index, Map<String, String> av) throws ActionException {
        q.lastPlayIndex = index;
        String t = q.tracks.get(index - 1);
        uri = unescape(tag(t, "URL"));
        uriMetaData = unescape(tag(t, "Metadata"));
        track = index;
        relTime = 0;
        transportState = "PLAYING";
        av.put("AVTransportURI", uri);
        av.put("CurrentTrack", String.valueOf(index));
        av.put("TransportState", transportState);
    }

    private String playType() {
        Queue q = queues.get(currentQueue);
        return q == null ? (uri.isEmpty() ? "NONE" : "URI") : q.source;
    }

    private Queue queue(String name) throws ActionException {
        Queue q = queues.get(name);
        if (q == null) throw new ActionException(ErrorCode.INVALID_ARGS, "No queue " + name);
        return q;
    }

    private String[] task(String id) throws ActionException {
        for (String[] d : downloads) if (d[0].equals(id)) return d;
        throw new ActionException(ErrorCode.INVALID_ARGS, "No task " + id);
    }

    // ---- its XML

    private String browse(String queueName) throws ActionException {
        if ("TotalQueue".equals(queueName)) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" ?>\n<PlayQueue>\n<TotalQueue>" + queues.size()
                    + "</TotalQueue>\n<CurrentPlayList>\n<Name>" + escape(currentQueue) + "</Name>\n</CurrentPlayList>\n<PlayListInfo>\n");
            int n = 0;
            for (Queue q : queues.values()) sb.append("<List").append(++n).append(">").append(listInfo(q)).append("</List").append(n).append(">\n");
            return sb.append("</PlayListInfo>\n</PlayQueue>").toString();
        }
        return playList(queue("CurrentQueue".equals(queueName) ? currentQueue : queueName));
    }

    private String playList(Queue q) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" ?>\n<PlayList>\n<ListName>" + escape(q.name) + "</ListName>\n"
                + listInfo(q) + "\n");
        if (!q.tracks.isEmpty()) {
            sb.append("<Tracks>\n");
            for (int i = 0; i < q.tracks.size(); i++) sb.append("<Track").append(i + 1).append(">").append(q.tracks.get(i)).append("</Track").append(i + 1).append(">\n");
            sb.append("</Tracks>\n");
        }
        return sb.append("</PlayList>").toString();
    }

    private static String listInfo(Queue q) {
        return "<ListInfo><Name>" + escape(q.name) + "</Name><Source>" + escape(q.source) + "</Source><SourceName>" + escape(q.source)
                + "</SourceName><SearchUrl>" + escape(q.searchUrl) + "</SearchUrl><Quality>0</Quality><UpdateTime>" + q.updateTime
                + "</UpdateTime><LastPlayIndex>" + q.lastPlayIndex + "</LastPlayIndex><TrackNumber>" + q.tracks.size() + "</TrackNumber>"
                + (q.user.isEmpty() ? "" : "<Login_username>" + escape(q.user) + "</Login_username>") + "</ListInfo>";
    }

    /** A queue from the PlayList context that the phone sends (values kept XML-escaped, as sent). */
    private static Queue parse(String context) throws ActionException {
        Queue q = new Queue();
        q.name = unescape(tag(context, "ListName"));
        if (q.name.isEmpty()) throw new ActionException(ErrorCode.INVALID_ARGS, "A queue needs a ListName");
        q.source = unescape(tag(context, "SourceName"));
        q.searchUrl = unescape(tag(context, "SearchUrl"));
        String last = tag(context, "LastPlayIndex");
        q.lastPlayIndex = last.matches("\\d+") ? Integer.parseInt(last) : 0;
        Matcher m = Pattern.compile("<Track(\\d+)>(.*?)</Track\\1>", Pattern.DOTALL).matcher(context);
        while (m.find()) q.tracks.add(m.group(2));
        return q;
    }

    private static String onlineTrack(String source, String key, int n) {
        String title = escape(key + " " + n);
        String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
                + "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"><item><res protocolInfo=\"http-get:*:audio/mpeg:*\" duration=\"180000\">"
                + "http://online.invalid/" + n + ".mp3</res><dc:title>" + title + "</dc:title><upnp:artist>" + escape(source)
                + "</upnp:artist><upnp:album>" + escape(key) + "</upnp:album></item></DIDL-Lite>";
        return "<Source>" + escape(source) + "</Source><URL>http://online.invalid/" + n + ".mp3</URL><Metadata>" + escape(didl) + "</Metadata>";
    }

    private String downloads(String taskName) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" ?><TaskList><Name>" + escape(taskName) + "</Name><Tasks>");
        int n = 0;
        for (String[] d : downloads) {
            if ("3".equals(d[6])) continue;
            n++;
            sb.append("<Task").append(n).append("><TaskID>").append(d[0]).append("</TaskID><URL>").append(d[1]).append("</URL><FileName>")
                    .append(d[2]).append("</FileName><Force>0</Force><Status>").append(d[6]).append("</Status><Code>0</Code><Length>0</Length>")
                    .append("<Context-Length>0</Context-Length><Album>").append(d[3]).append("</Album><Title>").append(d[4])
                    .append("</Title><Artist>").append(d[5]).append("</Artist><Duration>0</Duration></Task").append(n).append(">");
        }
        return sb.append("</Tasks></TaskList>").toString();
    }

    private String media() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" ?><MediaList><Items>");
        for (String[] d : downloads) {
            if (!"3".equals(d[6])) continue;
            sb.append("<Item><FileID>").append(d[0]).append("</FileID><Album>").append(d[3]).append("</Album><Title>").append(d[4])
                    .append("</Title><Artist>").append(d[5]).append("</Artist><Path>/media/").append(d[2]).append("</Path></Item>");
        }
        return sb.append("</Items></MediaList>").toString();
    }

    private static Map<String, String> lastChange(Map<String, String> values) {
        // The Event element here names no namespace, and Volume and Mute carry no channel
        // attribute. In UPnP AVTransport and RenderingControl, the LastChange Event names the
        // service's metadata namespace and per-channel values carry a channel attribute.
        StringBuilder sb = new StringBuilder("<Event><InstanceID val=\"0\">");
        for (Map.Entry<String, String> v : values.entrySet()) sb.append('<').append(v.getKey()).append(" val=\"").append(escape(v.getValue())).append("\"/>");
        return Collections.singletonMap("LastChange", sb.append("</InstanceID></Event>").toString());
    }

    // ---- small helpers

    private static String in(ActionInvocation c, String name) {
        ActionArgumentValue v = c.getInput(name);
        return v == null ? "" : v.toString();
    }

    private static int number(ActionInvocation c, String name) throws ActionException {
        try {
            return Integer.parseInt(in(c, name).trim());
        } catch (NumberFormatException e) {
            throw new ActionException(ErrorCode.INVALID_ARGS, name + " is not a number: " + in(c, name));
        }
    }

    private static void out(ActionInvocation c, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) c.setOutput((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
    }

    private static String tag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1) : "";
    }

    private static int seconds(String time) throws ActionException {
        String[] p = time.split(":");
        try {
            return p.length == 3 ? Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + (int) Double.parseDouble(p[2]) : Integer.parseInt(time);
        } catch (NumberFormatException e) {
            throw new ActionException(ErrorCode.INVALID_ARGS, "Target " + time);
        }
    }

    private static String time(int s) {
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
