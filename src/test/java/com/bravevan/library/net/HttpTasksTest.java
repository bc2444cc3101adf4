/*
 * Starts a loopback HTTP server for each test and drives HttpGetTask, HttpPostTask and HTTPUtils
 * against it. The server records the method, three headers and the body of each request into the
 * shared map. It answers every path with the same two-line JSON, as 404 for /missing and as 200
 * for everything else. The Outcome handler queues what the SDK hands back, so each test waits on
 * it and then reads the recorded request. The server must start before each test and stop after
 * it, because base carries its port.
 */
package com.bravevan.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's GET and POST tasks against a small HTTP server on this machine: what they send, what
 * they hand on from a 200 answer, and how other answers and a closed port reach the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTasksTest {
    /**
     * Created fresh for each test and bound to a port the system picks.
     */
    private HttpServer server;
    private String base;
    /**
     * Holds only the latest request, since each exchange overwrites every key. The server writes
     * it before sending its answer, so once the handler has been called it describes the request
     * that was answered.
     */
    private final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the system for any free port, and a backlog of 0 leaves the system default
        // in place.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole request body so that the form a POST sends can be compared as one
            // string.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            // Exchanges run on the server's threads, so writes to the map are taken under its
            // lock.
            synchronized (seen) {
                seen.put("method", exchange.getRequestMethod());
                seen.put("language", exchange.getRequestHeaders().getFirst("Accept-Language"));
                seen.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
                seen.put("token", exchange.getRequestHeaders().getFirst("X-Token"));
                seen.put("body", body.toString("UTF-8"));
            }
            // There is a newline after the first field and one at the end. The assertions expect
            // "{\"a\":1,\"b\":2}", so the tasks hand on the body without its line breaks.
            byte[] answer = "{\"a\":1,\n\"b\":2}\n".getBytes("UTF-8");
            // The fixed length tells the client where the body ends. Only the path /missing gets a
            // 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getAndPostSendTheirRequestAndHandOnTheBodyOfA200() throws Exception {
        Outcome get = new Outcome();
        HttpGetTask task = new HttpGetTask(base + "/list", get);
        task.addHeader("X-Token", "t1");
        // A header added with a null value must not stop the request from being sent.
        task.addHeader("X-Dropped", null);
        task.run();
        assertEquals("{\"a\":1,\"b\":2}", get.take());
        assertEquals("GET", seen.get("method"));
        // The test never sets Accept-Language, so the task adds "en-us" by itself.
        assertEquals("en-us", seen.get("language"));
        assertEquals("t1", seen.get("token"));

        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", "c1");
        Outcome post = new Outcome();
        HTTPUtils.post(base + "/token", params, post);
        assertEquals("{\"a\":1,\"b\":2}", post.take());
        assertEquals("POST", seen.get("method"));
        assertEquals("application/x-www-form-urlencoded", seen.get("type"));
        // Each pair is followed by "&", the last one included.
        assertEquals("client_id=c1&", seen.get("body"));

        // a value is form-encoded, as the content type says, in UTF-8
        params.put("client_id", "Café & Co");
        Outcome encoded = new Outcome();
        HTTPUtils.post(base + "/token", params, encoded);
        assertEquals("{\"a\":1,\"b\":2}", encoded.take());
        // The é becomes its two UTF-8 bytes %C3%A9, the spaces become "+" and the ampersand
        // becomes %26.
        assertEquals("client_id=Caf%C3%A9+%26+Co&", seen.get("body"));
    }

    @Test
    public void otherAnswersAndUnreachableServersReachTheHandlerAsFailures() throws Exception {
        Outcome missing = new Outcome();
        HTTPUtils.get(base + "/missing", missing);
        // A non-200 status reaches onFailure as an IllegalStateException whose message carries the
        // code. Its toString is the class name followed by that message.
        assertEquals("java.lang.IllegalStateException: responseCode is 404 ,request failed", missing.take());

        int closedPort;
        // The socket is closed when the block ends, so nothing listens on that port and a
        // connection to it is expected to be refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        Outcome refused = new Outcome();
        new HttpPostTask("http://127.0.0.1:" + closedPort + "/token", 2000, refused).run();
        // The failure's text is the assertion message, so a wrong exception type is shown when the
        // test fails.
        assertTrue(refused.take(), refused.error instanceof java.io.IOException);

        Outcome malformed = new Outcome();
        // "no url" has no protocol, so the URL cannot be built, and the exception reaches the
        // handler instead of being thrown from run().
        new HttpGetTask("no url", malformed).run();
        assertTrue(malformed.take(), malformed.error instanceof java.net.MalformedURLException);
        // The 404 must lead to exactly one callback.
        assertNull(missing.next.poll());
    }

    /** The handler: the body of a success, or the failure as text. */
    private static class Outcome implements HttpResponseHandler {
        /**
         * Each callback adds one entry. add throws once all four places are full.
         */
        final BlockingQueue<String> next = new ArrayBlockingQueue<>(4);
        /**
         * Set on the thread that calls the handler and read by the test thread.
         */
        volatile Throwable error;

        public void onSuccess(String content) {
            next.add(content);
        }

        public void onFailure(Throwable e) {
            // Set before the text is queued, so it is already in place when take() returns.
            error = e;
            next.add(e.toString());
        }

        String take() throws InterruptedException {
            // Waits up to ten seconds. A null means no callback came in that time.
            String s = next.poll(10, TimeUnit.SECONDS);
            if (s == null) throw new AssertionError("the handler was not called");
            return s;
        }
    }
}
