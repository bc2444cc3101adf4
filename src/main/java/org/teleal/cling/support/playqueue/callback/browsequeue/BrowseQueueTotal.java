/*
 * Narrows BrowseQueue to one queue name, using "TotalQueue" when only a service is given.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueTotal extends BrowseQueue {


    public BrowseQueueTotal(Service service, String QueueName) {
        super(service, QueueName);
    }

    public BrowseQueueTotal(Service service) {
        this(service, "TotalQueue");
    }
}
