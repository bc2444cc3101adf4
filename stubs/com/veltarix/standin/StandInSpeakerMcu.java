// Stands in for the MCU link of the OneLink accessory's speaker module: a TCP server on port 8899
// of the speaker's address. Every frame, both ways, is a 20-byte header (flag 0x20189618, payload
// length, checksum 0, 8 zero bytes; integers little-endian) followed by the UTF-8 payload. A
// command payload holds "MCU+<key>+<value>&" parts: GET asks for the value of a key, any other
// value sets it; each command frame is answered by one frame with "MCU+<key>+<value>&" per part.
package com.veltarix.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * open binds the port and starts a daemon accept thread that gives each phone its own serving
 * thread; a second open does nothing. A serving thread reads frames until the phone leaves or
 * sends a wrong flag or a length outside 0 to 2028. It records each payload and writes back
 * answer's reply, in which parts not shaped MCU+key+value are skipped, a payload with none gets
 * "MCU+ERR+" and the payload, and a GET of an unknown key gives NONE. close resets every link.
 */
public class StandInSpeakerMcu {
    public static final int PORT = 8899;
    public static final int FLAG = 0x20189618;

    private final String address;
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;

    public StandInSpeakerMcu(String address) {
        this.address = address;
        values.put("USB", "1");
        values.put("MMC", "0");
        values.put("PAS", "0");
    }

    public synchronized void open() throws IOException {
        if (server != null) return;
        server = new ServerSocket();
        server.setReuseAddress(true);
        // Connections of its last run that the phone has not closed yet do not keep the port.
        if (server.supportedOptions().contains(StandardSocketOptions.SO_REUSEPORT)) server.setOption(StandardSocketOptions.SO_REUSEPORT, true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), PORT));
        final ServerSocket s = server;
        Thread accept = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket client = s.accept();
                    clients.add(client);
                    Thread t = new Thread(() -> serve(client), "speaker-mcu-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "speaker-mcu");
        accept.setDaemon(true);
        accept.start();
    }

    public synchronized void close() {
        try {
            if (server != null) server.close();
        } catch (IOException e) {
            // closing anyway
        }
        server = null;
        for (Socket c : clients) {
            try {
                c.setSoLinger(true, 0); // reset: no closing state keeps its port from the next start
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        clients.clear();
    }

    /** The command payloads received, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** The number of phones linked now. */
    public int links() {
        return clients.size();
    }

    /** Sends a frame of its own (a key pressed on the accessory, say) to every linked phone. */
    public void push(String payload) {
        for (Socket c : clients) write(c, payload);
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            byte[] header = new byte[20];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int flag = h.getInt(0), length = h.getInt(4);
                if (flag != FLAG || length < 0 || length > 2028) return;
                byte[] payload = new byte[length];
                in.readFully(payload);
                String command = new String(payload, StandardCharsets.UTF_8);
                received.add(command);
                write(client, answer(command));
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            clients.remove(client);
            try {
                client.close();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private synchronized String answer(String command) {
        StringBuilder sb = new StringBuilder();
        for (String part : command.split("&")) {
            String[] p = part.split("\\+", 3);
            if (p.length < 3 || !"MCU".equals(p[0])) continue;
            if (!"GET".equals(p[2])) values.put(p[1], p[2]);
            sb.append("MCU+").append(p[1]).append('+').append(values.containsKey(p[1]) ? values.get(p[1]) : "NONE").append('&');
        }
        return sb.length() == 0 ? "MCU+ERR+" + command : sb.toString();
    }

    private static void write(Socket client, String payload) {
        byte[] body = payload.getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(20 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(FLAG).putInt(body.length).putInt(0).putLong(0).put(body);
        try {
            OutputStream out = client.getOutputStream();
            synchronized (client) {
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException e) {
            // the phone went away
        }
    }
}
