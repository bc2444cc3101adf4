/*
 * Declares the sound controls of a speaker: volume, mute, equalizer and output channel, each read
 * and set. It also covers presets, the multi-play slave mask, control-device info and alarm
 * queues. Each call is void, may throw, and reports through IWiimuActionCallback.
 */
package com.bravevan.library.upnp;

import com.bravevan.library.model.WiimuBoxChannel;

import org.teleal.cling.model.meta.Device;

/**
 * RenderingControl actions of a speaker, with the vendor's channel, device-info and alarm actions.
 */
public interface IWiimuRenderingControl {

	void setEqualizer(String desiredEqualizer, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getChannel(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getControlDeviceInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getEqualizer(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getMute(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getVolume(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void listPresets(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void multiPlaySlaveMask(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void selectPreset(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * The channel is sent as its WiimuBoxChannel position: STEREO 0, LEFT 1, RIGHT 2.
	 */
	void setChannel(WiimuBoxChannel channel, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setMute(boolean desiredMute, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setVolume(int volume, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * Alarm queues are written as a whole context string but read and deleted by alarm name.
	 */
	void setAlarmQueue(String alarmContext, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void deleteAlarmQueue(String alarmName, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getAlarmQueue(String alarmName, Device mediaRender, IWiimuActionCallback callback) throws Exception;
}
