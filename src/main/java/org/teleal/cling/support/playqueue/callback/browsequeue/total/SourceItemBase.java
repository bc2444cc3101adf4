/*
 * Public fields shared by each source entry that TotalQueueController collects and that
 * TotalQueueItem searches by Source and Name. The strings start empty; isRadio starts false and is
 * left out of toString.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 *结构-收藏电台
 */
public class SourceItemBase {
	public String Name = "";
	public String Source = "";
	public String SearchUrl = "";
	public String PicUrl = "";
	public String Quality = "";
	public String UpdateTime = "";
	public String LastPlayIndex = "";
	public String TrackNumber = "";
	public boolean isRadio = false;//是否属于电台
	
	@Override
	public String toString() {
		return "SourceItemBase [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", PicUrl=" + PicUrl
				+ ", Quality=" + Quality + ", UpdateTime=" + UpdateTime
				+ ", LastPlayIndex=" + LastPlayIndex + ", TrackNumber="
				+ TrackNumber + "]";
	}	
}
