/*
 * Tests helper classes of the SDK on their own, with no speaker or network: XML escaping in
 * XmlUtilPlayQueue, the DIDL round trip through MusicTrackUtil, little-endian integers in
 * ByteIntConverter, and service lookup in WiimuServiceScanner. Each test builds its own input and
 * checks the exact output, or an output read back from it.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.utils.ByteIntConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.MusicTrackUtil;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Rules of the SDK's own helper classes that the speaker jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerSdkRulesTest {

    @Test
    public void xmlEscapingRoundTripsAndDecodesOneLevelOnly() {
        String text = "Rock & Roll <live> \"A\" 'B'";
        // All five characters get named entities, the apostrophe included.
        assertEquals("Rock &amp; Roll &lt;live&gt; &quot;A&quot; &apos;B&apos;", XmlUtilPlayQueue.Encode(text));
        assertEquals(text, XmlUtilPlayQueue.Decode(XmlUtilPlayQueue.Encode(text)));
        // Decode goes only one level deep: "&amp;lt;" becomes "&lt;", not "<". The decimal &#233;
        // becomes é and the hex &#x41; becomes A. An entity it does not know is left as it is.
        assertEquals("&lt; é A &unknown;", XmlUtilPlayQueue.Decode("&amp;lt; &#233; &#x41; &unknown;"));
    }

    @Test
    public void didlOfATrackReadsBackTheSameTrack() throws Exception {
        // The URL's "&" and the album's "<" and ">" check that marshalling escapes them and
        // unmarshalling restores them.
        MusicTrack track = MusicTrackUtil.create(185000, "http://127.0.0.1/a?x=1&y=2", "Rock & Roll", "Band", "Live <1>", "Singer", "http://127.0.0.1/cover.jpg");
        MusicTrack back = MusicTrackUtil.unmarshall(MusicTrackUtil.marshall(track));
        assertEquals("Rock & Roll", back.getTitle());
        assertEquals("Live <1>", back.getAlbum());
        assertEquals("Singer", back.getArtists()[0].getName());
        assertEquals("http://127.0.0.1/a?x=1&y=2", back.getFirstResource().getValue());
    }

    @Test
    public void mcuFrameIntegersAreLittleEndian() {
        byte[] buf = new byte[8];
        ByteIntConverter.convertInt2ByteArray(buf, 4, 0x20189618);
        // The value is written at offset 4, lowest byte first: 0x18, 0x96, 0x18, 0x20. The first
        // four bytes stay zero.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0x18, (byte) 0x96, 0x18, 0x20}, buf);
        assertEquals(0x20189618, ByteIntConverter.convertByteArray2Int(buf, 4));
        ByteIntConverter.convertInt2ByteArray(buf, 0, -2);
        // -2 fills all four bytes and still reads back as -2, so the sign survives.
        assertEquals(-2, ByteIntConverter.convertByteArray2Int(buf, 0));
    }

    @Test
    public void servicesAreFoundByTypeNameInAnyNamespaceAndVersion() throws Exception {
        // A PlayQueue service in a non-UDA namespace with version 2 is still found by its type
        // name.
        RemoteService queue = new RemoteService(new ServiceType("schemas-wiimu-com", "PlayQueue", 2), new ServiceId("wiimu-com", "PlayQueue"), new Action[0]);
        RemoteService rendering = new RemoteService(new UDAServiceType("RenderingControl"), new UDAServiceId("RenderingControl"), new Action[0]);
        RemoteDevice device = new RemoteDevice(new RemoteDeviceIdentity(new UDN("speaker"), 60, new java.net.URL("http://127.0.0.1:59152/description.xml")),
                new UDADeviceType("MediaRenderer"), null, queue, rendering);
        assertSame(queue, WiimuServiceScanner.findPlayQueueService(device));
        assertSame(rendering, WiimuServiceScanner.findRenderingControlService(device));
        // A device without the service gives null instead of an exception.
        assertNull(WiimuServiceScanner.findAVTranportService(device));
        try {
            // A null device throws WiimuUpnpArgumentException instead of returning null.
            WiimuServiceScanner.findPlayQueueService(null);
            throw new AssertionError("a null device is refused");
        } catch (WiimuUpnpArgumentException expected) {
            // refused
        }
    }
}
