/*
 * Result of converting a current-queue XML string: the inherited Name holds the list name, and
 * tracksList holds one AlbumInfo per accepted track, in document order.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.current;

import com.bravevan.library.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * CURRENT当前列表源的
 * 
 */
public class SourceCurrentQueueItem extends SourceItemBase {
	public List<AlbumInfo> tracksList; // 一首歌曲=一个<ListRoot></ListRoot>,添加了进来

	public SourceCurrentQueueItem() {
		tracksList = new ArrayList<AlbumInfo>();
	}
}
