/*
 * Declares the calls on the speaker's PlayQueue: creating, replacing, appending to, backing up,
 * browsing and deleting named queues, and playing a queue from an index. It also covers the loop
 * mode, key mappings, online queue search and fetch, queue and song records, user registration,
 * presets and user info. All are void and may throw, and the outcomes arrive through
 * IWiimuActionCallback.
 */
package com.bravevan.library.upnp;

import com.bravevan.library.model.WiimuQueueLoopMode;

import org.teleal.cling.model.meta.Device;

/**
 * Actions of the speaker's PlayQueue service.
 */
public interface IWiimuPlayQueue {

	void browseQueue(String queueName, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void createQueue(String queueContext, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void deleteQueue(String queueName, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void playQueueWithIndex(String queueName, int index, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void replaceQueue(String queueContext, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * The mode travels as its declaration position in WiimuQueueLoopMode, 0 to 4, so reordering
	 * that enum changes what the speaker receives.
	 */
	void setQueueLoopMode(WiimuQueueLoopMode loopMode, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getQueueLoopMode(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void appendTracksInQueue(String queueContext, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * Overload of the method above that adds an int direction beside the queue context.
	 */
	void appendTracksInQueue(String queueContext, int direction, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	/**
	 * rangeStart and rangeEnd bound the tracks removed from the named queue.
	 */
	void removeTracksInQueue(String queueName, int rangeStart, int rangeEnd, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void backupQueue(String queueContext, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getKeyMapping(Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setKeyMapping(String queueContext, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setQueuePolicy(String queueName, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void searchQueueOnline(String queueName, String searchKey, int queueLimit, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setQueueRecord(String queueName, String queueID, String action, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setSongsRecord(String queueName, String songID, String action, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void userRegister(String queueName, String userName, String password, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void setSpotifyPreset(int keyIndex, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getQueueOnline(String queueName, String queueID, String queueType, int queueLimit, String queueAutoInsert, Device mediaRender, IWiimuActionCallback callback) throws Exception;

	void getUserInfo(String source, Device mediaRender, IWiimuActionCallback callback) throws Exception;
}
