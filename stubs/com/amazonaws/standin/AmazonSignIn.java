// Stands in for the voice-assistant sign-in service that links an accessory to the user's account:
// its sign-in page gives out an authorization code for the client that opened it, and its token
// address (POST /auth/o2/token over HTTPS) swaps a code that it gave out, once, for an access and a
// refresh token, when the client id and secret are those of a client registered with it (the
// accessory's speaker module registers its profile); anything else gets a 400 with an error body.
// It listens on port 443 of the address that the phone's name lookup gives for the service's host
// name (the host's setting points that name at this machine), with a self-signed certificate for
// that name, which the phone trusts. While the phone is offline a request does not get through:
// the connection is dropped unanswered.
//
// Usage: start() once; registerClient(id, secret); giveOut(code, clientId) when a person signs in
// on the page; issuedFor(code) is the access token issued for a code; certificate() is what the
// phone trusts. Its key store is the test resource com/amazonaws/standin/sign-in-service.p12.
package com.amazonaws.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AmazonSignIn {
    public static final String HOST = "api.amazon.com";
    public static final int PORT = 443;
    private static final char[] PASSWORD = "sign-in-service".toCharArray();

    private static final Map<String, String> clients = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> issued = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;
    private static X509Certificate certificate;

    private AmazonSignIn() {
    }

    /** Starts the service once, on the address that the host's name lookup gives for HOST. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = AmazonSignIn.class.getResourceAsStream("sign-in-service.p12")) {
                if (in == null) throw new IOException("no sign-in-service.p12");
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            certificate = (X509Certificate) ks.getCertificate("sign-in");
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (BindException e) {
            return; // its port is taken (another host runs on this machine): the token step fails here
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/auth/o2/token", AmazonSignIn::token);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sign-in-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static synchronized X509Certificate certificate() {
        return certificate;
    }

    public static synchronized void registerClient(String id, String secret) {
        clients.put(id, secret);
    }

    /** A person signed in on the page that the client opened: the page gives out this code for it (a code used once stays used). */
    public static synchronized void giveOut(String code, String clientId) {
        codes.put(code, clientId);
    }

    public static synchronized String issuedFor(String code) {
        return issued.get(code);
    }

    private static void token(HttpExchange exchange) throws IOException {
        try {
            if (!Internet.phoneOnline()) return;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JSONObject answer = answer(form);
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(answer.has("error") ? 400 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static synchronized JSONObject answer(Map<String, String> form) throws JSONException {
        String client = form.get("client_id");
        // Only authorization_code is taken here, so a grant_type=refresh_token request gets
        // unsupported_grant_type, whereas the Login with Amazon token address also swaps refresh
        // tokens.
        if (!"authorization_code".equals(form.get("grant_type"))) {
            return error("unsupported_grant_type", "only authorization_code is taken");
        }
        if (client == null || !clients.containsKey(client) || !clients.get(client).equals(form.get("client_secret"))) {
            return error("invalid_client", "unknown client or wrong secret");
        }
        String code = form.get("code");
        // A code given out here stays good until it is used, and redirect_uri is never compared,
        // whereas Login with Amazon lets an authorization code live about five minutes and checks
        // the redirect URI sent with it.
        if (code == null || !client.equals(codes.get(code)) || issued.containsKey(code)) {
            return error("invalid_grant", "the code was not given out for this client, or was used before");
        }
        // These tokens are hex after a dash, while Login with Amazon access and refresh tokens
        // begin with Atza| and Atzr|.
        String access = "Atza-" + hex(24);
        issued.put(code, access);
        return new JSONObject().put("access_token", access).put("refresh_token", "Atzr-" + hex(24))
                .put("token_type", "bearer").put("expires_in", 3600);
    }

    private static JSONObject error(String error, String description) throws JSONException {
        return new JSONObject().put("error", error).put("error_description", description);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
