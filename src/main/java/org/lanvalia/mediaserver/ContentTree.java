/*
 * Static registry of the media server's content, keyed by object id and shared by all threads. It
 * starts with the root container already registered; addNode adds or replaces entries, and
 * browsing and file serving look nodes up by the id from a request. addNode leaves every
 * Container's child lists untouched, so a node only shows up in a browse once the caller also adds
 * it to its parent.
 */
package org.lanvalia.mediaserver;

import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

/**
 * The media server's content by id: the root container "0" and every container and item added to
 * it. The HTTP server serves the items' files and the ContentDirectory browses the tree.
 */
public class ContentTree {

	public final static String ROOT_ID = "0";

	/**
	 * A concurrent map, so lookups from HTTP and UPnP threads can run while nodes are being added;
	 * it rejects null keys, which is why getNode checks for null first.
	 */
	private static final ConcurrentHashMap<String, ContentNode> contentMap = new ConcurrentHashMap<String, ContentNode>();

	/**
	 * Must stay below contentMap, since static fields are initialized in order and createRootNode
	 * writes to the map.
	 */
	private static final ContentNode rootNode = createRootNode();

	private static ContentNode createRootNode() {
		Container root = new Container(ROOT_ID, "-1", "GNaP MediaServer root directory", "GNaP MediaServer",
				new DIDLObject.Class("object.container"), 0);
		root.setRestricted(true);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		ContentNode node = new ContentNode(ROOT_ID, root);
		contentMap.put(ROOT_ID, node);
		return node;
	}

	public static ContentNode getRootNode() {
		return rootNode;
	}

	/**
	 * The node of that id, or null.
	 */
	public static ContentNode getNode(String id) {
		return id == null ? null : contentMap.get(id);
	}

	public static boolean hasNode(String id) {
		return id != null && contentMap.containsKey(id);
	}

	/**
	 * Registers the node under id, replacing any node of that id.
	 */
	public static void addNode(String id, ContentNode node) {
		contentMap.put(id, node);
	}
}
