// Stand-in for the Cling UPnP library: the attachment of a UPnP stack to the network: it takes in announcements and
// search answers, reads the description of each new device and keeps the registry up to date.
package org.teleal.cling.transport;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;

public class Router {

    private final UpnpService upnpService;

    public Router(UpnpService upnpService) {
        this.upnpService = upnpService;
        StandInNetwork.attach(this);
    }

    public UpnpService getUpnpService() {
        return upnpService;
    }

    /** Asks every device on the network to answer, and takes in the answers. */
    public void search() {
        for (IncomingDatagramMessage answer : StandInNetwork.search()) {
            received(answer);
        }
    }

    /** Takes in an announcement (NOTIFY alive or byebye) or a search answer. */
    public void received(IncomingDatagramMessage msg) {
        // Everything here runs in the caller's thread: the description is read and the registry is
        // changed before received returns. In Cling, the router instead hands each datagram to a
        // protocol that an executor runs asynchronously.
        Registry registry = upnpService.getRegistry();
        String usn = msg.getHeader("USN");
        if (usn == null) return;
        UDN udn = UDN.valueOf(usn.split("::")[0]);
        if ("ssdp:byebye".equalsIgnoreCase(msg.getHeader("NTS"))) {
            RemoteDevice gone = registry.getRemoteDevice(udn, false);
            if (gone != null) registry.removeDevice(gone);
            return;
        }
        String location = msg.getHeader("LOCATION");
        if (location == null || registry.getLocalDevice(udn, false) != null) return;
        RemoteDevice known = registry.getRemoteDevice(udn, false);
        if (known != null && location.equals(String.valueOf(known.getIdentity().getDescriptorURL()))) {
            registry.update(known.getIdentity());
            return;
        }
        URL url;
        try {
            url = new URL(location);
        } catch (MalformedURLException e) {
            return;
        }
        int maxAge = maxAge(msg.getHeader("CACHE-CONTROL"));
        RemoteDevice announced = new RemoteDevice(new RemoteDeviceIdentity(udn, maxAge, url));
        if (known == null) registry.notifyDiscoveryStart(announced);
        RemoteDevice described = StandInNetwork.describe(url, maxAge);
        if (described == null || !described.getIdentity().getUdn().equals(udn)) {
            registry.notifyDiscoveryFailure(announced, new IOException("No description of " + udn + " at " + location));
            return;
        }
        registry.addDevice(described);
    }

    public void shutdown() {
        StandInNetwork.detach(this);
    }

    private static int maxAge(String cacheControl) {
        if (cacheControl != null) {
            int i = cacheControl.toLowerCase().indexOf("max-age=");
            if (i >= 0) {
                try {
                    return Integer.parseInt(cacheControl.substring(i + 8).split("[,; ]")[0].trim());
                } catch (NumberFormatException e) {
                    // the default below
                }
            }
        }
        return StandInNetwork.DEFAULT_MAX_AGE_SECONDS;
    }
}
