/*
 * Abstract Douban variants of the GetQueueOnline callback. The Service constructor fixes the
 * source to "Douban" and passes "", "app_channels", 10 and "enable" unchanged to the superclass.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.GetQueueOnline;

public abstract class DouBanGetQueueOnline extends GetQueueOnline {

	public DouBanGetQueueOnline(ActionInvocation invocation,
			ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	public DouBanGetQueueOnline(ActionInvocation invocation) {
		super(invocation);
	}

	public DouBanGetQueueOnline(Service service) {
		super(service, "Douban","","app_channels", 10, "enable");
	}
}
