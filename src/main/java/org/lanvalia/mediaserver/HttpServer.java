/*
 * Small blocking HTTP server for the item files. The constructor binds the port and starts a
 * daemon thread that accepts connections and hands each one to a pool of eight daemon workers;
 * every connection carries one request and is closed after the reply. serve reads the request line
 * and headers, keeps only Range, maps the path to a ContentTree id, and answers through sendFile
 * or sendError. Nodes are looked up on every request, so items added to the tree can be fetched at
 * once.
 */
package org.lanvalia.mediaserver;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;

/**
 * Serves the files of the content tree over HTTP/1.1: GET or HEAD /&lt;id&gt; (e.g.
 * /audio-item-12) answers with the file of that item, whole or the one byte range asked for.
 * Listens on all interfaces of the phone so that a speaker can fetch the tracks.
 */
public class HttpServer {

	private final static String LOGTAG = "GNaP-HttpServer";

	private final ServerSocket serverSocket;
	private final ExecutorService workers;

	public HttpServer(int port) throws IOException {
		// A port that is already taken fails the constructor before any thread starts; port 0
		// picks a free port, which getPort reports.
		serverSocket = new ServerSocket(port);
		workers = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "MediaServer-http");
				t.setDaemon(true);
				return t;
			}
		});
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "MediaServer-http-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Stops accepting; requests being served run to their end.
	 */
	public void stop() {
		try {
			// Closing the socket makes the blocked accept throw a SocketException, which ends
			// acceptLoop.
			serverSocket.close();
		} catch (IOException e) {
		}
		workers.shutdown();
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				workers.execute(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				});
			} catch (SocketException e) {
				// A SocketException, which accept throws once stop closes the socket, ends the
				// loop; other I/O errors are logged and accepting goes on.
				break;
			} catch (IOException e) {
				Log.w(LOGTAG, "accept failed: " + e);
			}
		}
	}

	private void serve(Socket socket) {
		try {
			// 30 seconds without data makes a read throw, which frees the worker from a silent
			// client.
			socket.setSoTimeout(30 * 1000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.length() == 0) {
				return;
			}
			String range = null;
			String header;
			// Headers run up to the empty line; names are matched case-insensitively, and a later
			// Range header replaces an earlier one.
			while ((header = readLine(in)) != null && header.length() > 0) {
				int colon = header.indexOf(':');
				if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					range = header.substring(colon + 1).trim();
				}
			}
			String[] parts = requestLine.split(" ");
			if (parts.length < 2) {
				sendError(out, 400, "Bad Request");
				return;
			}
			String method = parts[0];
			if (!method.equals("GET") && !method.equals("HEAD")) {
				sendError(out, 405, "Method Not Allowed");
				return;
			}
			String path = parts[1];
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			// Drops the leading slash and percent-decodes the rest; URLDecoder also turns + into a
			// space.
			String id = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
			ContentNode node = ContentTree.getNode(id);
			// Only an item node with a path yields a file; containers and unknown ids both end in
			// 404.
			File file = (node != null && node.isItem() && node.getFullPath() != null) ? new File(node.getFullPath()) : null;
			if (file == null || !file.isFile() || !file.canRead()) {
				sendError(out, 404, "Not Found");
				return;
			}
			sendFile(out, method.equals("HEAD"), file, contentType(node.getItem(), file), range);
		} catch (IOException e) {
			Log.w(LOGTAG, "request failed: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void sendFile(OutputStream out, boolean headOnly, File file, String contentType, String range) throws IOException {
		long length = file.length();
		long start = 0;
		long end = length - 1;
		boolean partial = false;
		// Only a single range in bytes= form is honoured; a list of ranges or any other unit gets
		// the whole file with 200.
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String spec = range.substring("bytes=".length()).trim();
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {
					// "-N": the last N bytes
					start = Math.max(0, length - Long.parseLong(spec.substring(1)));
				} else if (dash > 0) {
					// For N-M the end is capped at the last byte; for N- it stays at length - 1;
					// e.g. bytes=100-199 on a 1000-byte file gives 100 to 199.
					start = Long.parseLong(spec.substring(0, dash));
					if (dash < spec.length() - 1) {
						end = Math.min(Long.parseLong(spec.substring(dash + 1)), length - 1);
					}
				}
				partial = true;
			} catch (NumberFormatException e) {
				// An unparsable number means the Range header is ignored and the whole file is
				// sent.
				partial = false;
				start = 0;
				end = length - 1;
			}
			// bytes=2000- on a 1000-byte file, or bytes=500-100, cannot be served and gets 416
			// with the file length in Content-Range.
			if (partial && (start >= length || start > end)) {
				StringBuilder sb = new StringBuilder();
				sb.append("HTTP/1.1 416 Range Not Satisfiable\r\n");
				sb.append("Content-Range: bytes */").append(length).append("\r\n");
				sb.append("Content-Length: 0\r\n");
				sb.append("Connection: close\r\n\r\n");
				out.write(sb.toString().getBytes("ISO-8859-1"));
				out.flush();
				return;
			}
		}
		// For a 1000-byte file and bytes=-100, start is 900, end 999 and count 100; an empty file
		// with no range gives count 0.
		long count = end - start + 1;
		StringBuilder sb = new StringBuilder();
		sb.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
		sb.append("Date: ").append(httpDate(new Date())).append("\r\n");
		sb.append("Content-Type: ").append(contentType).append("\r\n");
		sb.append("Content-Length: ").append(count).append("\r\n");
		if (partial) {
			sb.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
		}
		sb.append("Accept-Ranges: bytes\r\n");
		sb.append("Last-Modified: ").append(httpDate(new Date(file.lastModified()))).append("\r\n");
		sb.append("Connection: close\r\n\r\n");
		out.write(sb.toString().getBytes("ISO-8859-1"));
		if (!headOnly) {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(start);
				byte[] buf = new byte[64 * 1024];
				long left = count;
				while (left > 0) {
					// Reads no more than the bytes still owed, so the body never exceeds
					// Content-Length; a file that shrank ends the loop early at -1.
					int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
					if (n < 0) {
						break;
					}
					out.write(buf, 0, n);
					left -= n;
				}
			} finally {
				raf.close();
			}
		}
		out.flush();
	}

	private static void sendError(OutputStream out, int code, String reason) throws IOException {
		byte[] body = (code + " " + reason + "\n").getBytes("UTF-8");
		String head = "HTTP/1.1 " + code + " " + reason + "\r\n"
				+ "Content-Type: text/plain; charset=utf-8\r\n"
				+ "Content-Length: " + body.length + "\r\n"
				+ "Connection: close\r\n\r\n";
		out.write(head.getBytes("ISO-8859-1"));
		out.write(body);
		out.flush();
	}

	/**
	 * The MIME type of the item's first resource, else one guessed from the file name.
	 */
	private static String contentType(Item item, File file) {
		Res res = item == null ? null : item.getFirstResource();
		if (res != null && res.getProtocolInfo() != null) {
			String format = res.getProtocolInfo().getContentFormat();
			// A format with no slash, or one containing UNKNOWN, is not used as a MIME type, so
			// the file name decides instead.
			if (format != null && format.indexOf('/') > 0 && !format.contains("UNKNOWN")) {
				return format;
			}
		}
		String guessed = URLConnection.guessContentTypeFromName(file.getName());
		return guessed != null ? guessed : "application/octet-stream";
	}

	private static String httpDate(Date date) {
		// A new formatter on every call, because SimpleDateFormat is not thread-safe and several
		// workers format dates at once.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/**
	 * One header line without its CRLF; null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		// Each byte becomes one char, as in ISO-8859-1; a bare LF also ends a line, and CR is
		// dropped wherever it appears.
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				sb.append((char) c);
			}
			// Limits a line to 8192 characters so a client cannot make the buffer grow without
			// bound.
			if (sb.length() > 8192) {
				throw new IOException("header line too long");
			}
		}
		// An empty line returns an empty string, which ends the header loop; null comes back only
		// when the stream ends with nothing collected.
		if (c == -1 && sb.length() == 0) {
			return null;
		}
		return sb.toString();
	}
}
