/*
 * Routes every play-queue operation through one process-wide caller that holds a replaceable
 * IWiimuPlayQueue helper. Each interface method passes its arguments unchanged to whichever helper
 * is current at call time. Results therefore reach the user through the supplied
 * IWiimuActionCallback, and any exception the helper throws propagates out of the forwarding
 * method. The helper starts as a WiimuPlayQueueImpl and can be swapped with setPlayQueueHelper,
 * which affects all later calls from every user of the singleton.
 */
package com.bravevan.library.upnp.impl;

import com.bravevan.library.model.WiimuQueueLoopMode;
import com.bravevan.library.upnp.IWiimuActionCallback;
import com.bravevan.library.upnp.IWiimuPlayQueue;

import org.teleal.cling.model.meta.Device;

public class WiimuUpnpPlayQueueActionCaller implements IWiimuPlayQueue {
	
	/**
	 * The delegate is read fresh on every call. If null is passed to setPlayQueueHelper, each
	 * forwarding method throws NullPointerException from then on.
	 */
	private IWiimuPlayQueue queueHelper = new WiimuPlayQueueImpl();

	/**
	 * Returns the one shared caller, so a helper set on it is seen by every later call.
	 */
	public static WiimuUpnpPlayQueueActionCaller getInstance() {
		
		return InstanceBinder.getCaller();
	} 
	
	/**
	 * This holder class is initialized by the JVM only on the first getInstance call, which is
	 * when INSTANCE gets created. Class initialization runs once under the JVM's lock, so threads
	 * racing on that first call still share a single instance without explicit synchronization.
	 */
	private static class InstanceBinder {
		private static final WiimuUpnpPlayQueueActionCaller INSTANCE = new WiimuUpnpPlayQueueActionCaller();

		public static WiimuUpnpPlayQueueActionCaller getCaller() {
			return INSTANCE;
		}
	}
	
	/**
	 * Private, so getInstance is the only way to obtain a caller.
	 */
	private WiimuUpnpPlayQueueActionCaller () {
		
	}
	
	/**
	 * Returns the same helper object the forwarding methods use, so changes made through it affect
	 * this caller.
	 */
	public IWiimuPlayQueue getPlayQueueHelper() {
		return queueHelper;
	}

	/**
	 * Replaces the delegate for all later calls; a call already running inside the old helper
	 * completes on it.
	 */
	public void setPlayQueueHelper(IWiimuPlayQueue queueHelper) {
		this.queueHelper = queueHelper;
	}

	@Override
	public void browseQueue(String queueName, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		// Arguments, including null ones, are passed through untouched, and any checking is left
		// to the helper.
		this.queueHelper.browseQueue(queueName, mediaRender, callback);
		
	}

	@Override
	public void createQueue(String queueContext, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.createQueue(queueContext, mediaRender, callback);
		
	}

	@Override
	public void deleteQueue(String queueName, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.deleteQueue(queueName, mediaRender, callback);
		
	}

	@Override
	public void playQueueWithIndex(String queueName, int index,
			Device mediaRender, IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.playQueueWithIndex(queueName, index, mediaRender, callback);
		
	}

	@Override
	public void replaceQueue(String queueContext, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.replaceQueue(queueContext, mediaRender, callback);
		
	}

	@Override
	public void setQueueLoopMode(WiimuQueueLoopMode loopMode,
			Device mediaRender, IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.setQueueLoopMode(loopMode, mediaRender, callback);
		
	}

	@Override
	public void getQueueLoopMode(Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.getQueueLoopMode(mediaRender, callback);
		
	}

	@Override
	public void appendTracksInQueue(String queueContext, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.appendTracksInQueue(queueContext, mediaRender, callback);
		
	}

	@Override
	public void removeTracksInQueue(String queueName, int rangeStart,
			int rangeEnd, Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		// rangeStart and rangeEnd are forwarded as given; no ordering or bounds check happens
		// here.
		this.queueHelper.removeTracksInQueue(queueName, rangeStart, rangeEnd, mediaRender, callback);
		
	}

	/**
	 * This overload reaches the helper's matching appendTracksInQueue overload that takes the int
	 * direction, not the overload above without it.
	 */
	@Override
	public void appendTracksInQueue(String queueContext, int direction,
			Device mediaRender, IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.appendTracksInQueue(queueContext, direction, mediaRender, callback);
		
	}

	@Override
	public void backupQueue(String queueContext, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.backupQueue(queueContext, mediaRender, callback);
		
	}

	@Override
	public void getKeyMapping(Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.queueHelper.getKeyMapping(mediaRender, callback);
		
	}

	@Override
	public void setKeyMapping(String queueContext, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.setKeyMapping(queueContext, mediaRender, callback);
		
	}

	@Override
	public void setQueuePolicy(String queueName, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.setQueuePolicy(queueName, mediaRender, callback);
		
	}

	@Override
	public void searchQueueOnline(String queueName, String searchKey,
			int queueLimit, Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.queueHelper.searchQueueOnline(queueName, searchKey, queueLimit, mediaRender, callback);
		
	}

	@Override
	public void setQueueRecord(String queueName, String queueID, String action,
			Device mediaRender, IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.setQueueRecord(queueName, queueID, action, mediaRender, callback);
		
	}

	@Override
	public void setSongsRecord(String queueName, String songID,
			String action, Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		this.queueHelper.setSongsRecord(queueName, songID, action, mediaRender, callback);
		
	}

	@Override
	public void userRegister(String queueName, String userName,
			String password, Device mediaRender, IWiimuActionCallback callback)
			throws Exception {
		
		// userName and password are passed through as plain String values; this class stores
		// neither.
		this.queueHelper.userRegister(queueName, userName, password, mediaRender, callback);
		
	}

	@Override
	public void setSpotifyPreset(int keyIndex, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.setSpotifyPreset(keyIndex, mediaRender, callback);
		
	}

	@Override
	public void getQueueOnline(String queueName, String queueID,
			String queueType, int queueLimit, String queueAutoInsert,
			Device mediaRender, IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.getQueueOnline(queueName, queueID, queueType, queueLimit, queueAutoInsert, mediaRender, callback);
		
	}

	@Override
	public void getUserInfo(String source, Device mediaRender,
			IWiimuActionCallback callback) throws Exception {
		
		this.queueHelper.getUserInfo(source,mediaRender, callback);
		
	}

}
