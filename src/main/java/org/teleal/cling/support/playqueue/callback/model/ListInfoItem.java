/*
 * A mutable record for one play queue list: its name, source, search URL, counters, paging and the
 * name of a queue to delete. XmlCurrentQueue creates it when a ListName element closes and fills
 * the remaining fields from the elements that follow.
 */
package org.teleal.cling.support.playqueue.callback.model;

public class ListInfoItem {
	public String Name = "";
	public String Source = "";
	public String SearchUrl = "";
	public int Quality = 0;
	public long UpdateTime = 0;
	/**
	 * Starts at 1, but the XML parser sets it to 0 when the LastPlayIndex text is not an integer.
	 */
	public int LastPlayIndex =1;
	public int TrackNumber = 0;
	public String GroupName="";
	private String strDelQueueName = "";
	public int currPage = 0;
    public int totalPage = 0;	
	
	public ListInfoItem() {}
	public ListInfoItem(String name, String source) {
		this.Name = name;
		this.Source = source;
	}
	public ListInfoItem(String name, String source,	String qSearchUrl) {
		this.Name = name;
		this.Source = source;
		this.SearchUrl = qSearchUrl;
	}
	@Override
	public String toString() {
		// Leaves out currPage, totalPage and the delete-queue name.
		return "ListInfoItem [Name=" + Name + ", Source=" + Source + ", SearchUrl=" + SearchUrl + ", Quality=" + Quality + ", UpdateTime="
				+ UpdateTime + ", LastPlayIndex=" + LastPlayIndex + ", TrackNumber=" + TrackNumber + ", GroupName=" + GroupName + "]";
	}	
	
	public void setPages(int currPage, int totalPage) {
		this.currPage = currPage;
		this.totalPage = totalPage;
	}
	
	public void setDelQueueName(String queueName) {
		strDelQueueName = queueName;
	}
	
	public String getDelQueueName() {
		return strDelQueueName;
	}
}
