/*
 * Declares a speaker's transport queries (media, position, transport info and settings,
 * capabilities, play type) and commands (play, pause, stop, next, previous, seek, set URI). Every
 * method returns void and may throw. Output maps and failures arrive through IWiimuActionCallback.
 */
package com.bravevan.library.upnp;

import org.teleal.cling.model.meta.Device;

/**
 * AVTransport actions of a speaker; results reach the callback.
 */
public interface IWiimuAVTransport {

	void getCurrentTranportActions(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getDeviceCapabilities(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getInfoEx(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getMediaInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getPlayType(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getPositionInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getTransportInfo(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getTransportSettings(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void next(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void pause(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void play(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void previous(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * @param newpos the position to seek to, in seconds
	 */
	void seek(int newpos, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * playUri is the track to load and xml is its metadata; WiimuAVTransportImpl sends a null xml
	 * as the empty string.
	 */
	void setAVTransportURI(String playUri, String xml, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void stop(Device mediaRender, IWiimuActionCallback callback) throws Exception;
}
