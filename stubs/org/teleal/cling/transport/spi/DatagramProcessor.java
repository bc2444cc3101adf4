// Stand-in for the Cling UPnP library: reads SSDP datagrams.
package org.teleal.cling.transport.spi;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.teleal.cling.model.message.IncomingDatagramMessage;

public interface DatagramProcessor {

    /**
     * Unlike Cling's, read declares no UnsupportedDataException.
     */
    IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram);
}
