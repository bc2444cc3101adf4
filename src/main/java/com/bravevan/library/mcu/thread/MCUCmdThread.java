/*
 * Keeps one TCP connection to a device, sends JSON commands in frames with a 20-byte header, and
 * logs the text of each frame that comes back. The constructor only starts a watchdog timer;
 * doTask starts a thread that runs initClient and then listen, which stays in a selector loop
 * until isRunning drops or the selector closes. Once connected, initClient sends an action 1002
 * command. Every 5 s the watchdog checks whether more than 10 s have passed since the last read
 * event, and if so restarts through stopAndRestartTask while the app is in the foreground. close
 * sets stopTask, so no later restart runs; closeSocket only ends the listen loop.
 */
package com.bravevan.library.mcu.thread;

import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.mcu.SendCmdManagerImpl;
import com.bravevan.library.utils.ByteIntConverter;
import com.bravevan.library.utils.UnsignedUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MediaServer;

public class MCUCmdThread{
	/**
	 * Written as the first header word of every outgoing frame.
	 */
	private final int UART_HEADER_FLAGS = 538482200;
	private Selector selector;
	private String ip;
	private int port;
	private boolean stopTask = false;    // 是否停止task
	private boolean isRunning = false;    // 是否connect
	private boolean restartTask = false;    // 是否重启task
	private SocketChannel channel;
	private Timer timer;
	private String uuid;
	/**
	 * Set by each readable event and at the end of initClient; the watchdog compares the clock
	 * against it and also resets it when it fires, so a restart needs a fresh 10 s of silence.
	 */
	private long preReceiveTime = System.currentTimeMillis();
	
	public MCUCmdThread(String uuid, String ip, int port) {
		Log.i("WiimuSDK", Thread.currentThread().getId() + " " + "CMDTHREAD construct " + uuid + " " + ip + " " + port);
		this.ip = ip;
		this.port = port;
		this.uuid = uuid;
		this.isRunning = true;
		
		startTimer();
	}
	
	
	/**
	 * Replaces the channel and selector with new ones and clears the receive buffer, so a partial
	 * frame from the old stream cannot join the new one. finishConnect is polled at most twice, 1
	 * s apart: i=0 fails and sleeps, then i=1 fails and breaks, so a device that needs longer
	 * counts as not connected.
	 */
	public void initClient(String ip, int port){
		isRunning = true;
		((Buffer) buffer).clear();
		try {
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			selector = Selector.open();
            channel.socket().setSoTimeout(10 * 1000);

			channel.connect(new InetSocketAddress(ip, port));
		    boolean isConnection = true;
		    try {
			    for (int i = 0; ; i++) {
			    	if (channel.finishConnect()) {
			    		isConnection = true;
			    		break;
			    	}
			    	isConnection = false;
			    	if (i+1 >= 2) {
			    		break;
			    	} 
			    	Thread.sleep(1000);
			    	if (!channel.isConnectionPending()) {
						channel.connect(new InetSocketAddress(ip, port));
					}
			    }
		    } catch (java.lang.AssertionError e) {
		    	e.printStackTrace();
		    	return ;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    // Only a connected channel gets the 1002 command and a read registration; otherwise
		    // listen just waits out 1 s selects until it is stopped or restarted.
		    if (isConnection) {
		    	// 设备连接成功后，就开始发送1002命令
				JSONObject jo = new JSONObject();
				try {
					jo.put("action", "1002");
					jo.put("uuid", IPlayQueueType.ExtLocalQueue);
					jo.put("media_port", MediaServer.port);
					sendCommand(jo.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				channel.register(selector, SelectionKey.OP_READ);
				Log.i("WiimuSDK", ip + " " + uuid + " " + "连接成功");
			} else {
				Log.i("WiimuSDK", ip + " " + uuid + " " + "连接不成功");
			}
			// Runs whether or not the connect worked, so a new attempt always gets a full 10 s
			// before the watchdog may fire again.
			preReceiveTime = System.currentTimeMillis();
		} catch (java.lang.AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WiimuSDK", "initClient Exception " + e.getMessage());
		}
	}


	/**
	 * Runs on the doTask thread. select wakes at least once a second, so a cleared isRunning or a
	 * closed selector is seen within about a second. Each key is removed from the selected set by
	 * hand, because the selector leaves it there. Exceptions escape to doTask.
	 */
	public void listen() throws IOException {
		while (isRunning && selector != null && selector.isOpen()) {
			int count = selector.select(1000);
			if (count < 1) {
				continue;
			}
			Set<SelectionKey> keys = selector.selectedKeys();
			Iterator<SelectionKey> ite = keys.iterator();
			while (ite.hasNext()) {
				SelectionKey key = ite.next();
				ite.remove();
				if (key.isConnectable()) {
					SocketChannel channel = (SocketChannel) key.channel();
					if (channel.isConnectionPending()) {
						channel.finishConnect();
					}
					channel.configureBlocking(false);
					channel.register(selector, SelectionKey.OP_READ);
				} else if (key.isReadable()) {
					// Any readable event counts as activity for the watchdog, including end of
					// stream.
					preReceiveTime = System.currentTimeMillis();
					read(key);
				}
			}
		}
	}
	
	/**
	 * Bytes read and not yet handed on: TCP may split a frame across reads or pack several into
	 * one, so a frame is taken only once its header and whole payload are in.
	 */
	private final byte[] array = new byte[2048];
	private final ByteBuffer buffer = ByteBuffer.wrap(array);

	/**
	 * Appends the bytes read to buffer, then takes out every complete frame: a 20-byte header
	 * whose bytes 4 to 7 give the payload length, followed by that many UTF-8 bytes. Example: 30
	 * bytes buffered and uLen 8 give a 28-byte frame that is logged; bytes 28 and 29 move to index
	 * 0, position becomes 2, and the loop stops. A read of 0 or -1 calls closeSocket, which ends
	 * listen.
	 */
	public void read(SelectionKey key) throws IOException {
		SocketChannel channel = (SocketChannel) key.channel();
		String cmdBuffer = null;
		try {
			int len = channel.read(buffer);
			if (len > 0) {
				while (buffer.position() >= 20) {
					ByteIntConverter.convertByteArray2Int(array, 0);
					int uLen = ByteIntConverter.convertByteArray2Int(array, 4);
					ByteIntConverter.convertByteArray2Int(array, 8);
					// A payload must fit in the buffer after its 20-byte header; a frame that can't is
					// dropped with all bytes held.
					if (uLen < 0 || uLen > array.length - 20) {
						Log.e("WiimuSDK", ip + " " + uuid + " " + "frame length out of range: " + uLen);
						((Buffer) buffer).clear();
					} else if (uLen > buffer.position() - 20) {
						break;	// the rest of the frame comes with a later read
					} else {
						byte[] cmds = new byte[uLen];
						for (int i = 0; i < uLen; i++) {
							cmds[i] = array[i+20];
						}
						cmdBuffer = new String(cmds, "utf-8");
						Log.i("WiimuSDK", Thread.currentThread().getId() + " " + ip + " " + uuid + " " + cmdBuffer);
						// The frame is done; the bytes after it move to the front.
						((Buffer) buffer).flip();
						((Buffer) buffer).position(20 + uLen);
						buffer.compact();
					}
				}
			} else {
				closeSocket();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void close() {
		// Blocks any further restart through stopAndRestartTask or doTask, and closes the
		// channel itself.
		stopTask = true;
		// Nulling timer after cancel makes a second close skip it.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
				selector = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Ends the listen loop but leaves the channel and stopTask alone, so the watchdog can still
	 * restart once 10 s pass with no read events.
	 */
	public void closeSocket() {
		isRunning = false;
		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
				selector = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	
	
	/**
	 * 长时间未收到心跳包 或 连接事变，重启任务
	 */
	public void stopAndRestartTask() {
		// Runs on the timer thread, so the 1 s sleep delays the next timer ticks; the old channel
		// is closed and replaced in initClient.
		if (!stopTask) {
			// With isRunning cleared and the selector closed, the old listen loop leaves within
			// its 1 s select wait, which the following sleep covers.
			isRunning = false;
			if (selector != null && selector.isOpen()) {
				try {
					selector.close();
					selector = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			doTask();
		}
	}

	
	/**
	 * Each call starts a new thread. restartTask is cleared only when that thread's listen
	 * returns, so while a thread started by the watchdog is still in listen, the watchdog starts
	 * no further restart.
	 */
	public void doTask() {
		if (!stopTask) {
			new Thread() {
				public void run() {
					// 启动子线程来执行任务
					Log.i("WiimuSDK", "doTask");
					try {
						initClient(ip, port);
						listen();
					} catch (Exception e) {
						e.printStackTrace();
					}
					restartTask = false;
				}
			}.start();
		}
	}

	/**
	 * Hands the write to the shared executor, so the caller never waits on the socket. channel is
	 * read when the task runs: a command sent around a restart goes to whatever channel exists
	 * then, and is dropped if there is none.
	 */
	public void sendCommand(final String command) {
		Log.i("WiimuSDK", "command: " + command);
		SendCmdManagerImpl.getInstatnce().getExecutorServices().execute(new Runnable() {

			@Override
			public void run() {
				if (channel != null) {
					sendCommand(channel, command);
				}
			}
		});
	}

	private void sendCommand(SocketChannel socketChannel, String command) {
		int cmd_len = command.getBytes().length;
		sendCommand(socketChannel, command, UART_HEADER_FLAGS, cmd_len, 0);    // send command
	}

	/**
	 * Builds the frame in a new 2048-byte array, with the header word, payload length and checksum
	 * at offsets 0, 4 and 8, zeros at 12 to 19, and the payload from 20. This fits payloads of up
	 * to 2028 bytes. Example: "abc" in the platform default charset gives cmd_len 3 and send_len
	 * 23.
	 */
	private void sendCommand(SocketChannel socketChannel, String command, int header, int cmd_len, int checksum) {
		byte[] sendBuffer = new byte[2048];
		int uHeader = (int) UnsignedUtils.getUnsignedInt(header);
		int uLen = (int) UnsignedUtils.getUnsignedInt(cmd_len);
		int uChecksum = (int) UnsignedUtils.getUnsignedInt(checksum);
		ByteIntConverter.convertInt2ByteArray(sendBuffer,0, uHeader);
		ByteIntConverter.convertInt2ByteArray(sendBuffer,4, uLen);
		ByteIntConverter.convertInt2ByteArray(sendBuffer,8, uChecksum);
		for (int i = 12; i < 12+8; i++) {
			sendBuffer[i] = 0;
		}
		int send_len = 20;	
		
		byte[] commandBytes = command.getBytes();
		for (int i = 0; i < commandBytes.length; i++) {
			sendBuffer[i+20] = commandBytes[i];
		}
		
		send_len += commandBytes.length;    // 20-byte header + command bytes
		
		char[] chars = new char[send_len];
		for (int i = 0; i < send_len; i++) {
			chars[i] = (char) sendBuffer[i];
		}
		for (int i = 0; i < chars.length; i++) {
			System.out.println(chars[i]);
		}

		ByteBuffer buffer = ByteBuffer.wrap(sendBuffer, 0, send_len);
		try {
			// A frame finds an unconnected channel is simply discarded.
			if (socketChannel.isConnected()) {
				socketChannel.write(buffer);
			}
		} catch (java.lang.AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((Buffer) buffer).clear();
	}
		
	/**
	 * Ticks every 5 s from construction, so silence is noticed 10 to 15 s after the last read
	 * event. Because preReceiveTime is reset before the foreground check, silence while in the
	 * background rearms the window instead of firing at once on return.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				long curTime = System.currentTimeMillis();
				if (curTime-preReceiveTime > 10 * 1000) {
					preReceiveTime = curTime;
					boolean isForceground = WiimuUpnpApplication.instance.isAppOnForeground();
					if (isForceground && !restartTask) {
						Log.i("WiimuSDK", ip + " " + uuid + " 15s not received data");
						restartTask = true;
						stopAndRestartTask();
					}
				}
			}
		}, 0, 5*1000);
	}
	
	public String getIp() {
		return this.ip;
	}
	
}
