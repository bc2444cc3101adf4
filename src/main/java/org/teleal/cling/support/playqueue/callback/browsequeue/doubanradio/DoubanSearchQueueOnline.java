package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SearchQueueOnline;

/**
 * 搜索豆瓣电台
 */
public abstract class DoubanSearchQueueOnline extends SearchQueueOnline {
    /**
     * @param invocation The action invocation to use for execution.
     * @param controlPoint
     */
    public DoubanSearchQueueOnline(ActionInvocation invocation,
    		ControlPoint controlPoint) {
    	super(invocation, controlPoint);
    }

    /**
     * @param invocation The action invocation to use for execution.
     */
    public DoubanSearchQueueOnline(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * Fixes the source name to "Douban" and passes the search key and queue limit straight
     * through.
     */
    public DoubanSearchQueueOnline(Service service,
    		String SearchKey,int Queuelimit) {
        super(service, "Douban",SearchKey,Queuelimit);
    }
}
