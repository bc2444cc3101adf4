/*
 * Finds devices that advertise the "_onelink._tcp." DNS-SD service on the local network and passes
 * each resolved one (service name, address string, port, TXT map) to handleResolvedService in the
 * DnsBrowser base. On API 24 and above, browsing goes through the platform NsdManager with a new
 * discovery listener for each browse. Below that, it goes through the tinydnssd DiscoverResolver
 * built in the constructor. One shared instance holds both engines and the isBrowsing flag, so
 * browseForBonjourServices and stopBrowsing act on the same state, and each new browse first tears
 * down the one before it.
 */
package com.veltarix.onelink.core.services.browsers;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.veltarix.onelink.Managers.OnboardingManager;
import com.youview.tinydnssd.DiscoverResolver;
import com.youview.tinydnssd.MDNSDiscover;

import java.nio.charset.Charset;
import java.util.Map;

public class TinyDNSBrowser extends DnsBrowser {
    //region Private Variables
    private static final String LOG_TAG = TinyDNSBrowser.class.getSimpleName();
    /**
     * Created by the first sharedInstance(Context) call and never reset here; the no-argument
     * getter returns null until that call.
     */
    private static TinyDNSBrowser instance;

    private DiscoverResolver browseResolveService;

    /**
     * Set true once either engine has been started and false again after stopBrowsing or an
     * old-API restart.
     */
    private boolean isBrowsing = false;

    private NsdManager nsdManager;
    /**
     * Only set on the API 24+ path; null before the first browse there and after stopBrowsing.
     */
    private NsdManager.DiscoveryListener discoveryListener;
    //endregion

    //region Singleton Methods
    private TinyDNSBrowser(final Context context) {
        super();

        // Built for every instance but only started on the pre-API-24 path; each callback reports
        // every entry of the map it is given.
        browseResolveService = new DiscoverResolver(context, "_onelink._tcp.", services -> {
            for(MDNSDiscover.Result result : services.values()) {
                // The service name is the first dot-separated label of the SRV name, so
                // "Kitchen._onelink._tcp.local" gives "Kitchen"; a name containing a dot is cut at
                // the first one.
                handleResolvedService(result.srv.fqdn.split("\\.")[0], result.a.ipaddr, result.srv.port, result.txt.dict);
            }
        }, 1000);

        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Synchronized so two threads cannot each build an instance; only the context from the first
     * call is used for NsdManager and the resolver, and later ones are ignored.
     */
    public synchronized static TinyDNSBrowser sharedInstance(final Context context) {
        if (null == instance) {
            instance = new TinyDNSBrowser(context);
        }

        return instance;
    }

    public synchronized static TinyDNSBrowser sharedInstance() {
        return instance;
    }

    @Override
    public void browseForBonjourServices() {
        browseForBonjourServices(false, null, null);
    }

    @Override
    public boolean browseForBonjourServices(final boolean isSearchForOnboarding, final String searchName,
                                            final DNSBrowserResolvedCallback resolvedCallback) {
        // The base class sees the request before either engine is started, so no result can reach
        // handleResolvedService ahead of it.
        super.browseForBonjourServices(isSearchForOnboarding, searchName, resolvedCallback);
        Log.w(LOG_TAG, "**  browseForBonjourServices " + isSearchForOnboarding + " searchName" + searchName + " resolvedCallback" + resolvedCallback);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // use newer api
            // A discovery that is already running is stopped before its listener is replaced, and
            // any error from that stop is ignored so the new browse still goes ahead.
            if (discoveryListener != null) {
                try {
                    nsdManager.stopServiceDiscovery(discoveryListener);
                } catch (Exception e) {
                    ;
                }
            }
            discoveryListener = new NsdManager.DiscoveryListener() {

                @Override
                public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                }

                @Override
                public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                }

                @Override
                public void onDiscoveryStarted(String serviceType) {
                }

                @Override
                public void onDiscoveryStopped(String serviceType) {
                }

                @Override
                public void onServiceFound(NsdServiceInfo serviceInfo) {
                    // Each found service is resolved to get its host, port and TXT data; nothing
                    // is reported until the resolve succeeds, and failures other than the one
                    // below are dropped.
                    nsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            // Resolves cannot overlap, so one refused while another runs is found
                            // again shortly, with a new listener, while the browse goes on.
                            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    // The retry runs through whichever listener is current after
                                    // 100 ms, so once stopBrowsing has cleared it, the retry does
                                    // nothing.
                                    if (discoveryListener != null) {
                                        discoveryListener.onServiceFound(serviceInfo);
                                    }
                                }, 100);
                            }
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            Map<String, byte[]> attrs = serviceInfo.getAttributes();
                            ArrayMap<String, String> txtRecord = new ArrayMap<>();
                            for (Map.Entry<String, byte[]> entry : attrs.entrySet()) {
                                // TXT values arrive as raw bytes and are decoded as UTF-8 into the
                                // string map that the base handler takes.
                                String value = new String(entry.getValue(), Charset.forName("UTF-8"));
                                txtRecord.put(entry.getKey(), value);
                            }

                            handleResolvedService(serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort(), txtRecord);
                        }
                    });
                }

                @Override
                public void onServiceLost(NsdServiceInfo serviceInfo) {
                }

            };

            nsdManager.discoverServices("_onelink._tcp.", NsdManager.PROTOCOL_DNS_SD, discoveryListener);
            // Marked as browsing without waiting for onDiscoveryStarted; a start failure only
            // reaches the empty onStartDiscoveryFailed.
            isBrowsing = true;

        } else { // older api
            // Start the browser
            if (isBrowsing) {
                // A resolver that is already running is stopped first, so each call restarts it.
                browseResolveService.stop();
                isBrowsing = false;
            }
            if (!isBrowsing) {
                Log.w(LOG_TAG, "**  browseForBonjourServices() 2 " + "(!isBrowsing)");

                OnboardingManager.getInstance().genericMessage("Starting NetServiceBrowser for mDNS " + "_onelink._tcp.");

                try{
                    browseResolveService.start();
                }catch(Exception e){
                    e.printStackTrace();
                    // A start failure is printed and returned as false with isBrowsing left false;
                    // this is the only path that returns false.
                    return false;
                }

                isBrowsing = true;
            }
        }

        return true;
    }

    @Override
    public void stopBrowsing() {
        Log.w(LOG_TAG, "** +stopBrowsing()");
        // The base class's endSearches runs first, even when nothing is browsing.
        endSearches();

        OnboardingManager.getInstance().genericMessage("Stopping NetServiceBrowser for mDNS");

        try {
            // Stop the browser

            if (isBrowsing == true) {
                // The resolver runs only on the older API; on API 24 and above it was never started.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    browseResolveService.stop();
                }
                try {
                    // Below API 24 no listener is ever set, so this gets null; any exception the
                    // call throws is swallowed.
                    nsdManager.stopServiceDiscovery(discoveryListener);
                } catch (Exception e) {
                    ;
                }
                // Clearing the listener also cancels pending resolve retries, which check it
                // before running again.
                discoveryListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset even when stopping threw, so the next browse starts from scratch.
        isBrowsing = false;
    }
    //endregion
}
