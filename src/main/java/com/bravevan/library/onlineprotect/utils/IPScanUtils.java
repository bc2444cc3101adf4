package com.bravevan.library.onlineprotect.utils;

import android.util.Log;

import com.bravevan.library.app.WiimuUpnpApplication;
import com.bravevan.library.onlineprotect.entity.IPScanEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The Class IPScanUtils.
 */
public class IPScanUtils {

	/** The Constant IP_SCAN_FILE_NAME. */
	private static final String IP_SCAN_FILE_NAME = "ipscan";
	
	/** The Constant IP_SCAN_FILE_DIR. */
	public static final String IP_SCAN_FILE_DIR = WiimuUpnpApplication.instance.getCacheDir().getAbsolutePath() + File.separator + IP_SCAN_FILE_NAME;

	/** The file lock. */
	private	static ReentrantLock fileLock = new ReentrantLock();

	/**
	 * Shared across threads, so entries can be added and read concurrently without extra locking.
	 */
	public static ConcurrentHashMap<String, IPScanEntity> ssdpScanMap = new ConcurrentHashMap<String, IPScanEntity>();
	
	static {
		// Runs once when the class loads, so the cache directory exists before any file lookup.
		File ipscanDir = new File(IP_SCAN_FILE_DIR);
		if (!ipscanDir.exists() || !ipscanDir.isDirectory()) {
			ipscanDir.mkdirs();
		}
	}
	
	/**
	 * Gets the iP scan file.
	 *
	 * @param ssid the ssid
	 * @return the iP scan file
	 */
	public static File getIPScanFile(String ssid) {
		File file = null;
		// A null ssid yields a null file rather than a path; callers must handle that.
		if (ssid != null) {
			String fileName = IP_SCAN_FILE_DIR + File.separator + ssid;
			File file1 = new File(fileName);
			if (file1.exists()) {
				file = file1;
			} else {
				// A missing file is created empty so callers always get a file that exists on
				// disk.
				file = createLYQFileByPath(fileName);
			}
		}
		
		return file;
	}
	
	/**
	 * Creates the lyq file by path.
	 *
	 * @param fileName the file name
	 * @return the file
	 */
	public static File createLYQFileByPath(String fileName) {
		// The same lock is reentrant, so calling this from a method already holding it does not
		// deadlock.
		fileLock.lock();

		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		fileLock.unlock();

		return file;
	}
	
	/**
	 * Removes the lyq file by ssid.
	 *
	 * @param ssid the ssid
	 */
	public static void removeLYQFileBySSID(String ssid)  {
		fileLock.lock();
		File file = getIPScanFile(ssid);
		if (file != null) {
			file.delete();
		}
		fileLock.unlock();
	}
	
	/**
	 * Write history data.
	 *
	 * @param data the data
	 * @param ssid the ssid
	 */
	public static void writeHistoryData(String data, String ssid) {
		Log.i("WiimuSDK", "writeHistoryData: " + data);
		fileLock.lock();
		File file = getIPScanFile(ssid);
		FileOutputStream out = null;
		try {
			// Opened without append, so each write replaces the whole previous contents.
			out = new FileOutputStream(file, false);
			out.write(data.getBytes());
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (AssertionError e) {
			e.printStackTrace();
		}finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Released outside the finally block, so an unchecked throwable not caught above would
		// leave the lock held.
		fileLock.unlock();
	}
	
	/**
	 * Checks if is in range.
	 *
	 * @param ip the ip
	 * @param cidr the cidr
	 * @return true, if is in range
	 */
	public static boolean isInRange(String ip, String cidr) {
        int ipInt = (int) (getUnsignedInt(Ip2Int(ip)) & 0x00FFFFFF);
        int cidrInt = (int) (getUnsignedInt(Ip2Int(cidr)) & 0x00FFFFFF);
        
        return ipInt == cidrInt;
	}
	
	/**
	 * Ip2 int.
	 *
	 * @param strIp the str ip
	 * @return the int
	 */
	public static int Ip2Int(String strIp) {
		// Anything not split into exactly four parts returns 0; a non-numeric part throws
		// NumberFormatException.
		String[] ss = strIp.split("\\.");
		if(ss.length == 4) {
			byte[] ipb = new byte[ss.length];
			for(int i = 0; i < ipb.length; i++) {
				ipb[i] = (byte)Integer.parseInt(ss[i]);
			}
			return byte2Int(ipb);
		}
		return 0;
	}

	/**
	 * Int2 ip.
	 *
	 * @param intIp the int ip
	 * @return the string
	 */
	public static String int2Ip(int intIp) {
		byte[] ipb = int2byte(intIp);
		StringBuilder sb = new StringBuilder();
		for (int i=0;i<4;i++) {
			sb.append(ipb[i] & 0xFF);
			if(i < 3) {
				sb.append(".");
			}
		}
		return sb.toString();
	}   

	/**
	 * Int2byte.
	 *
	 * @param i the i
	 * @return the byte[]
	 */
	private static byte[] int2byte(int i) {
		// The first octet is taken from the lowest byte, matching the packing order of byte2Int.
		return new byte[]{
				(byte)((i<<24)>>24),  
				(byte)((i&0xFF00)>>8),  
				(byte)((i&0xFF0000)>>16),  
				(byte)((i&0xFF000000)>>24)  
		};  

	}
	
	/**
	 * Byte2 int.
	 *
	 * @param ipb the ipb
	 * @return the int
	 */
	private static int byte2Int(byte[] ipb) {
		 int ip = ipb[0] & 0x000000FF;
		 ip = ip | (ipb[1] << 8 & 0x0000FF00);
		 ip = ip | (ipb[2] << 16 & 0x00FF0000);
		 ip = ip | (ipb[3] << 24 & 0xFF000000);
		 return ip;
	}
	  
  /**
   * Gets the unsigned int.
   *
   * @param data the data
   * @return the unsigned int
   */
  public static long getUnsignedInt(int data) {                 //将int数据转换为0~4294967295 (0xFFFFFFFF即DWORD)  
	  // Widening with this mask keeps negative ints positive, e.g. -1 becomes 4294967295.
	  return data & 0xFFFFFFFFL;  
  }  

  /**
   * Gets the unsigned long.
   *
   * @param data the data
   * @return the unsigned long
   */
  public static long getUnsignedLong(int data) {
	  // The literal here is an int, so the result keeps the sign of the input instead of matching
	  // getUnsignedInt.
	  return data & 0x0FFFFFFFF;  
  }  
}
