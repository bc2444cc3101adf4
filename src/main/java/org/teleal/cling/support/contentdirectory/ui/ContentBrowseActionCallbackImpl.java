/*
 * Browses the direct children of a ContentDirectory container, sorted ascending by title, and
 * passes them to subclasses as ContentItem objects. When the DIDL reply arrives, received wraps
 * each child container and then each item into one list and hands that list to onReceiveCallback.
 * Subclasses supply only that method, while status updates and failures are ignored.
 */
package org.teleal.cling.support.contentdirectory.ui;

import android.util.Log;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.lanvalia.mediaserver.ContentItem;

public abstract class ContentBrowseActionCallbackImpl extends Browse {

    private static Logger log = Logger.getLogger(ContentBrowseActionCallback.class.getName());

    private Service service;

    public ContentBrowseActionCallbackImpl(Service service, Container container) {
        // The filter "*" asks for all properties, starting at index 0, with no maximum count
        // given.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "dc:title"));
        this.service = service;
    }

    public void received(ActionInvocation actionInvocation, DIDLContent didl) {
        log.fine("Received browse action DIDL descriptor, creating tree nodes");

        ArrayList<ContentItem> result = new ArrayList();

        try {

            for (Container childContainer : didl.getContainers()) {

                log.fine("add child container " + childContainer.getTitle());

                // Containers are wrapped with false as the third argument; items use the
                // two-argument constructor.
                result.add(new ContentItem(childContainer, service, false));
            }

            Log.v("didl", "DIDLContent扫描器: " + didl.getContainers().size() + "," + didl.getItems().size());

            for (Item childItem : didl.getItems()) {

                log.fine("add child item" + childItem.getTitle());

                result.add(new ContentItem(childItem, service));
            }

        } catch (Exception ex) {

        }

        // Runs even when the DIDL is empty or the loop stopped on an exception, in which case the
        // list holds only the entries added before it.
        onReceiveCallback(result);
    }

    /**
     * Receives containers first, then items, in reply order.
     */
    public abstract void onReceiveCallback(ArrayList<ContentItem> result);

    public void updateStatus(Status status) {
    }

    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }
}
