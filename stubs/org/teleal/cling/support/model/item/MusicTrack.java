// Stand-in for the Cling UPnP library: a music track item, with album and artists.
package org.teleal.cling.support.model.item;

import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends Item {

    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

    public MusicTrack(String id, String parentID, String title, String creator, String album,
            PersonWithRole artist, Res... resource) {
        super(id, parentID, title, creator, CLASS);
        if (album != null) addProperty(new Property.UPNP.ALBUM(album));
        if (artist != null) addProperty(new Property.UPNP.ARTIST(artist));
        for (Res r : resource) addResource(r);
    }

    public String getAlbum() {
        List<String> albums = getPropertyValues(Property.UPNP.ALBUM.class);
        return albums.isEmpty() ? null : albums.get(0);
    }

    public PersonWithRole[] getArtists() {
        List<PersonWithRole> artists = getPropertyValues(Property.UPNP.ARTIST.class);
        return artists.toArray(new PersonWithRole[artists.size()]);
    }
}
