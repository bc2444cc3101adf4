package org.lanvalia.mediaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.model.AlbumInfo;
import com.bravevan.library.upnp.impl.WiimuUpnpActionCaller;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.PhoneMediaStore;
import com.veltarix.onelink.host.UpnpHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallbackImpl;
import org.teleal.cling.support.contentdirectory.ui.DLNAContentBrowseActionCallback;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The phone's media server, as the app starts it with its UPnP stack: the phone's music and
 * pictures in its content directory, browsed over DLNA, and the track a browse found served over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
    @After
    public void tearDown() {
        // UpnpHost is used through static calls, so its state would outlive this test unless it is
        // stopped here.
        UpnpHost.stop();
        RuntimeEnvironment.getApplication().onTerminate(); // the app's SDK threads end with it
    }

    @Test
    public void aBrowseOfThePhonesMediaServerFindsItsTrackWhichTheServerServes() throws Exception {
        // Seed 7 makes the 200,000 bytes the same on every run. They exceed the 8192-byte buffer
        // in fetch, so the download takes at least 25 reads, for example 24 full buffers and one
        // of 3,392 bytes.
        byte[] sound = new byte[200_000];
        new java.util.Random(7).nextBytes(sound);
        // The store is installed and filled before launch, so both items are in place when the app
        // starts its media server.
        PhoneMediaStore.install();
        PhoneMediaStore.addTrack("Blue Train", "John", "Blue Train LP", sound, "cover art".getBytes("UTF-8"));
        PhoneMediaStore.addPicture("beach", "a picture".getBytes("UTF-8"));
        Host host = new Host(new File("target/screens"));
        Activity activity = host.launch();
        host.waitUntil(() -> !ContentItemData.me().queryImgUrlByIP("127.0.0.1").isEmpty());
        // the album art, copied into the media server's pictures, is among them as the track's cover
        assertEquals(1, ContentItemData.me().queryImgUrlByIP("127.0.0.1").size());

        // Stays null if no local device has the type MediaServer; when several match, the last
        // one's service is used.
        Service directory = null;
        for (LocalDevice d : WiimuUpnpApplication.upnpservice.getRegistry().getLocalDevices()) {
            if ("MediaServer".equals(d.getType().getType())) directory = d.findService(new UDAServiceId("ContentDirectory"));
        }
        // The root holds two containers with audio first, so top.get(0) is the container browsed
        // for the track.
        List<ContentItem> top = browse(directory, ContentTree.getRootNode().getContainer());
        assertEquals("[ Audios,  Images]", top.toString());
        List<ContentItem> tracks = browse(directory, top.get(0).getContainer());
        Item track = tracks.get(0).getItem();
        assertEquals("Blue Train", track.getTitle());
        String url = track.getFirstResource().getValue();
        assertEquals("http://127.0.0.1:" + MediaServer.port + "/" + track.getId(), url);
        // Byte-for-byte equality shows the server returns the whole random file, not just part of
        // it.
        assertArrayEquals(sound, fetch(url));

        // The queue built for the same IP carries the browsed URL as playUri and the album name
        // that was given to the store.
        List<AlbumInfo> queue = ContentItemData.me().getItemsWithIP("127.0.0.1");
        assertEquals(1, queue.size());
        assertEquals(url, queue.get(0).playUri);
        assertEquals("Blue Train LP", queue.get(0).album);

        // Browses container "2" through the DLNA callback, which shows its result count in a
        // toast; one child is expected.
        WiimuUpnpActionCaller.execute(new DLNAContentBrowseActionCallback(directory, "2", BrowseFlag.DIRECT_CHILDREN, activity));
        host.waitUntil(() -> "DLNA received :1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("DLNA received :1", ShadowToast.getTextOfLatestToast());
        // asked for the metadata of the container, the browse answers with the container alone
        WiimuUpnpActionCaller.execute(new DLNAContentBrowseActionCallback(directory, "2", BrowseFlag.METADATA, activity));
        // The previous toast reads ":1", so it cannot satisfy this wait for ":0".
        host.waitUntil(() -> "DLNA received :0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("DLNA received :0", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only onReceiveCallback is overridden, so a browse that never reaches it ends in a
     * TimeoutException after 10 seconds instead of hanging the test.
     */
    private static List<ContentItem> browse(Service directory, Container container) throws Exception {
        CompletableFuture<ArrayList<ContentItem>> result = new CompletableFuture<>();
        WiimuUpnpActionCaller.execute(new ContentBrowseActionCallbackImpl(directory, container) {
            @Override
            public void onReceiveCallback(ArrayList<ContentItem> items) {
                result.complete(items);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read gives at least one byte until the end of the stream, where it returns -1 and
            // the loop stops.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
