/*
 * Defines the callback through which DnsBrowser hands each resolved service to a search; its
 * boolean result decides whether that search stays open.
 */
package com.veltarix.onelink.core.services.browsers;

import java.util.Map;

/**
 * Gets each resolved service of a browse: "name", "ip", "port" and the TXT entries (e.g. "key").
 * The map is the callback's own copy and may be changed. Returning true ends the search: the
 * callback gets no further services until the next browse.
 */
public interface DNSBrowserResolvedCallback {
    boolean completionHandler(Map<String, String> response, Error error);
}
