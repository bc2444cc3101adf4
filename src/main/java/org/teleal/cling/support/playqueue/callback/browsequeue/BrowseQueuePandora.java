/*
 * Narrows BrowseQueue to one queue name, using a fixed default name when only a service is given.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueuePandora extends BrowseQueue {


    public BrowseQueuePandora(Service service, String QueueName) {
        super(service, QueueName);
    }

    public BrowseQueuePandora(Service service) {
        this(service, "Pandora");
    }
}
