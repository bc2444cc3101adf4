// Stands in for com.youview.tinydnssd.DiscoverResolver of the tinydnssd library: finds and resolves
// the services of one DNS-SD type on the local network, here through Android's NsdManager, and
// reports the whole set (keyed by service name) on the main thread once it has been quiet for the
// debounce time.
package com.youview.tinydnssd;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class DiscoverResolver {
    public interface Listener {
        void onServicesChanged(Map<String, MDNSDiscover.Result> services);
    }

    private final NsdManager nsd;
    private final String serviceType;
    private final Listener listener;
    private final int debounceMillis;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, MDNSDiscover.Result> services = new HashMap<>();
    private final ArrayDeque<NsdServiceInfo> toResolve = new ArrayDeque<>();
    private final Runnable report = this::report;
    private NsdManager.DiscoveryListener discovery;
    private boolean resolving;

    public DiscoverResolver(Context context, String serviceType, Listener listener, int debounceMillis) {
        this.nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
        this.listener = listener;
        this.debounceMillis = debounceMillis;
    }

    public synchronized void start() {
        if (discovery != null) throw new IllegalStateException("already started");
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onServiceFound(NsdServiceInfo info) {
                synchronized (DiscoverResolver.this) {
                    toResolve.add(info);
                    resolveNext();
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
                synchronized (DiscoverResolver.this) {
                    if (services.remove(fqdn(info.getServiceName())) != null) changed();
                }
            }

            @Override
            public void onDiscoveryStarted(String type) {
            }

            @Override
            public void onDiscoveryStopped(String type) {
            }

            @Override
            public void onStartDiscoveryFailed(String type, int errorCode) {
            }

            @Override
            public void onStopDiscoveryFailed(String type, int errorCode) {
            }
        };
        nsd.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    public synchronized void stop() {
        if (discovery == null) throw new IllegalStateException("not started");
        nsd.stopServiceDiscovery(discovery);
        discovery = null;
        toResolve.clear();
        services.clear();
        main.removeCallbacks(report);
    }

    /** NsdManager resolves one service at a time. */
    private void resolveNext() {
        if (resolving || toResolve.isEmpty() || discovery == null) return;
        resolving = true;
        nsd.resolveService(toResolve.poll(), new NsdManager.ResolveListener() {
            @Override
            public void onServiceResolved(NsdServiceInfo info) {
                MDNSDiscover.Result result = new MDNSDiscover.Result();
                result.srv = new MDNSDiscover.SRV();
                result.srv.fqdn = fqdn(info.getServiceName());
                result.srv.port = info.getPort();
                result.a = new MDNSDiscover.A();
                result.a.ipaddr = info.getHost() == null ? null : info.getHost().getHostAddress();
                result.srv.target = info.getHost() == null ? null : info.getHost().getHostName();
                result.txt = new MDNSDiscover.TXT();
                result.txt.fqdn = result.srv.fqdn;
                result.txt.dict = new HashMap<>();
                for (Map.Entry<String, byte[]> e : info.getAttributes().entrySet()) {
                    result.txt.dict.put(e.getKey(), e.getValue() == null ? null : new String(e.getValue(), StandardCharsets.UTF_8));
                }
                synchronized (DiscoverResolver.this) {
                    resolving = false;
                    if (discovery != null) {
                        services.put(result.srv.fqdn, result);
                        changed();
                    }
                    resolveNext();
                }
            }

            @Override
            public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                synchronized (DiscoverResolver.this) {
                    resolving = false;
                    resolveNext();
                }
            }
        });
    }

    private String fqdn(String serviceName) {
        String type = serviceType.endsWith(".") ? serviceType : serviceType + ".";
        return serviceName + "." + type + "local";
    }

    private void changed() {
        main.removeCallbacks(report);
        main.postDelayed(report, debounceMillis);
    }

    private void report() {
        Map<String, MDNSDiscover.Result> copy;
        synchronized (this) {
            if (discovery == null) return;
            copy = new HashMap<>(services);
        }
        listener.onServicesChanged(copy);
    }
}
