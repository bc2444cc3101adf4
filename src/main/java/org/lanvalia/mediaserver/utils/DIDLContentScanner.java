/*
 * Scans a DIDL-Lite item's properties for album art. It accepts the typed ALBUM_ART_URI property
 * or any property whose descriptor name is albumArtURI.
 */
package org.lanvalia.mediaserver.utils;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

/**
 * Reads values out of DIDL-Lite objects.
 */
public class DIDLContentScanner {

	/**
	 * The item's first upnp:albumArtURI, or "" when it has none.
	 */
	public static String getAlbumArtURI(Item item) {
		if (item == null) {
			return "";
		}
		for (DIDLObject.Property property : item.getProperties()) {
			if (property instanceof DIDLObject.Property.UPNP.ALBUM_ART_URI
					|| "albumArtURI".equals(property.getDescriptorName())) {
				Object value = property.getValue();
				// A matching property with a null value is skipped, and the scan goes on to the
				// next match.
				if (value != null) {
					return value.toString();
				}
			}
		}
		return "";
	}
}
