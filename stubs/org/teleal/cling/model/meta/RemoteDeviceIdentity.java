// Stand-in for the Cling UPnP library: the identity of a device found on the network: UDN, max age and description URL.
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.UDN;

public class RemoteDeviceIdentity extends DeviceIdentity {

    private final Integer maxAgeSeconds;
    private final URL descriptorURL;

    public RemoteDeviceIdentity(UDN udn, Integer maxAgeSeconds, URL descriptorURL) {
        super(udn);
        this.maxAgeSeconds = maxAgeSeconds;
        this.descriptorURL = descriptorURL;
    }

    public Integer getMaxAgeSeconds() {
        return maxAgeSeconds;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }

    @Override
    public String toString() {
        return super.toString() + ", Descriptor: " + descriptorURL;
    }
}
