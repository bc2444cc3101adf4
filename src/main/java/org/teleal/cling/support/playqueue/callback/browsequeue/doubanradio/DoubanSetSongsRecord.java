package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.SetSongsRecord;

public abstract class DoubanSetSongsRecord extends SetSongsRecord {
    /**
     * @param invocation The action invocation to use for execution.
     * @param controlPoint
     */
    public DoubanSetSongsRecord(ActionInvocation invocation,
    		ControlPoint controlPoint) {
    	super(invocation, controlPoint);
    }

    /**
     * @param invocation The action invocation to use for execution.
     */
    public DoubanSetSongsRecord(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * Fixes the source to "Douban"; SongID and Action go to the parent unchanged.
     */
    public DoubanSetSongsRecord(Service service,String SongID,String Action) {
        super(service,"Douban",SongID,Action);
    }
}
