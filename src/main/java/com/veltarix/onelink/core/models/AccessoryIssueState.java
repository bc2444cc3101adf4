/*
 * Lists the four severity levels that AccessoryStatus.overallIssueState assigns to statuses.
 */
package com.veltarix.onelink.core.models;

public enum AccessoryIssueState {
    normal,
    minorIssue,
    minorIssueBlue,
    criticalIssue;

    private AccessoryIssueState() {

    }
}
