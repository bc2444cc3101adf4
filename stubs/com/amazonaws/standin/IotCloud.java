// Stands in for the AWS IoT cloud service: its certificate and policy registry, its MQTT message
// broker and its device shadow service. The shadow service keeps the desired and reported state of
// each thing and answers on the reserved topics $aws/things/<thing>/shadow/... (get, update and
// their accepted, rejected and delta replies), as the real one does. Messages are routed on the
// broker's own thread; each client receives them on its own thread. Its rule on shadow updates
// hands each alarm that a thing reports (test, smoke, CO) to the event history
// (DeviceCloud.recordEvent); the app reads no event name for a clear, so none is recorded.
package com.amazonaws.standin;

import com.amazonaws.AmazonServiceException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class IotCloud {
    public static final String ACCOUNT = "000000000000";

    /** A connected client's side of a subscription. */
    public interface Listener {
        void onMessage(String topic, byte[] payload);
    }

    private static final class Cert {
        boolean active;
        final Set<String> policies = new HashSet<>();
        final Set<String> things = new HashSet<>();
    }

    private static final class Subscription {
        final Object client;
        final String filter;
        final Listener listener;

        Subscription(Object client, String filter, Listener listener) {
            this.client = client;
            this.filter = filter;
            this.listener = listener;
        }
    }

    private static final Map<String, Cert> certs = new HashMap<>();
    private static final List<Subscription> subscriptions = new ArrayList<>();
    /** Thing name to {desired, reported, version}. */
    private static final Map<String, Object[]> shadows = new HashMap<>();
    /** The event names of the reported alarmState values 1 to 3 (0, a clear, has none). */
    private static final String[] ALARM_EVENTS = {null, "test_detected", "smoke_detected", "co_detected"};
    private static final ExecutorService broker = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
        Thread t = new Thread(r, "iot-broker");
        t.setDaemon(true);
        return t;
    });

    private IotCloud() {
    }

    public static synchronized void reset() {
        certs.clear();
        subscriptions.clear();
        shadows.clear();
    }

    // ---- certificates and policies --------------------------------------------------------

    /** Makes a key pair and a certificate for it; returns {certificate id, ARN, certificate PEM, private key PEM}. */
    public static String[] createKeysAndCertificate(boolean active) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            byte[] der = selfSignedCertificate(keys);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(der)) hex.append(String.format("%02x", b));
            String id = hex.toString();
            Cert cert = new Cert();
            cert.active = active;
            synchronized (IotCloud.class) {
                certs.put(id, cert);
            }
            // No public key is returned; AWS IoT's CreateKeysAndCertificate also gives the key
            // pair's public key.
            return new String[]{id, arn(id), pem("CERTIFICATE", der), pem("PRIVATE KEY", keys.getPrivate().getEncoded())};
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Any policy name is attached without a check, and no policy here ever limits what a client
     * publishes or subscribes to; AWS IoT rejects a policy that does not exist and enforces the
     * actions a policy allows.
     */
    public static synchronized void attachPrincipalPolicy(String policyName, String principal) {
        Cert cert = principal == null ? null : certs.get(principal.substring(principal.lastIndexOf('/') + 1));
        if (cert == null) throw new AmazonServiceException("The certificate given in the principal does not exist.", "AWSIot");
        cert.policies.add(policyName);
    }

    /** Records the things that a certificate acts for; false when the certificate is unknown. */
    public static synchronized boolean attachThings(String certificateId, List<String> thingNames) {
        Cert cert = certs.get(certificateId);
        if (cert == null) return false;
        cert.things.addAll(thingNames);
        return true;
    }

    /** The id of the certificate with this DER encoding, if it is registered, active and has a policy; else null. */
    public static synchronized String authenticate(byte[] certificateDer) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(certificateDer)) hex.append(String.format("%02x", b));
            Cert cert = certs.get(hex.toString());
            return cert != null && cert.active && !cert.policies.isEmpty() ? hex.toString() : null;
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String arn(String certificateId) {
        return "arn:aws:iot:" + CognitoService.REGION + ":" + ACCOUNT + ":cert/" + certificateId;
    }

    // ---- broker ---------------------------------------------------------------------------

    public static synchronized void subscribe(Object client, String filter, Listener listener) {
        unsubscribe(client, filter);
        subscriptions.add(new Subscription(client, filter, listener));
    }

    public static synchronized void unsubscribe(Object client, String filter) {
        for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
            Subscription s = it.next();
            if (s.client == client && (filter == null || s.filter.equals(filter))) it.remove();
        }
    }

    /** Drops all of a client's subscriptions. */
    public static void disconnect(Object client) {
        unsubscribe(client, null);
    }

    /** Queues a message for routing to the subscribers and to the shadow service. */
    public static void publish(final String topic, final byte[] payload) {
        broker.execute(() -> route(topic, payload));
    }

    private static void route(String topic, byte[] payload) {
        List<Listener> targets = new ArrayList<>();
        synchronized (IotCloud.class) {
            for (Subscription s : subscriptions) {
                if (matches(s.filter, topic)) targets.add(s.listener);
            }
        }
        for (Listener l : targets) l.onMessage(topic, payload);
        String[] parts = topic.split("/");
        if (parts.length == 5 && parts[0].equals("$aws") && parts[1].equals("things") && parts[3].equals("shadow")) {
            String base = "$aws/things/" + parts[2] + "/shadow/" + parts[4];
            try {
                if (parts[4].equals("get")) {
                    publish(base + "/accepted", utf8(getShadow(parts[2])));
                } else if (parts[4].equals("update")) {
                    updateShadow(parts[2], new String(payload, StandardCharsets.UTF_8));
                }
            } catch (AmazonServiceException e) {
                publish(base + "/rejected", utf8(e.getErrorMessage()));
            }
        }
    }

    /**
     * Here a filter whose first level is # or + also matches topics that begin with $, such as the
     * shadow topics; MQTT keeps those topics out of such wildcard matches.
     */
    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) return true;
            if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i]))) return false;
        }
        return f.length == t.length;
    }

    // ---- shadows --------------------------------------------------------------------------

    /** The thing's shadow document; a missing shadow is rejected with an error document. */
    public static synchronized String getShadow(String thingName) {
        Object[] shadow = shadows.get(thingName);
        if (shadow == null) throw rejected(404, "No shadow exists with name: '" + thingName + "'");
        try {
            JSONObject state = new JSONObject();
            JSONObject desired = (JSONObject) shadow[0], reported = (JSONObject) shadow[1];
            if (desired.length() > 0) state.put("desired", desired);
            if (reported.length() > 0) state.put("reported", reported);
            JSONObject delta = delta(desired, reported);
            if (delta.length() > 0) state.put("delta", delta);
            return document(state, (Long) shadow[2]).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Merges {"state":{"desired":{...},"reported":{...}}} into the thing's shadow (a null value
     * deletes a key), publishes the accepted document on update/accepted and returns it. When the
     * desired state was changed and differs from the reported one, the difference is also
     * published on update/delta.
     */
    public static synchronized String updateShadow(String thingName, String payload) {
        JSONObject request;
        try {
            request = new JSONObject(payload);
        } catch (JSONException e) {
            throw rejected(400, "Payload contains invalid json");
        }
        // A version in the request is never checked here; the shadow service rejects an update
        // whose version is not the current one with a 409 conflict.
        JSONObject state = request.optJSONObject("state");
        if (state == null) throw rejected(400, "Missing required node: state");
        Object[] shadow = shadows.get(thingName);
        if (shadow == null) shadows.put(thingName, shadow = new Object[]{new JSONObject(), new JSONObject(), 0L});
        int alarm = state.optJSONObject("reported") == null ? -1 : state.optJSONObject("reported").optInt("alarmState", -1);
        boolean alarmChanged = alarm > 0 && alarm < ALARM_EVENTS.length && alarm != ((JSONObject) shadow[1]).optInt("alarmState", -1);
        try {
            if (state.has("desired")) shadow[0] = merge((JSONObject) shadow[0], state.optJSONObject("desired"));
            if (state.has("reported")) shadow[1] = merge((JSONObject) shadow[1], state.optJSONObject("reported"));
            shadow[2] = (Long) shadow[2] + 1;
            JSONObject accepted = document(state, (Long) shadow[2]);
            if (request.has("clientToken")) accepted.put("clientToken", request.get("clientToken"));
            publish("$aws/things/" + thingName + "/shadow/update/accepted", utf8(accepted.toString()));
            if (alarmChanged) broker.execute(() -> DeviceCloud.recordEvent(thingName, ALARM_EVENTS[alarm]));
            JSONObject delta = delta((JSONObject) shadow[0], (JSONObject) shadow[1]);
            if (state.has("desired") && delta.length() > 0) {
                publish("$aws/things/" + thingName + "/shadow/update/delta", utf8(document(delta, (Long) shadow[2]).toString()));
            }
            return accepted.toString();
        } catch (JSONException e) {
            throw rejected(400, "Payload contains invalid json");
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject changes) throws JSONException {
        if (changes == null) return new JSONObject();
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = changes.get(key);
            if (value == JSONObject.NULL) {
                into.remove(key);
            } else if (value instanceof JSONObject && into.opt(key) instanceof JSONObject) {
                into.put(key, merge(into.getJSONObject(key), (JSONObject) value));
            } else {
                into.put(key, value);
            }
        }
        return into;
    }

    /**
     * Only top-level keys are compared, by their string forms, so a nested object that differs
     * anywhere goes into the delta whole; the shadow service compares nested objects field by
     * field and puts only the differing fields in the delta.
     */
    private static JSONObject delta(JSONObject desired, JSONObject reported) throws JSONException {
        JSONObject delta = new JSONObject();
        for (Iterator<String> it = desired.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!String.valueOf(desired.get(key)).equals(String.valueOf(reported.opt(key)))) delta.put(key, desired.get(key));
        }
        return delta;
    }

    private static JSONObject document(JSONObject state, long version) throws JSONException {
        return new JSONObject().put("state", state).put("version", version).put("timestamp", System.currentTimeMillis() / 1000);
    }

    private static AmazonServiceException rejected(int code, String message) {
        String body;
        try {
            body = new JSONObject().put("code", code).put("message", message).put("timestamp", System.currentTimeMillis() / 1000).toString();
        } catch (JSONException e) {
            body = message;
        }
        return new AmazonServiceException(body, "AWSIotData");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    // ---- X.509 ----------------------------------------------------------------------------

    private static final byte[] SHA256_WITH_RSA = {0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x01, 0x0B};
    private static final byte[] COMMON_NAME = {0x55, 0x04, 0x03};

    /**
     * The certificate is signed with its own key; certificates that AWS IoT creates are issued by
     * an AWS certificate authority.
     */
    private static byte[] selfSignedCertificate(KeyPair keys) throws java.security.GeneralSecurityException {
        byte[] algorithm = der(0x30, der(0x06, SHA256_WITH_RSA), new byte[]{0x05, 0x00});
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, COMMON_NAME),
                der(0x0C, "AWS IoT Certificate".getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utcTime(now - 60000)), der(0x17, utcTime(now + 3650L * 86400000L)));
        byte[] serial = new byte[16];
        new SecureRandom().nextBytes(serial);
        serial[0] &= 0x7F;
        byte[] tbs = der(0x30, der(0xA0, der(0x02, new byte[]{2})), der(0x02, serial), algorithm, name, validity, name,
                keys.getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        return der(0x30, tbs, algorithm, der(0x03, bits));
    }

    private static byte[] utcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = body.size();
        if (length < 128) {
            out.write(length);
        } else {
            int bytes = length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(length >> (8 * i));
        }
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
