// Stand-in for the Cling UPnP library: the base of a ContentDirectory service: it carries out the Browse action with
// the browse() of the subclass.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.types.ErrorCode;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.BrowseResult;
import org.teleal.cling.support.model.SortCriterion;

public abstract class AbstractContentDirectoryService implements ActionExecutor {

    public void execute(ActionInvocation invocation) throws ActionException {
        // Only the Browse action is carried out here; any other action name fails with
        // INVALID_ACTION, while Cling's service also answers Search and the search, sort and
        // system update ID queries.
        if (!"Browse".equals(invocation.getAction().getName())) {
            throw new ActionException(ErrorCode.INVALID_ACTION, invocation.getAction().getName());
        }
        BrowseFlag flag = BrowseFlag.valueOrNullOf(text(invocation, "BrowseFlag"));
        if (flag == null) throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, "BrowseFlag " + text(invocation, "BrowseFlag"));
        BrowseResult result;
        try {
            result = browse(text(invocation, "ObjectID"), flag, text(invocation, "Filter"),
                    Long.parseLong(text(invocation, "StartingIndex")), Long.parseLong(text(invocation, "RequestedCount")),
                    SortCriterion.valueOf(text(invocation, "SortCriteria")));
        } catch (IllegalArgumentException e) {
            throw new ActionException(ErrorCode.ARGUMENT_VALUE_INVALID, e.getMessage());
        }
        invocation.setOutput("Result", result.getResult());
        invocation.setOutput("NumberReturned", new UnsignedIntegerFourBytes(result.getCount()));
        invocation.setOutput("TotalMatches", new UnsignedIntegerFourBytes(result.getTotalMatches()));
        invocation.setOutput("UpdateID", new UnsignedIntegerFourBytes(0));
    }

    /** maxResults 0 asks for all. */
    public abstract BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter, long firstResult,
            long maxResults, SortCriterion[] orderby) throws ContentDirectoryException;

    private static String text(ActionInvocation invocation, String name) {
        ActionArgumentValue v = invocation.getInput(name);
        return v == null ? "" : v.toString();
    }
}
