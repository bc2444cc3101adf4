// Stand-in for the Cling UPnP library: a received SSDP datagram: its start line, headers and sender.
package org.teleal.cling.model.message;

import java.net.InetAddress;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class IncomingDatagramMessage {

    private final String startLine;
    private final Map<String, String> headers = new TreeMap<String, String>();
    private final InetAddress sourceAddress;

    public IncomingDatagramMessage(String startLine, Map<String, String> headers, InetAddress sourceAddress) {
        this.startLine = startLine;
        for (Map.Entry<String, String> h : headers.entrySet()) {
            this.headers.put(h.getKey().toUpperCase(Locale.ROOT), h.getValue());
        }
        this.sourceAddress = sourceAddress;
    }

    public String getStartLine() {
        return startLine;
    }

    /** The header of that name (in any case), or null. */
    public String getHeader(String name) {
        return headers.get(name.toUpperCase(Locale.ROOT));
    }

    public InetAddress getSourceAddress() {
        return sourceAddress;
    }

    @Override
    public String toString() {
        return "(IncomingDatagramMessage) " + startLine + " " + headers;
    }
}
