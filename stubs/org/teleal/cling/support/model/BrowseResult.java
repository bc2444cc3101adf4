// Stand-in for the Cling UPnP library: the answer of a ContentDirectory Browse: DIDL-Lite text and counts.
package org.teleal.cling.support.model;

/**
 * This stub keeps no container update ID, unlike Cling's BrowseResult.
 */
public class BrowseResult {

    private final String result;
    private final long count;
    private final long totalMatches;

    public BrowseResult(String result, long count, long totalMatches) {
        this.result = result;
        this.count = count;
        this.totalMatches = totalMatches;
    }

    public String getResult() {
        return result;
    }

    public long getCount() {
        return count;
    }

    public long getTotalMatches() {
        return totalMatches;
    }
}
