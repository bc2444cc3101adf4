// Stand-in for the Cling UPnP library: the protocolInfo of a resource, protocol:network:contentFormat:additionalInfo.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {

    private final String protocol;
    private final String network;
    private final String contentFormat;
    private final String additionalInfo;

    public ProtocolInfo(MimeType mimeType) {
        this("http-get", "*", mimeType.toString(), "*");
    }

    public ProtocolInfo(String protocol, String network, String contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormat = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    public ProtocolInfo(String s) {
        String[] p = s.trim().split(":", 4);
        if (p.length != 4) throw new IllegalArgumentException("Not a protocolInfo: " + s);
        protocol = p[0];
        network = p[1];
        contentFormat = p[2];
        additionalInfo = p[3];
    }

    /**
     * This stub gives the protocol as raw text, while Cling returns its Protocol enum.
     */
    public String getProtocol() {
        return protocol;
    }

    public String getContentFormat() {
        return contentFormat;
    }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
    }
}
