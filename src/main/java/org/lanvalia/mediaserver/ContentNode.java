/*
 * Holds a content id together with either a Container or an Item: the constructor used decides
 * which, and isItem tells the two apart by whether item is set. ContentTree stores these nodes,
 * ContentDirectoryService reads the container or item to build DIDL, and HttpServer reads fullPath
 * to find an item's file.
 */
package org.lanvalia.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One entry of the content tree: a container, or an item with the path of the file it serves.
 */
public class ContentNode {

	private final String id;
	private final Container container;
	private final Item item;
	private final String fullPath;

	public ContentNode(String id, Container container) {
		this.id = id;
		this.container = container;
		this.item = null;
		this.fullPath = null;
	}

	public ContentNode(String id, Item item, String fullPath) {
		this.id = id;
		this.container = null;
		this.item = item;
		this.fullPath = fullPath;
	}

	public String getId() {
		return id;
	}

	public Container getContainer() {
		return container;
	}

	public Item getItem() {
		return item;
	}

	/**
	 * The file an item serves; null for a container.
	 */
	public String getFullPath() {
		return fullPath;
	}

	public boolean isItem() {
		return item != null;
	}
}
