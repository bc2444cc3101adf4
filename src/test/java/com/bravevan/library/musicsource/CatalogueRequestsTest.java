/*
 * Runs every music-source catalogue request against an HTTP proxy on loopback, installed as the
 * JVM's default ProxySelector. Plain requests get a 200 reply with an empty JSON page, CONNECT
 * tunnels for HTTPS get 403, and every accepted connection is counted. One test checks that each
 * call reaches its handler once, with the page or a tunnel error, after exactly one connection.
 * The other checks that a null speaker fails every call at once without sending anything. The
 * proxy is set up before each test and the previous selector restored after it.
 */
package com.bravevan.library.musicsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravevan.library.musicsource.qingtingfm.INetRequestQingTingFM;
import com.bravevan.library.musicsource.qingtingfm.impl.NetRequestQingTingFMImpl;
import com.bravevan.library.musicsource.ttpod.INetRequestTTPOD;
import com.bravevan.library.musicsource.ttpod.impl.NetRequestTTPODImpl;
import com.bravevan.library.musicsource.tune.INetRequestTUNE;
import com.bravevan.library.musicsource.tune.impl.NetRequestTUNEImpl;
import com.bravevan.library.musicsource.xmly.INetRequestXMLY;
import com.bravevan.library.musicsource.xmly.impl.NetRequestXMLYImpl;
import com.bravevan.library.net.HttpResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The music-source catalogue requests. Their addresses are hidden in the code and stay so: every
 * request is followed to the point where it leaves the phone, which here is a proxy on this machine
 * that answers a plain request with a catalogue page and refuses a tunnel, so nothing leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueRequestsTest {
    /**
     * Gives every request method one shape, so the list below can hold method references and
     * lambdas with fixed arguments.
     */
    interface Call {
        void send(Device speaker, HttpResponseHandler handler);
    }

    private static final INetRequestQingTingFM QT = NetRequestQingTingFMImpl.getInstance();
    private static final INetRequestTTPOD TTPOD = NetRequestTTPODImpl.newInstance();
    private static final INetRequestTUNE TUNE = NetRequestTUNEImpl.newInstance();
    private static final INetRequestXMLY XMLY = NetRequestXMLYImpl.getInstance();

    /** Every request that builds an address (QingTingFM's station chart has none and sends nothing). */
    private static final List<Call> CALLS = Arrays.asList(
            QT::getAccessToken, (d, h) -> QT.getStations(d, "tok", h),
            (d, h) -> QT.getStationsListDetailsByCategoryId(d, "tok", 1, 10, 5, h), (d, h) -> QT.getCategories(d, "tok", h),
            (d, h) -> QT.getCategoryDetailsWithCategryId(d, "tok", 7L, 1, 10, h),
            (d, h) -> QT.getCategoriesWithShowDetails(d, "tok", 7L, 1, 10, h), (d, h) -> QT.getSearchAll(d, "jazz", "tok", h),
            (d, h) -> QT.getSearchAlbums(d, "tok", "jazz", h), (d, h) -> QT.getSearchStations(d, "tok", "jazz", h),
            (d, h) -> QT.getSearchPrograms(d, "tok", "jazz", h), (d, h) -> QT.getChannelProgramsUrl(d, "tok", 9L, h),
            TTPOD::getTTPODRankList, (d, h) -> TTPOD.getTTPodRankDetailList(d, "r1", h), TTPOD::getTTPodTagList,
            (d, h) -> TTPOD.getTTPodTagDetailList(d, "t1", 1, 10, h), (d, h) -> TTPOD.searchTTPodWithKey(d, "jazz", 1, 10, h),
            TTPOD::getTTPodSingerTypeList, (d, h) -> TTPOD.getTTPodSingerTypeDetailList(d, "s1", 1, 10, h),
            (d, h) -> TTPOD.getTTPodSingerSongList(d, "s1", 1, 10, h), (d, h) -> TTPOD.getTTPodSingerPic(d, "Ann", h),
            (d, h) -> TTPOD.getTTPodSingerAlbum(d, "Ann", 1, 10, h), (d, h) -> TTPOD.getTTPodAlbum_SongList(d, "a1", h),
            TUNE::getTuneEntryList, (d, h) -> TUNE.getTuneDetailList(d, "http://catalogue.invalid/list?id=3", h),
            (d, h) -> TUNE.searchTune(d, "jazz", h),
            XMLY::searchXMLYEntry, (d, h) -> XMLY.searchXMLYGenre(d, 2L, h), (d, h) -> XMLY.searchXMLYGenreAlbumAll(d, 2L, 1, 10, h),
            (d, h) -> XMLY.searchXMLYGenreAlbumOther(d, 2L, "live", 1, 10, h), (d, h) -> XMLY.searchXMLYAnchor(d, 2L, 1, 10, h),
            (d, h) -> XMLY.searchXMLYAnchorAlbum(d, 2L, 1, 10, h), (d, h) -> XMLY.searchXMLYAnchorAlbumDetail(d, 2L, 1, 10, h));

    private ServerSocket proxy;
    private ProxySelector previous;
    /**
     * Incremented on the proxy thread and read by the test thread, hence atomic. Refused CONNECT
     * attempts count too.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startProxy() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback admits connections from
        // this machine only. 50 is the accept backlog.
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            // Serves one connection at a time. Closing the server socket makes accept throw, the
            // catch swallows it, and the isClosed check then ends the loop.
            while (!proxy.isClosed()) {
                try (Socket s = proxy.accept()) {
                    answer(s);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // Runs as a daemon, so a thread still blocked in accept cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // Saved so stopProxy can put it back; otherwise later tests in the same JVM would be
        // routed to a closed proxy.
        previous = ProxySelector.getDefault();
        final Proxy local = new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Each URI gets exactly one choice: direct for local hosts, the proxy for
                // everything else. This way catalogue requests made through the default selector
                // end at this proxy.
                return Collections.singletonList(onThisNetwork(uri.getHost()) ? Proxy.NO_PROXY : local);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** Requests that other tests' speakers and stand-ins still make on this machine or its network pass by the proxy. */
    private static boolean onThisNetwork(String host) {
        // A null host, as in a URI without an authority, counts as local and goes direct.
        if (host == null || host.equals("localhost")) return true;
        // Only dotted IPv4 literals reach getByName, which parses a literal without a DNS lookup.
        // Every host name goes to the proxy. A private, loopback or link-local literal goes
        // direct, and a public literal goes to the proxy.
        if (!host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) return false;
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress();
        } catch (IOException e) {
            return false;
        }
    }

    @After
    public void stopProxy() throws IOException {
        // The selector is restored before closing, so no request made in between picks the closed
        // proxy.
        ProxySelector.setDefault(previous);
        proxy.close();
    }

    private void answer(Socket s) throws IOException {
        // ISO-8859-1 maps each byte to one char, so counting chars below skips exactly
        // Content-Length bytes of body.
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
        String request = in.readLine();
        int length = 0;
        for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
            // 15 is the length of "content-length:", and the header name is matched
            // case-insensitively.
            if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        }
        // The body is read and discarded, so the request is fully consumed before the reply is
        // written.
        for (int i = 0; i < length; i++) in.read();
        requests.incrementAndGet();
        String body = "{\"data\":[]}";
        // A CONNECT request line means an HTTPS tunnel. Refusing it with 403 makes the client fail
        // with the tunnel IOException the first test accepts, while plain requests get the page
        // with Connection: close.
        String reply = request != null && request.startsWith("CONNECT ")
                ? "HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body;
        OutputStream out = s.getOutputStream();
        out.write(reply.getBytes("ISO-8859-1"));
        out.flush();
    }

    @Test
    public void eachRequestForAFoundSpeakerReachesItsHandlerWithAPageOrAnError() throws Exception {
        Device speaker = new RemoteDevice(new RemoteDeviceIdentity(UDN.valueOf("uuid:speaker-1"), 1800,
                new URL("http://127.0.0.1:59152/description.xml")));
        ConcurrentLinkedQueue<String> outcomes = new ConcurrentLinkedQueue<>();
        CountDownLatch done = new CountDownLatch(CALLS.size());
        // All calls start before any waiting. Handlers may run on other threads, so outcomes go
        // into a concurrent queue and the latch counts them.
        for (Call call : CALLS) call.send(speaker, handler(outcomes, done));
        assertTrue("every handler called", done.await(30, TimeUnit.SECONDS));
        assertEquals(CALLS.size(), outcomes.size());
        // Equal counts mean each call opened exactly one connection to the proxy, refused tunnels
        // included.
        assertEquals(CALLS.size(), requests.get());
        for (String outcome : outcomes) {
            assertTrue(outcome, outcome.equals("{\"data\":[]}") || outcome.startsWith("java.io.IOException: Unable to tunnel"));
        }
    }

    @Test
    public void aNullSpeakerIsRefusedAndNothingIsSent() throws Exception {
        ConcurrentLinkedQueue<String> outcomes = new ConcurrentLinkedQueue<>();
        CountDownLatch done = new CountDownLatch(CALLS.size());
        for (Call call : CALLS) call.send(null, handler(outcomes, done));
        // A zero count right after the loop shows that every handler was called before its send
        // returned.
        assertEquals(0, done.getCount());
        // The exact message, surrounding spaces included, must match what the SDK passes to
        // onFailure.
        for (String outcome : outcomes) assertEquals("java.lang.IllegalArgumentException:  media render device is null ", outcome);
        // The pause gives any request sent in the background time to reach the proxy before
        // asserting that none arrived.
        Thread.sleep(300);
        assertEquals(0, requests.get());
    }

    private static HttpResponseHandler handler(ConcurrentLinkedQueue<String> outcomes, CountDownLatch done) {
        // Each outcome counts down exactly once, so the latch reaches zero only when every call
        // has reported. Success records the page text, and failure records the exception's
        // toString.
        return new HttpResponseHandler() {
            public void onSuccess(String content) {
                outcomes.add(content);
                done.countDown();
            }

            public void onFailure(Throwable error) {
                outcomes.add(error.toString());
                done.countDown();
            }
        };
    }
}
