package com.veltarix.onelink.core.services.browsers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The part of an mDNS browser that does not depend on how services are found: it keeps the
 * services resolved so far (by instance name) and hands each one to the current search.
 * A search may name the service it wants (searchName, matched as a case-insensitive prefix of the
 * instance name) and ends when its callback returns true. A search outside onboarding is first
 * given the services already known; an onboarding search waits for fresh resolutions, because the
 * accessory changes network while it is onboarded.
 */
public abstract class DnsBrowser {
    private final Map<String, Map<String, String>> serviceData = new LinkedHashMap<>();
    private DNSBrowserResolvedCallback resolvedCallback;
    private String searchName;

    protected DnsBrowser() {
    }

    public abstract void browseForBonjourServices();

    public boolean browseForBonjourServices(boolean isSearchForOnboarding, String searchName, DNSBrowserResolvedCallback resolvedCallback) {
        List<Map<String, String>> known = new ArrayList<>();
        synchronized (this) {
            this.searchName = searchName;
            this.resolvedCallback = resolvedCallback;
            if (!isSearchForOnboarding) {
                known.addAll(serviceData.values());
            }
        }
        for (Map<String, String> service : known) {
            deliver(resolvedCallback, service);
        }
        return true;
    }

    public abstract void stopBrowsing();

    /**
     * Records a resolved service and reports it to the current search.
     */
    protected void handleResolvedService(String name, String ip, int port, Map<String, String> txt) {
        if (name == null) {
            return;
        }
        Map<String, String> service = new HashMap<>();
        if (txt != null) {
            service.putAll(txt);
        }
        service.put("name", name);
        if (ip != null) {
            service.put("ip", ip);
        }
        service.put("port", String.valueOf(port));
        DNSBrowserResolvedCallback callback;
        synchronized (this) {
            serviceData.put(name, service);
            callback = resolvedCallback;
        }
        deliver(callback, service);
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
        synchronized (this) {
            // the search ended or was replaced meanwhile
            if (callback != resolvedCallback) {
                return;
            }
            String name = service.get("name");
            if (searchName != null && (name == null || !name.toLowerCase().startsWith(searchName.toLowerCase()))) {
                return;
            }
        }
        if (callback.completionHandler(new HashMap<>(service), null)) {
            synchronized (this) {
                if (resolvedCallback == callback) {
                    resolvedCallback = null;
                }
            }
        }
    }
}
