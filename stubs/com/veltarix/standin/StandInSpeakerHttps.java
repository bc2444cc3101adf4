// Stands in for the HTTPS command interface of the accessory's speaker module (/httpapi.asp on
// port 443 of the accessory's address): the voice-assistant commands getAlexaProfile,
// setAmazonAccessToken, alexaLogOut, alexaGetLanguage, alexaSetLanguage, getAsrStatus and
// talksetPrompt. It shows its own self-signed certificate and takes only clients that present the
// app's client certificate (alice); the sign-in state is the accessory's "alexaLogin". Its profile's
// client is registered with the stand-in sign-in service (AmazonSignIn), as its maker registered it.
//
// Usage: started and stopped by StandInAccessory with its speaker module; alexaLanguage,
// soundState and accessToken tell the rest. Its key store is the test resource
// com/veltarix/standin/speaker-module.p12 (its key "speaker" and the trusted client certificate "alice").
package com.veltarix.standin;

import com.amazonaws.standin.AmazonSignIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Serves the speaker's commands over mutual TLS. start loads the key store, admits a client only
 * when its first certificate equals the stored "alice" one, registers the profile client with
 * AmazonSignIn, and hands every /httpapi.asp request to handle. handle URL-decodes the command=
 * query and passes it to the synchronized answer, which splits it on colons; a known command gets
 * 200 with its reply, an unknown or absent one gets 400 "unknown command", and a JSON failure gets
 * 500 with no body. start must come before stop, and the getters read the state that answer keeps
 * under the same lock.
 */
public class StandInSpeakerHttps {
    public static final int PORT = 443;
    private static final char[] PASSWORD = "<KEYSTORE_PASSWORD>".toCharArray();
    private static final String CLIENT_ID = "amzn1.application-oa2-client.standin";
    private static final String CLIENT_SECRET = "standin-secret";

    private final StandInAccessory accessory;
    private HttpsServer server;
    private String alexaLanguage = "en-US";
    private String soundState = "1";
    private volatile String accessToken;

    StandInSpeakerHttps(StandInAccessory accessory) {
        this.accessory = accessory;
    }

    StandInSpeakerHttps start(String address) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = StandInSpeakerHttps.class.getResourceAsStream("speaker-module.p12")) {
                if (in == null) throw new IOException("no speaker-module.p12");
                ks.load(in, PASSWORD);
            }
            final X509Certificate client = (X509Certificate) ks.getCertificate("alice");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            // only the app's client certificate is let in
            X509TrustManager onlyTheApp = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (chain == null || chain.length == 0 || !chain[0].equals(client)) throw new CertificateException("unknown client");
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    throw new CertificateException("server only");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[]{client};
                }
            };
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), new TrustManager[]{onlyTheApp}, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(tls) {
                @Override
                public void configure(HttpsParameters params) {
                    params.setNeedClientAuth(true);
                }
            });
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        AmazonSignIn.registerClient(CLIENT_ID, CLIENT_SECRET);
        server.createContext("/httpapi.asp", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "speaker-https");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public synchronized String alexaLanguage() { return alexaLanguage; }
    public synchronized String soundState() { return soundState; }
    public synchronized String accessToken() { return accessToken; }

    /** The accessory signed its voice assistant out: the module forgets its token. */
    void signedOut() { accessToken = null; }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String command = query != null && query.startsWith("command=") ? URLDecoder.decode(query.substring(8), "UTF-8") : "";
            String reply = answer(command);
            byte[] bytes = (reply == null ? "unknown command" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 400 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized String answer(String command) throws JSONException {
        String[] parts = command.split(":");
        switch (parts[0]) {
            case "getAlexaProfile":
                return new JSONObject().put("name", "OneLinkSafeSound").put("client_id", CLIENT_ID)
                        .put("client_secret", CLIENT_SECRET).toString();
            case "setAmazonAccessToken":
                if (parts.length < 3 || parts[1].isEmpty()) return "Failed";
                accessToken = parts[1];
                accessory.set("alexaLogin", true);
                return "OK";
            case "alexaLogOut":
                accessToken = null;
                accessory.set("alexaLogin", false);
                return "OK";
            case "alexaGetLanguage":
                return alexaLanguage;
            case "alexaSetLanguage":
                if (parts.length < 2) return "Failed";
                alexaLanguage = parts[1];
                return "OK";
            case "getAsrStatus":
                return soundState;
            case "talksetPrompt":
                if (parts.length < 2) return "Failed";
                soundState = parts[1];
                return "OK";
            default:
                return null;
        }
    }
}
