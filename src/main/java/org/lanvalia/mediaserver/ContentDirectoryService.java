/*
 * Answers UPnP Browse requests from the static ContentTree and returns each result as DIDL-Lite
 * XML built by DIDLParser. A METADATA browse describes the node itself. A browse of a container's
 * children lists its sub-containers before its items, sorts each group on its own, then cuts one
 * page out of the combined list. Unknown ids fail with 701, and any other failure is logged and
 * wrapped in a ContentDirectoryException.
 */
package org.lanvalia.mediaserver;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.teleal.cling.support.contentdirectory.ContentDirectoryException;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * The media server's ContentDirectory: browses the ContentTree. The metadata of an object is the
 * object itself; the direct children of a container are its containers, then its items, sorted by
 * dc:title when asked, from firstResult on and at most maxResults of them (0 for all).
 */
public class ContentDirectoryService extends AbstractContentDirectoryService {

	private final static String LOGTAG = "GNaP-ContentDirectory";

	/** UPnP ContentDirectory error: no such object. */
	public final static int NO_SUCH_OBJECT = 701;

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
			long maxResults, SortCriterion[] orderby) throws ContentDirectoryException {
		ContentNode node = ContentTree.getNode(objectID);
		if (node == null) {
			throw new ContentDirectoryException(NO_SUCH_OBJECT, "No such object: " + objectID);
		}
		try {
			DIDLContent didl = new DIDLContent();
			if (browseFlag == BrowseFlag.METADATA) {
				if (node.isItem()) {
					didl.addItem(node.getItem());
				} else {
					didl.addContainer(node.getContainer());
				}
				return new BrowseResult(new DIDLParser().generate(didl), 1, 1);
			}
			if (node.isItem()) {
				// Browsing the children of an item gives an empty DIDL document, with zero
				// returned and zero in total.
				return new BrowseResult(new DIDLParser().generate(didl), 0, 0);
			}
			Container container = node.getContainer();
			List<DIDLObject> children = new ArrayList<DIDLObject>();
			children.addAll(sorted(container.getContainers(), orderby));
			children.addAll(sorted(container.getItems(), orderby));
			// firstResult is clamped to the range 0 to size so subList cannot throw; e.g. 5
			// children with firstResult 7 gives from 5 and an empty page.
			int from = (int) Math.min(Math.max(firstResult, 0), children.size());
			// With 5 children, firstResult 1 and maxResults 2, to is 3 and the page holds children
			// 1 and 2.
			int to = maxResults > 0 ? (int) Math.min(from + maxResults, children.size()) : children.size();
			for (DIDLObject child : children.subList(from, to)) {
				if (child instanceof Container) {
					didl.addContainer((Container) child);
				} else {
					didl.addItem((Item) child);
				}
			}
			// Returns the page length and the full child count, which is what a client needs to
			// ask for the next page.
			return new BrowseResult(new DIDLParser().generate(didl), to - from, children.size());
		} catch (ContentDirectoryException e) {
			// Lets a ContentDirectoryException keep its own code instead of being wrapped again by
			// the general catch below.
			throw e;
		} catch (Exception e) {
			Log.e(LOGTAG, "browse " + objectID + " failed", e);
			throw new ContentDirectoryException(501, "Browse of " + objectID + " failed: " + e);
		}
	}

	/**
	 * A copy of the list in the order of the first dc:title key; other keys keep the tree's order.
	 */
	private static <T extends DIDLObject> List<T> sorted(List<T> objects, SortCriterion[] orderby) {
		// Sorting this copy leaves the container's own lists in tree order.
		List<T> list = new ArrayList<T>(objects);
		if (orderby == null) {
			return list;
		}
		for (final SortCriterion criterion : orderby) {
			if ("dc:title".equals(criterion.getPropertyName())) {
				Collections.sort(list, new Comparator<T>() {
					@Override
					public int compare(T a, T b) {
						String ta = a.getTitle() == null ? "" : a.getTitle();
						String tb = b.getTitle() == null ? "" : b.getTitle();
						int c = ta.compareToIgnoreCase(tb);
						// A null title counts as empty and so sorts first when ascending; a
						// descending key negates the case-insensitive comparison.
						return criterion.isAscending() ? c : -c;
					}
				});
				break;
			}
		}
		return list;
	}
}
