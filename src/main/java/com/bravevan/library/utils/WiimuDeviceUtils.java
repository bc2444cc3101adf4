/*
 * Small static checks on cling Device objects: reading a device's IP through DeviceItem, and
 * classifying a device by its UPnP type name.
 */
package com.bravevan.library.utils;

import com.bravevan.library.model.DeviceItem;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.types.DeviceType;

/**
 * @file WiimuDeviceUtils
 * @brief help utils class for device
 */
public class WiimuDeviceUtils {
	
	public static String getDeviceIP(Device mediaRender) {
		
		DeviceItem deviceItem = DeviceItem.convert2DeviceItem(mediaRender);
		// convert2DeviceItem can yield null, and then null is returned instead of an IP.
		if (deviceItem == null) {
			
			return null;
		}
		
		return deviceItem.getIP();
	}
	
	
	public static boolean isMediaRenderDevice(Device device) {
		
		boolean isMediaRender = false;
		
		try {
			
			if (device != null) {
				DeviceType type = device.getType();
				// Both sides are upper-cased, so the match ignores case: "mediarenderer" and
				// "MEDIARENDERER" both give true.
				if (type.getType().toUpperCase().equals("MediaRenderer".toUpperCase())) {
					isMediaRender = true;
				} else {
					isMediaRender = false;
				}
			}
			
		} catch (Exception e) {
			// Any exception while reading the type is treated as not a renderer, and a null device
			// also yields false.
			isMediaRender = false;
		}
		
		return isMediaRender;
	}
	
	public static boolean isMediaServerDevice(Device device) {
		
		boolean isMediaServer = false;
		
		try {
			
			if (device != null) {
				DeviceType type = device.getType();
				if (type.getType().toUpperCase().equals("MediaServer".toUpperCase())) {
					isMediaServer = true;
				} else {
					isMediaServer = false;
				}
			}
			
		} catch (Exception e) {
			isMediaServer = false;
		}
		
		return isMediaServer;
	}

}
