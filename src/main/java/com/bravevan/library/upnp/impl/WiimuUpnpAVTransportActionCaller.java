/*
 * Gives the program one shared AVTransport entry point whose behaviour can be swapped at runtime.
 * The single instance is built lazily through a holder class, and WiimuUpnpActionCaller exposes it
 * and its helper setter statically. Each call reads the helper field at the moment it runs, so a
 * replacement made with setAVTransportHelper applies from the next call on.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.upnp.IWiimuAVTransport;
import com.bravevan.library.upnp.IWiimuActionCallback;

import org.teleal.cling.model.meta.Device;

/**
 * Forwards every AVTransport action to a replaceable {@link IWiimuAVTransport} helper.
 */
public class WiimuUpnpAVTransportActionCaller implements IWiimuAVTransport {

	/**
	 * Defaults to WiimuAVTransportImpl, so actions work without any setup; only
	 * setAVTransportHelper replaces it.
	 */
	private IWiimuAVTransport avtransportHelper = new WiimuAVTransportImpl();

	/**
	 * Holder idiom: the JVM initializes INSTANCE only when getInstance first touches this class,
	 * and class initialization runs once, so exactly one caller is created.
	 */
	private static class InstanceBinder {
		private static final WiimuUpnpAVTransportActionCaller INSTANCE = new WiimuUpnpAVTransportActionCaller();

		public static WiimuUpnpAVTransportActionCaller getCaller() {
			return INSTANCE;
		}
	}

	/**
	 * Private, so getInstance is the only way to obtain the caller.
	 */
	private WiimuUpnpAVTransportActionCaller() {
	}

	public static WiimuUpnpAVTransportActionCaller getInstance() {
		return InstanceBinder.getCaller();
	}

	public IWiimuAVTransport getAVTransportHelper() {
		return avtransportHelper;
	}

	/**
	 * Accepts null without a check; every action method called afterwards would then throw
	 * NullPointerException.
	 */
	public void setAVTransportHelper(IWiimuAVTransport avtransportHelper) {
		this.avtransportHelper = avtransportHelper;
	}

	@Override
	public void getCurrentTranportActions(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getCurrentTranportActions(mediaRender, callback);
	}

	@Override
	public void getDeviceCapabilities(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getDeviceCapabilities(mediaRender, callback);
	}

	@Override  
	public void getInfoEx(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getInfoEx(mediaRender, callback);
	}

	@Override
	public void getMediaInfo(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getMediaInfo(mediaRender, callback);
	}

	@Override
	public void getPlayType(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getPlayType(mediaRender, callback);
	}

	@Override
	public void getPositionInfo(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getPositionInfo(mediaRender, callback);
	}

	@Override  
	public void getTransportInfo(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getTransportInfo(mediaRender, callback);
	}

	@Override
	public void getTransportSettings(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.getTransportSettings(mediaRender, callback);
	}

	@Override
	public void next(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.next(mediaRender, callback);
	}

	@Override
	public void pause(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.pause(mediaRender, callback);
	}

	@Override
	public void play(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.play(mediaRender, callback);
	}

	@Override
	public void previous(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.previous(mediaRender, callback);
	}

	/**
	 * newpos is forwarded unchanged; its unit and range are decided by the helper.
	 */
	@Override
	public void seek(int newpos, Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.seek(newpos, mediaRender, callback);
	}

	@Override
	public void setAVTransportURI(String playUri, String xml, Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.setAVTransportURI(playUri, xml, mediaRender, callback);
	}

	@Override
	public void stop(Device mediaRender,IWiimuActionCallback callback) throws Exception {
		avtransportHelper.stop(mediaRender, callback);
	}

}
