/*
 * Pairs one queue's list header with its ordered tracks; XmlCurrentQueue's parser fills both,
 * otherwise they stay null.
 */
package org.teleal.cling.support.playqueue.callback.model;

import com.bravevan.library.model.AlbumInfo;

import java.util.ArrayList;

public class CurrentQueueItem {
	public ListInfoItem listInfoItem = null;
	public ArrayList<AlbumInfo> albumInfoList = null;
}
