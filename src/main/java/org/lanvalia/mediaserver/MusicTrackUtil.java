/*
 * Converts music tracks to and from DIDL-Lite XML through one shared parser, and builds MusicTrack
 * objects from loose fields or from an AlbumInfo.
 */
package org.lanvalia.mediaserver;

import com.bravevan.library.model.AlbumInfo;

import java.net.URI;
import java.util.List;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.common.util.MimeType;

public class MusicTrackUtil {
    static DIDLParser parser = new DIDLParser();

    public static String marshall(MusicTrack mu) throws Exception {
        DIDLContent content = new DIDLContent();
        content.addItem(mu);
        return parser.generate(content, true);
    }

    /**
     * Returns the first item only when it is a MusicTrack. Parse failures are printed, and they,
     * like empty or non-track content, return null.
     */
    public static MusicTrack unmarshall(String xml) {
        DIDLContent content = null;
        try {
            content = parser.parse(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content != null) {
            List<Item> items = content.getItems();
            if (items != null && items.size() > 0) {
                Item it = items.get(0);
                if (it instanceof MusicTrack) {
                    return (MusicTrack) it;
                }
            }
        }
        return null;
    }

    public static MusicTrack create(long duration, String playUri, String title, String creator, String album, String artist, String albumArtURI) {
        final Res desc = new Res(new MimeType("a", "a"), duration, playUri);
        // Every track built here gets the fixed id "100" and parent id "100", whatever its source.
        final MusicTrack track = new MusicTrack("100", "100", title, creator, album, new PersonWithRole(artist, "Performer"), desc);
        // URI.create throws on a null or malformed art string, so a caller must pass a valid URI.
        track.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(albumArtURI)));
        return track;
    }

    public static MusicTrack create(AlbumInfo albumInfo) {
        final Res desc = new Res(new MimeType("a", "a"), Long.valueOf(albumInfo.duration), albumInfo.playUri);
        final MusicTrack track = new MusicTrack("100", "100", albumInfo.title, albumInfo.creator, albumInfo.album, new PersonWithRole(albumInfo.artist, "Performer"), desc);
        // Like the field-based variant, this throws when albumArtURI is null or not a valid URI.
        track.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(albumInfo.albumArtURI)));
        return track;
    }

    public static MusicTrack create() {
        return null;
    }
}
