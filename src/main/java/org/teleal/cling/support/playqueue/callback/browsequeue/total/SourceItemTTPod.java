/*
 * Item type for one source. It adds no fields and only overrides toString to list the fields
 * inherited from SourceItemBase.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 * 结构-天天动听播放源
 */
public class SourceItemTTPod extends SourceItemBase {

	@Override
	public String toString() {
		return "SourceItemTTPod [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl + ", Quality=" + Quality
				+ ", UpdateTime=" + UpdateTime + ", LastPlayIndex="
				+ LastPlayIndex + ", TrackNumber=" + TrackNumber + "]";
	}
}
