/*
 * Narrows BrowseQueue to one queue name, using "CurrentQueue" when only a service is given.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueCurrent extends BrowseQueue {


    public BrowseQueueCurrent(Service service, String QueueName) {
        super(service, QueueName);
    }

    public BrowseQueueCurrent(Service service) {
        this(service, "CurrentQueue");
    }
}
