/*
 * Issues a ContentDirectory Browse for one container's direct children, asking for all properties,
 * starting at index 0 and sorted ascending by dc:title. The reply's DIDL is split into its
 * container list and item list, and both are handed to the subclass's two-list received.
 */
package org.teleal.cling.support.contentdirectory.ui;

import java.util.List;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * Browses the direct children of a ContentDirectory container, sorted by title, and hands
 * subclasses its child containers and items.
 */
public abstract class ContentBrowseActionCallback extends Browse {

	public ContentBrowseActionCallback(Service service, String containerId) {
		super(service, containerId, BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "dc:title"));
	}

	@Override
	public void received(ActionInvocation actionInvocation, DIDLContent didl) {
		// The lists are passed on as the DIDL parser built them, without filtering.
		received(didl.getContainers(), didl.getItems());
	}

	public abstract void received(List<Container> containers, List<Item> items);
}
