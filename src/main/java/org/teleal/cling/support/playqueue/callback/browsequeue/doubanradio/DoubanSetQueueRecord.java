package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SetQueueRecord;

/**
 * SetQueueRecord：设置电台收藏和记录
 */
public abstract class DoubanSetQueueRecord extends SetQueueRecord {
    /**
     * @param invocation The action invocation to use for execution.
     * @param controlPoint
     */
    public DoubanSetQueueRecord(ActionInvocation invocation,
    		ControlPoint controlPoint) {
    	super(invocation, controlPoint);
    }

    /**
     * @param invocation The action invocation to use for execution.
     */
    public DoubanSetQueueRecord(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * Fixes the source to "Douban"; QueueID and Action go to the parent unchanged.
     */
    public DoubanSetQueueRecord(Service service,String QueueID,String Action) {
        super(service,"Douban",QueueID,Action);
    }
}
