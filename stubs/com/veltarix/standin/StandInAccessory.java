// Stands in for the OneLink accessory device (the "Onelink Safe Sound" alarm with speaker): its
// setup-mode access point, its Wi-Fi client, its mDNS announcement and its local HTTP API at
// /onelinkapi (requests and replies encrypted with the shared key through the app's own
// EncryptionBoss), answering from its own state and reporting to its IoT device shadow.
//
// Usage (tests and the start command; the host's PhoneNetwork puts the home network in range and
// plays the phone's Wi-Fi and NsdManager from StandInWifi):
//   StandInAccessory a = new StandInAccessory().powerOn();   // setup mode: access point "Onelink Safe Sound XXXX"
//                                                             // is in range, the service is announced on it
//   new StandInAccessory(name, serial).joinedTo(ssid, password).powerOn(); // powers on already on the home network
//   a.get("lang"); a.set("volume", 30);                       // read/change its state (keys below)
//   a.report("smoke", 2);                                     // reports {"smoke":2} in its IoT shadow (IotCloud)
//   a.playFrom("31");                                         // its player plays from the source with that mode id
//   a.playTrack("Blue Train", "J. Coltrane", "Blue Train", 200); // ... a track of 200 s, from its start
//   a.battery(87);                                            // its battery level, reported as Battery_level
//   a.powerOff(); StandInAccessory.powerOffAll();             // @After / between tests
// State keys: lang, room, eqSetting, mute (its microphone muted; reported as alexaEnabled, on while
// not muted; muteCommands counts the mute commands it took), volume, a2dp, interrupt, alexaLogin
// (its voice assistant signed in), alarm (0 none,
// 1 test, 2 smoke, 3 CO), otaStatus (FirmwareStatus ids, 1 idle, 2 update available), otaResult
// (the status an applied update ends in, 2 s later: 7 success by default, 8 failed), version (its
// firmware version, reported as Firmware_version when it joins its network and after an update),
// otaVersion (the version a successful update brings), selfDiag, battery (its level in percent,
// reported as Battery_level when it joins its network and whenever it changes),
// player (a JSONObject: status, mode, loop, vol, mute, Title, Artist, Album, ...; the texts and
// albumArtURI hex-encoded, totlen and curpos in ms: the position goes on with time while it plays
// and the track stops at its end). A POSTed key
// that is not known is kept under its own name. wifiSsid(), accessToken(), serial(), key(),
// address(), network() tell the rest. The HTTP server listens on port 8888 on the first free
// loopback address from 127.0.0.1 on, the address it announces; it answers a track's cover art at
// /coverart.png with the app's own sunshine drawable.
package com.veltarix.standin;

import com.amazonaws.standin.IotCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkString;
import com.veltarix.onelink.core.helpers.EncryptionBoss;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInAccessory {
    public static final int PORT = 8888;
    public static final String BASE_NAME = "Onelink Safe Sound";
    private static final String COVER_ART = "src/main/res/drawable/sunshine.png";

    private static final List<StandInAccessory> poweredOn = Collections.synchronizedList(new ArrayList<>());
    private static final SecureRandom random = new SecureRandom();

    private final String name;
    private final String serial;
    private final String key;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "accessory-clock");
        t.setDaemon(true);
        return t;
    });
    private JSONObject state = defaults();
    private HttpServer server;
    private String address;
    private StandInSpeaker speaker;
    private StandInSpeakerHttps speakerHttps;
    private String network;
    private String wifiSsid;
    private String wifiPassword;
    private String accessToken;
    private boolean tokenConfirmed;
    private long positionTakenAt = System.currentTimeMillis();

    public StandInAccessory() {
        this(BASE_NAME + " " + hex(2), "SN" + hex(5));
    }

    /** name: its access point's SSID and mDNS name (must contain BASE_NAME); serial: its thing name. */
    public StandInAccessory(String name, String serial) {
        this.name = name;
        this.serial = serial;
        try {
            key = EncryptionBoss.keyString(EncryptionBoss.generateKey());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives it Wi-Fi credentials before it is powered on, as a paired accessory has them. */
    public synchronized StandInAccessory joinedTo(String ssid, String password) {
        wifiSsid = ssid;
        wifiPassword = password;
        accessToken = hex(16);
        tokenConfirmed = true;
        return this;
    }

    /** Starts its HTTP server; then setup mode without Wi-Fi credentials, else it joins its network. */
    public synchronized StandInAccessory powerOn() throws IOException {
        if (server != null) return this;
        for (int last = 1; server == null; last++) {
            try {
                address = "127.0.0." + last;
                server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 16);
            } catch (BindException e) {
                if (last == 40) throw e;
            }
        }
        server.createContext("/onelinkapi", this::handle);
        server.createContext("/coverart.png", this::coverArt);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "accessory-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        poweredOn.add(this);
        if (wifiSsid == null) setupMode(); else join();
        return this;
    }

    public void powerOff() {
        HttpServer s;
        synchronized (this) {
            s = server;
            server = null;
            leaveNetwork();
        }
        poweredOn.remove(this);
        if (s != null) s.stop(0);
    }

    public static void powerOffAll() {
        for (StandInAccessory a : new ArrayList<>(poweredOn)) a.powerOff();
    }

    /** The accessories that are powered on. */
    public static List<StandInAccessory> all() {
        return new ArrayList<>(poweredOn);
    }

    public String name() { return name; }
    public String serial() { return serial; }
    public String key() { return key; }
    public synchronized String address() { return address; }
    /** The network it is on: its own access point's SSID in setup mode, the home SSID, or null. */
    public synchronized String network() { return network; }
    public synchronized String wifiSsid() { return wifiSsid; }
    public synchronized String accessToken() { return accessToken; }
    public synchronized boolean onHomeNetwork() { return network != null && !network.equals(name); }

    public synchronized Object get(String stateKey) {
        return state.opt(stateKey);
    }

    public synchronized void set(String stateKey, Object value) {
        try {
            state.put(stateKey, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reports a value in its IoT device shadow (state.reported), as the device does to the cloud. */
    public void report(String shadowKey, Object value) {
        try {
            JSONObject reported = new JSONObject().put(shadowKey, value);
            IotCloud.updateShadow(serial, new JSONObject().put("state", new JSONObject().put("reported", reported)).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- networks --------------------------------------------------------------------------

    private void setupMode() {
        leaveNetwork();
        StandInWifi.addAccessPoint(new StandInWifi.AccessPoint(name, null, 6, -35));
        network = name;
        announce();
    }

    private void join() {
        leaveNetwork();
        if (!StandInWifi.accepts(wifiSsid, wifiPassword)) {
            // a wrong password or a network out of range: it forgets them and goes back to setup mode
            wifiSsid = null;
            wifiPassword = null;
            setupMode();
            return;
        }
        network = wifiSsid;
        announce();
        IotCloud.subscribe(this, "$aws/things/" + serial + "/shadow/update/delta", (topic, payload) -> acceptDesired(payload));
        report("Firmware_version", state.opt("version"));
        report("Battery_level", state.opt("battery"));
        startSpeaker();
    }

    private void leaveNetwork() {
        if (network == null) return;
        if (onHomeNetwork()) {
            stopSpeaker();
            IotCloud.disconnect(this);
        }
        StandInWifi.withdraw(name);
        StandInWifi.removeAccessPoint(name);
        network = null;
    }

    private void announce() {
        java.util.Map<String, String> txt = new java.util.HashMap<>();
        txt.put("key", key);
        StandInWifi.announce(new StandInWifi.Service(network, name, address, PORT, txt));
    }

    /** The speaker module (UPnP renderer and MCU link) runs while the accessory is on the home network. */
    private void startSpeaker() {
        try {
            speaker = new StandInSpeaker(name, address).start();
        } catch (IOException e) {
            speaker = null; // its MCU port is taken: the module does not come up
        }
        try {
            speakerHttps = new StandInSpeakerHttps(this).start(address);
        } catch (IOException e) {
            speakerHttps = null; // its HTTPS port is taken
        }
    }

    private void stopSpeaker() {
        if (speaker != null) speaker.stop();
        speaker = null;
        if (speakerHttps != null) speakerHttps.stop();
        speakerHttps = null;
    }

    /** Its speaker module's HTTPS commands while it is on the home network, else null. */
    public synchronized StandInSpeakerHttps speakerHttps() { return speakerHttps; }

    /** Its speaker module while it is on the home network, else null. */
    public synchronized StandInSpeaker speaker() { return speaker; }

    /** Takes what the app desires in the shadow and reports it as its state. */
    private void acceptDesired(byte[] payload) {
        try {
            JSONObject delta = new JSONObject(new String(payload, StandardCharsets.UTF_8)).optJSONObject("state");
            if (delta == null) return;
            IotCloud.updateShadow(serial, new JSONObject().put("state", new JSONObject().put("reported", delta)).toString());
        } catch (JSONException | RuntimeException e) {
            // not a shadow document: ignored
        }
    }

    private void later(long ms, Runnable r) {
        clock.schedule(() -> {
            synchronized (this) {
                if (server != null) r.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!reachable()) return;
            String command = command(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            JSONObject reply;
            synchronized (this) {
                reply = "GET".equals(exchange.getRequestMethod()) ? answer(command) : perform(command, decrypt(body));
            }
            if (reply == null) {
                respond(exchange, 400, "{\"error\":\"unknown command\"}");
            } else {
                respond(exchange, 200, EncryptionBoss.encrypt(reply.toString(), EncryptionBoss.keys(key)).toString());
            }
        } catch (JSONException | GeneralSecurityException | RuntimeException e) {
            respond(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            exchange.close();
        }
    }

    /** The phone reaches it only on the network it is on. */
    private synchronized boolean reachable() {
        return network != null && StandInWifi.phoneReaches(network);
    }

    private void coverArt(HttpExchange exchange) throws IOException {
        try {
            if (!reachable()) return;
            byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(COVER_ART));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String command) throws JSONException {
        switch (command) {
            case "scanwifi": {
                org.json.JSONArray list = new org.json.JSONArray();
                for (StandInWifi.AccessPoint ap : StandInWifi.accessPoints()) {
                    if (ap.ssid.equals(name)) continue;
                    list.put(new JSONObject().put("ssid", OneLinkString.convertToHex(ap.ssid)).put("auth", ap.security)
                            .put("encry", ap.encry).put("channel", String.valueOf(ap.channel)).put("extch", "0")
                            .put("rssi", String.valueOf(ap.rssi)));
                }
                return new JSONObject().put("aplist", list);
            }
            case "accessToken":
                if (accessToken == null) accessToken = hex(16);
                return new JSONObject().put("accessToken", accessToken);
            case "cloudTokenStatus":
                return new JSONObject().put("uploaded", tokenConfirmed);
            case "serial":
                return new JSONObject().put("serialNumber", serial);
            case "isAlexaLogin":
                return new JSONObject().put("alexaLogin", state.optBoolean("alexaLogin"));
            case "lang":
            case "room":
            case "eqSetting":
                return new JSONObject().put(command, state.optInt(command));
            case "otaStatus":
                return new JSONObject().put("status", state.optInt("otaStatus"));
            case "getPlayerStatus":
                playerPosition();
                return new JSONObject(state.getJSONObject("player").toString());
            case "gremlin":
                return new JSONObject().put("log", name + " " + serial + " on " + network + " " + state);
            default:
                return null;
        }
    }

    private JSONObject perform(String command, JSONObject body) throws JSONException {
        if ("wifi".equals(command)) {
            JSONObject wifi = body.getJSONObject("wifi");
            wifiSsid = OneLinkString.convertFromHex(wifi.getString("ssid"));
            wifiPassword = OneLinkString.convertFromHex(wifi.optString("pwd"));
            accessToken = null;
            tokenConfirmed = false;
            later(500, this::leaveNetwork);
            later(2000, this::join);
            return new JSONObject().put("result", "ok");
        }
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = body.get(k);
            switch (k) {
                case "accessToken":
                    tokenConfirmed = v.equals(accessToken);
                    break;
                case "silence":
                    state.put("alarm", 0);
                    report("alarmState", 0);
                    break;
                case "testAlarm":
                    state.put("alarm", 1);
                    state.put("alarmTests", state.optInt("alarmTests") + 1);
                    report("alarmState", 1);
                    later(3000, () -> {
                        set("alarm", 0);
                        report("alarmState", 0);
                    });
                    break;
                case "mute":
                    state.put("mute", v);
                    state.put("muteCommands", state.optInt("muteCommands") + 1);
                    report("alexaEnabled", !Boolean.TRUE.equals(v));
                    break;
                case "reset":
                    if (((Number) v).intValue() == 2) {
                        state = defaults();
                        wifiSsid = null;
                        accessToken = null;
                        tokenConfirmed = false;
                        later(500, this::setupMode);
                    } else {
                        later(500, this::leaveNetwork);
                        later(2000, this::join);
                    }
                    break;
                case "setEQ":
                    state.put("eqSetting", v);
                    break;
                case "setPlayerCmd":
                    playerCommand(String.valueOf(v));
                    break;
                case "volume":
                    state.put("volume", v);
                    state.getJSONObject("player").put("vol", String.valueOf(v));
                    break;
                case "applyUpdate":
                    otaStatus(3);
                    later(2000, () -> {
                        if (state.optInt("otaResult", 7) == 7) set("version", state.opt("otaVersion"));
                        report("Firmware_version", state.opt("version"));
                        otaStatus(state.optInt("otaResult", 7));
                    });
                    break;
                case "alexaLogout":
                    state.put("alexaLogin", false);
                    if (speakerHttps != null) speakerHttps.signedOut();
                    break;
                default:
                    state.put(k, v);
            }
        }
        return new JSONObject().put("result", "ok");
    }

    /** Takes a firmware status (FirmwareStatus ids) and reports it in its shadow as {"statusCode":n}. */
    public synchronized void otaStatus(int status) {
        set("otaStatus", status);
        report("otaStatus", "{\"statusCode\":" + status + "}");
    }

    /** Its player plays from a source: mode, the source's id as the app reads it (e.g. "31"). */
    public synchronized void playFrom(String mode) {
        try {
            playerPosition();
            state.getJSONObject("player").put("mode", mode).put("status", "play");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Its player takes a track (its length in seconds) from its start, with its own cover art. */
    public synchronized void playTrack(String title, String artist, String album, int seconds) {
        try {
            state.getJSONObject("player").put("Title", OneLinkString.convertToHex(title)).put("Artist", OneLinkString.convertToHex(artist))
                    .put("Album", OneLinkString.convertToHex(album)).put("totlen", String.valueOf(seconds * 1000)).put("curpos", "0")
                    .put("albumArtURI", OneLinkString.convertToHex("http://" + address + ":" + PORT + "/coverart.png"));
            positionTakenAt = System.currentTimeMillis();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Its battery level in percent, reported in its shadow. */
    public synchronized void battery(int percent) {
        set("battery", percent);
        report("Battery_level", percent);
    }

    /** The position goes on with the time played since it was last taken; at the track's end the player stops at its start. */
    private void playerPosition() throws JSONException {
        JSONObject player = state.getJSONObject("player");
        long now = System.currentTimeMillis();
        long length = player.optLong("totlen");
        if ("play".equals(player.optString("status")) && length > 0) {
            long position = player.optLong("curpos") + now - positionTakenAt;
            if (position < length) player.put("curpos", String.valueOf(position));
            else player.put("status", "stop").put("curpos", "0");
        }
        positionTakenAt = now;
    }

    private void playerCommand(String cmd) throws JSONException {
        playerPosition();
        JSONObject player = state.getJSONObject("player");
        if (cmd.equals("play") || cmd.equals("pause")) player.put("status", cmd);
        else if (cmd.startsWith("loopmode:")) player.put("loop", cmd.substring(9));
        else if (cmd.startsWith("seek:")) player.put("curpos", String.valueOf(Math.min(Integer.parseInt(cmd.substring(5)) * 1000L, player.optLong("totlen"))));
        else if (cmd.equals("next") || cmd.equals("prev")) player.put("curpos", "0");
    }

    private JSONObject decrypt(String body) throws JSONException, GeneralSecurityException {
        if (body.trim().startsWith("{")) return new JSONObject(body);
        try {
            return new JSONObject(EncryptionBoss.decryptString(new EncryptionBoss.CipherTextIvMac(body.trim()), EncryptionBoss.keys(key)));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static String command(String query) throws IOException {
        if (query == null) return "";
        for (String part : query.split("&")) {
            if (part.startsWith("command=")) return URLDecoder.decode(part.substring(8), "UTF-8");
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject defaults() {
        try {
            JSONObject player = new JSONObject().put("status", "stop").put("mode", "10").put("loop", "0").put("vol", "50")
                    .put("mute", "0").put("totlen", "0").put("curpos", "0").put("Title", "").put("Artist", "").put("Album", "");
            return new JSONObject().put("lang", 0).put("room", 0).put("eqSetting", 0).put("mute", false).put("volume", 50)
                    .put("a2dp", 0).put("alexaLogin", false).put("alarm", 0).put("otaStatus", 1).put("version", "1.0.0").put("otaVersion", "1.1.0").put("battery", 100)
                    .put("player", player);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.US, "%02X", x));
        return sb.toString();
    }
}
