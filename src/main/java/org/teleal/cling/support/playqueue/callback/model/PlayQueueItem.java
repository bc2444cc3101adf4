/*
 * Summarises every queue on a device: the total count, the name of the queue now playing, and a
 * map from list name to its header. The map keeps its keys in insertion order.
 */
package org.teleal.cling.support.playqueue.callback.model;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Set;

public class PlayQueueItem {
	/**
	 * 总条目数
	 */
	public int TotalQueue = 0;
	/**
	 * 当前正在播放的队列名
	 */
	public String CurrentPlayListName;
	/**
	 * 信息队列
	 */
	public LinkedHashMap<String,ListInfoItem> infoMap = new LinkedHashMap<String, ListInfoItem>();
	
	public String getCurrentPlayList() {
		return this.CurrentPlayListName;
	}
	
	public ListInfoItem getListInfoItemByType(String key) {
		// Returns null when no queue is stored under key.
		return this.infoMap.get(key);				
	};
	
	
	public void showInfoMap()
	{
		Set<String> keyset = this.infoMap.keySet();
		// Logs the entries in the order their keys were first inserted.
		for(String key:keyset)
		{
			Log.v("InfoMap", infoMap.get(key).toString());
		}
		return;
	}
	
	
	
}
