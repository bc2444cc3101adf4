/*
 * Holds what discovery and the onboarding handshake know about one Prime that is being set up. The
 * constructor copies the discovered fields from the service map and checks the port. Later steps
 * fill in the public fields and read the base URL of the local API.
 */
package com.veltarix.onelink.core.models;

import java.util.Map;

/**
 * A Prime being onboarded, as discovery found it: the service map of DnsBrowser ("name", "ip",
 * "port", the TXT entry "key") plus the "ssid" of the Prime's own access point, which the
 * onboarding screens add. accessToken and serialNumber are filled in as the handshake gets them.
 */
public class OneLinkAccessoryPrimeOnboarding {
    /**
     * The port of the local API when discovery gave none.
     */
    static final int DEFAULT_PORT = 8888;

    private final String name;
    private final String ipAddress;
    private final Integer port;
    private final String ssid;

    /**
     * Starts as the TXT "key" of discovery; it is public and may be replaced during the handshake.
     */
    public String cryptoKey;
    public String accessToken;
    public String serialNumber;

    /**
     * serviceData must not be null; a key it lacks leaves that field null, except the port.
     */
    public OneLinkAccessoryPrimeOnboarding(Map<String, String> serviceData) {
        name = serviceData.get("name");
        ipAddress = serviceData.get("ip");
        cryptoKey = serviceData.get("key");
        ssid = serviceData.get("ssid");
        port = parsePort(serviceData.get("port"));
    }

    /**
     * Never returns null, so getPort always has a value. For example " 8080 " gives 8080 after
     * trimming, while null, "abc", "0" or "70000" all give DEFAULT_PORT.
     */
    private static Integer parsePort(String text) {
        if (text != null) {
            try {
                int value = Integer.parseInt(text.trim());
                if (value > 0 && value <= 65535) {
                    return value;
                }
            } catch (NumberFormatException e) {
                // falls back to the default port
            }
        }
        return DEFAULT_PORT;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Integer getPort() {
        return port;
    }

    public String getCryptoKey() {
        return cryptoKey;
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * The base URL of the Prime's local API, "http://<ip>:<port>"; the secure API requests
     * append "/onelinkapi" to it.
     */
    public String getFullIpAddressWithPort() {
        return "http://" + ipAddress + ":" + port;
    }
}
