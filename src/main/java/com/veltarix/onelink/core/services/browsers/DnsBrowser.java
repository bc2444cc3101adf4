/*
 * Keeps the services found by an mDNS browse and routes each one to the searches that want it. A
 * subclass discovers services and reports each through handleResolvedService, which stores it and
 * offers it to every open search. browseForBonjourServices opens a search and may replay the
 * stored services to it. deliver applies the name filter, runs the callback outside the lock and
 * closes the search when the callback returns true. One lock, the object itself, guards both maps,
 * while callbacks always run outside it.
 */
package com.veltarix.onelink.core.services.browsers;

import com.veltarix.onelink.Helpers.DB.DataStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of an mDNS browser that does not depend on how services are found: it keeps the
 * services resolved so far (by instance name) and hands each one to every open search.
 * A search may name the service it wants (searchName, matched as a case-insensitive prefix of the
 * instance name) and ends when its callback returns true (what the app then marked reachable is
 * kept in DataStorage) or when browsing stops. A search outside onboarding is first given the
 * services already known; an onboarding search waits for fresh resolutions, because the accessory
 * changes network while it is onboarded.
 */
public abstract class DnsBrowser {
    /**
     * Keyed by instance name. Insertion order is kept, so replays follow first resolution, and a
     * re-resolved name replaces its entry in place.
     */
    private final Map<String, Map<String, String>> serviceData = new LinkedHashMap<>();
    // the open searches, each with the name it wants (or null)
    private final Map<DNSBrowserResolvedCallback, String> searches = new LinkedHashMap<>();

    protected DnsBrowser() {
    }

    public abstract void browseForBonjourServices();

    /**
     * Registration and the snapshot happen under one lock, so a service resolved after this point
     * reaches the search through handleResolvedService. Registering the same callback again
     * replaces its search name. The method always returns true.
     */
    public boolean browseForBonjourServices(boolean isSearchForOnboarding, String searchName, DNSBrowserResolvedCallback resolvedCallback) {
        List<Map<String, String>> known = new ArrayList<>();
        synchronized (this) {
            if (resolvedCallback != null) {
                searches.put(resolvedCallback, searchName);
            }
            if (!isSearchForOnboarding) {
                known.addAll(serviceData.values());
            }
        }
        // Deliveries run outside the lock, so a callback may start or end searches itself.
        for (Map<String, String> service : known) {
            deliver(resolvedCallback, service);
        }
        return true;
    }

    public abstract void stopBrowsing();

    /**
     * Ends every open search.
     */
    protected synchronized void endSearches() {
        // Any delivery already under way sees the callback gone at its recheck in deliver and
        // stops.
        searches.clear();
    }

    /**
     * Records a resolved service and reports it to every open search.
     */
    protected void handleResolvedService(String name, String ip, int port, Map<String, String> txt) {
        if (name == null) {
            return;
        }
        // TXT entries go in first, so TXT keys named "name" or "port" are overwritten. A TXT "ip"
        // survives only when ip is null. For example, port 8888 is stored as the text "8888".
        Map<String, String> service = new HashMap<>();
        if (txt != null) {
            service.putAll(txt);
        }
        service.put("name", name);
        if (ip != null) {
            service.put("ip", ip);
        }
        service.put("port", String.valueOf(port));
        List<DNSBrowserResolvedCallback> open;
        synchronized (this) {
            serviceData.put(name, service);
            // The callbacks are copied so that searches opening or closing during delivery do not
            // disturb this loop.
            open = new ArrayList<>(searches.keySet());
        }
        for (DNSBrowserResolvedCallback callback : open) {
            deliver(callback, service);
        }
    }

    /**
     * Forgets a service, so that a later search is not given its old address.
     */
    public synchronized void removeFromServiceData(String name) {
        if (name != null) {
            serviceData.remove(name);
        }
    }

    private void deliver(DNSBrowserResolvedCallback callback, Map<String, String> service) {
        if (callback == null) {
            return;
        }
        // The search is rechecked under the lock, because another delivery may have ended it since
        // the snapshot.
        synchronized (this) {
            // the search ended meanwhile
            if (!searches.containsKey(callback)) {
                return;
            }
            String searchName = searches.get(callback);
            String name = service.get("name");
            // The match is a case-insensitive prefix: a search for "Prime" accepts "prime-12AB"
            // but not "My Prime". A search with a name never accepts a service without one.
            if (searchName != null && (name == null || !name.toLowerCase().startsWith(searchName.toLowerCase()))) {
                return;
            }
        }
        // Each callback gets its own copy, so its changes never reach the stored service or other
        // searches. The callback runs outside the lock.
        if (callback.completionHandler(new HashMap<>(service), null)) {
            synchronized (this) {
                searches.remove(callback);
            }
            DataStorage.getInstance().keepReachability();
        }
    }
}
