/*
 * Narrows BrowseQueue to one queue name, using a fixed default name when only a service is given.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

public abstract class BrowseQueueDouban extends BrowseQueue {


    public BrowseQueueDouban(Service service, String QueueName) {
        super(service, QueueName);
    }

    public BrowseQueueDouban(Service service) {
        this(service, "Douban");
    }
}
