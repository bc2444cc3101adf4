// Stand-in for the Cling UPnP library: describes a local service from its implementation class. On the stand-in it
// knows the service class bases of Cling support (the ContentDirectory); their actions run on
// the implementation object of the service's manager.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;

public class AnnotationLocalServiceBinder {

    public LocalService read(Class<?> clazz) {
        // Only ContentDirectory service classes are known here, and any other class gets
        // IllegalArgumentException. Cling instead reads the UPnP annotations of whatever class it
        // is given, and throws LocalServiceBindingException when they don't describe a service.
        if (!AbstractContentDirectoryService.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("No service description for " + clazz.getName());
        }
        ActionArgument.Direction in = ActionArgument.Direction.IN, out = ActionArgument.Direction.OUT;
        // Browse is the only action described here, while Cling's ContentDirectory also declares
        // Search and the capability and update queries.
        Action browse = new Action("Browse", new ActionArgument[] {
                new ActionArgument("ObjectID", in), new ActionArgument("BrowseFlag", in),
                new ActionArgument("Filter", in), new ActionArgument("StartingIndex", in),
                new ActionArgument("RequestedCount", in), new ActionArgument("SortCriteria", in),
                new ActionArgument("Result", out), new ActionArgument("NumberReturned", out),
                new ActionArgument("TotalMatches", out), new ActionArgument("UpdateID", out)});
        final LocalService service = new LocalService(new UDAServiceType("ContentDirectory", 1),
                new UDAServiceId("ContentDirectory"), new Action[] {browse});
        service.setExecutor(new ActionExecutor() {
            public void execute(ActionInvocation invocation) throws ActionException {
                if (service.getManager() == null) {
                    throw new ActionException(ErrorCode.ACTION_FAILED, "The service has no manager");
                }
                ((ActionExecutor) service.getManager().getImplementation()).execute(invocation);
            }
        });
        return service;
    }
}
