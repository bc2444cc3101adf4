package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.UserRegister;

public abstract class DoubanUserRegister extends UserRegister {
    /**
     * @param invocation The action invocation to use for execution.
     * @param controlPoint
     */
    public DoubanUserRegister(ActionInvocation invocation,
    		ControlPoint controlPoint) {
    	super(invocation, controlPoint);
    }

    /**
     * @param invocation The action invocation to use for execution.
     */
    public DoubanUserRegister(ActionInvocation invocation) {
        super(invocation);
    }

    /**
     * Fixes the source to "Douban"; the credentials go to the parent as given.
     */
    public DoubanUserRegister(Service service,String UserName,String PassWord) {
        super(service,"Douban",UserName,PassWord);
    }
}
