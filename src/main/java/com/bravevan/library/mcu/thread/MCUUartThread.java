/*
 * Keeps one TCP connection to a device, queues command strings and sends them one at a time in
 * frames with a 20-byte header, and passes each received frame's text to an optional callback
 * under the key "result". The constructor only starts the send timer; doTask starts a thread that
 * runs initClient and then listen. Every 500 ms the timer hands the head of the queue to the
 * shared executor if no send is in flight. An entry leaves the queue only after its write returns
 * a non-negative count, so a send that throws is tried again on a later tick. End of stream, or an
 * unconnected channel at send time, calls stopAndRestartTask, which reconnects unless close has
 * set stopTask.
 */
package com.bravevan.library.mcu.thread;

import android.util.Log;

import com.bravevan.library.mcu.SendCmdManagerImpl;
import com.bravevan.library.upnp.IWiimuActionCallback;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 接收uart frame
 */
public class MCUUartThread{
	private final int UART_HEADER_FLAGS = 538482200;
	private Selector selector;
	private String ip;
	private int port;
	private boolean stopTask = false;    // 是否停止task
	private boolean isRunning = false;    // 是否connect
	/**
	 * Read and set only under this object's monitor. It is set when a restart begins and cleared
	 * by the new thread after initClient, so failures arriving together start a single restart.
	 */
	private boolean restartTask = false;    // 是否重启task
	private SocketChannel channel;
	private String uuid;
	private IWiimuActionCallback callback;
	private Timer sendTimer = null;
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * FIFO of pending commands guarded by lock. remove(command) drops the first equal entry, which
	 * is the head just sent, so duplicate strings are each sent once.
	 */
	private List<String> cmdList = new ArrayList<String>();
	/**
	 * True while the head entry has been handed to the executor and its send has not finished.
	 */
	private boolean cmdSending = false;
	
	public MCUUartThread(String uuid, String ip, int port) {
		Log.i("WiimuSDK", Thread.currentThread().getId() + " " + "UARTTHREAD construct " + uuid + " " + ip + " " + port);
		this.ip = ip;
		this.port = port;
		this.uuid = uuid;
		this.isRunning = true;
		
		startSendTimer();
	}
	
	
	/**
	 * Replaces the channel and selector and clears the receive buffer, so a partial frame from the
	 * old stream cannot join the new one. finishConnect is polled at most twice, 1 s apart; a
	 * device that needs longer counts as not connected.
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
		    // If the connect failed, nothing is registered, and the next queued send that finds
		    // the channel unconnected calls stopAndRestartTask.
		    if (isConnection) {
				channel.register(selector, SelectionKey.OP_READ);
				Log.i("WiimuSDK", ip + " " + uuid + " " + "连接成功");
			} else {
				Log.i("WiimuSDK", ip + " " + uuid + " " + "连接不成功");
			}
		} catch (java.lang.AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WiimuSDK", "initClient Exception " + e.getMessage());
		}
	}


	/**
	 * Runs on the doTask thread. select wakes at least once a second, so a cleared isRunning or a
	 * closed selector is seen within about a second. Each key is removed by hand, because the
	 * selector leaves it in the selected set.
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
	 * Appends the bytes read, then takes out every complete frame: a 20-byte header whose bytes 4
	 * to 7 give the payload length, followed by that many UTF-8 bytes. Example: 30 bytes buffered
	 * and uLen 8 give a 28-byte frame; bytes 28 and 29 move to index 0 and position becomes 2. A
	 * read of 0 or -1 calls stopAndRestartTask on this thread.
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
						// The callback runs on the listen thread before the frame is compacted and
						// gets a new map for each frame, so a slow callback holds up further
						// reads.
						if (callback != null) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("result", cmdBuffer);
							callback.success(map);
						}
						Log.i("WiimuSDK", Thread.currentThread().getId() + " " + ip + " " + uuid + " " + cmdBuffer);
						// The frame is done; the bytes after it move to the front.
						((Buffer) buffer).flip();
						((Buffer) buffer).position(20 + uLen);
						buffer.compact();
					}
				}
			} else {
				stopAndRestartTask();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void close() {
		// Blocks later restarts and stops the send timer.
		stopTask = true;
		if (sendTimer != null) {
			// Queued commands stay in cmdList, but once the timer is cancelled nothing sends them.
			sendTimer.cancel();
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
	 * Ends the listen loop only. The channel stays open, so queued sends still go out while
	 * nothing reads the replies.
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
	 * 长时间未收到心跳包 或 连接事变断开，重启任务
	 */
	public void stopAndRestartTask() {
		// Also called from executor threads after a failed send; calls made while a restart is
		// in progress are ignored.
		if (!stopTask) {
			// The check and set under this monitor let only the first of several failing threads,
			// whether the listen thread or executor threads, close the selector and start doTask.
			synchronized (this) {
				if (restartTask) {
					return;
				}
				restartTask = true;
			}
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
	 * Each call starts a new thread. restartTask is cleared after initClient whether or not it
	 * connected and before listen, so a failure during listen or a failed connect can start the
	 * next restart.
	 */
	public void doTask() {
		if (!stopTask) {
			new Thread() {
				public void run() {
					// 启动子线程来执行任务
					Log.i("WiimuSDK", "doTask");
					try {
						initClient(ip, port);
						synchronized (MCUUartThread.this) {
							restartTask = false;
						}
						listen();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	// 加入发送队列，由定时器依次发送
	public void sendCommand(final String command) {
		// The lock keeps the add from interleaving with the timer reading the head or a sender
		// removing it.
		lock.lock();
		cmdList.add(command);
		lock.unlock();
	}
		
	/**
	 * 发送指令转移到线程池中
	 * @param command
	 */
	private void sendQueueCommand(final String command) {
		Log.i("WiimuSDK", "command: " + command);
		SendCmdManagerImpl.getInstatnce().getExecutorServices().execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (channel != null) {
						sendCommand(channel, command);
					}
				} finally {
					lock.lock();
					cmdSending = false;
					lock.unlock();
				}
			}
		});	
	}
	
	
	private void sendCommand(SocketChannel socketChannel, String command) {
		int cmd_len = command.getBytes().length;
		sendCommand(socketChannel, command, UART_HEADER_FLAGS, cmd_len, 0);	// send command
	}
	
	/**
	 * Builds the frame in a new 2048-byte array, with the header word, payload length and checksum
	 * at offsets 0, 4 and 8, zeros at 12 to 19, and the payload from 20, so payloads of up to 2028
	 * bytes fit. Example: "abc" gives cmd_len 3 and send_len 23.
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
		
		send_len += commandBytes.length;	// 20-byte header + command bytes
		
		char[] chars = new char[send_len];
		for (int i = 0; i < send_len; i++) {
			chars[i] = (char) sendBuffer[i];
		}
		for (int i = 0; i < chars.length; i++) {
			System.out.println(chars[i]);
		}

		ByteBuffer buffer = ByteBuffer.wrap(sendBuffer, 0, send_len);
		try {
			if (socketChannel.isConnected()) {
				int write_Len = socketChannel.write(buffer);
				if (write_Len < 0) {
					stopAndRestartTask();
				} else {
					// Any non-negative count, including 0 or a partial write, removes the entry,
					// so it is not sent again.
					lock.lock();
					cmdList.remove(command);
					lock.unlock();
				}
			} else {
				// Runs on an executor thread, which then sleeps 1 s inside stopAndRestartTask.
				stopAndRestartTask();
			}
		} catch (java.lang.AssertionError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((Buffer) buffer).clear();		
	}
	
	
	private void startSendTimer() {
		// Ticks every 500 ms from construction, so at most one command starts per tick, and only
		// after the previous send has finished.
		sendTimer = new Timer();
		sendTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Reads the head under the lock; a new send is scheduled only after the previous
				// one has finished.
				String command = null;
				lock.lock();
				if (!cmdSending && !cmdList.isEmpty()) {
					command = cmdList.get(0);
					cmdSending = true;
				}
				lock.unlock();
				if (command != null) {
					sendQueueCommand(command);
				}
			}
		}, 0, 500);
	}	
	
	public String getIp() {
		return this.ip;
	}


	/**
	 * Replaces any earlier callback; read in read for each frame.
	 */
	public void setCallback(IWiimuActionCallback callback) {
		this.callback = callback;
	}
	
	public void removeCallback() {
		this.callback = null;
	}
}
