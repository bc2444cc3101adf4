// Stand-in for the Cling UPnP library: reads the text of an SSDP datagram: start line, then "Name: value" headers up to
// the empty line.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.transport.spi.DatagramProcessor;

public class DatagramProcessorImpl implements DatagramProcessor {

    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        String text = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), Charset.forName("UTF-8"));
        String[] lines = text.split("\r?\n");
        if (lines.length == 0 || lines[0].trim().length() == 0) {
            // Unreadable input throws IllegalArgumentException here, while Cling's processor
            // signals it with UnsupportedDataException.
            throw new IllegalArgumentException("Empty datagram");
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (int i = 1; i < lines.length && lines[i].length() > 0; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 1) throw new IllegalArgumentException("Not a header line: " + lines[i]);
            headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
        }
        InetAddress source = datagram.getAddress() != null ? datagram.getAddress() : receivedOnAddress;
        return new IncomingDatagramMessage(lines[0].trim(), headers, source);
    }
}
