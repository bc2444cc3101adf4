// Stand-in for the Cling UPnP library: a resource of a DIDL-Lite object: its URI with protocolInfo, size and duration.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

/**
 * This stub keeps only protocolInfo, size and duration, while Cling's Res also carries bitrate,
 * resolution and audio details.
 */
public class Res {

    private final ProtocolInfo protocolInfo;
    private final Long size;
    private String duration;
    private final String value;

    public Res(MimeType httpGetMimeType, Long size, String value) {
        this(new ProtocolInfo(httpGetMimeType), size, value);
    }

    public Res(ProtocolInfo protocolInfo, Long size, String value) {
        this.protocolInfo = protocolInfo;
        this.size = size;
        this.value = value;
    }

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getValue() {
        return value;
    }
}
