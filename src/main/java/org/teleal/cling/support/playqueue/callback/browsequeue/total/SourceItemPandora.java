/*
 * Pandora source entry filled by PandoraHandler. It adds a proxy, login, station id and a
 * MarkSearch login code to the inherited fields, and mirrors SourceItemDouban's login check and
 * status enum.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 *结构-收藏电台
 */
public class SourceItemPandora extends SourceItemBase{
	public String Http_proxy = "";		
	public String Login_username = "";
	public String Login_password = "";
	public String StationID = "0";
	public String MarkSearch = "0";

	@Override
	public String toString() {
		return "SourceItemPandora [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl
				+ ", Quality=" + Quality + ", UpdateTime=" + UpdateTime
				+ ", LastPlayIndex=" + LastPlayIndex + ", TrackNumber="
				+ TrackNumber + ", Http_proxy="
				+ Http_proxy + ", Login_username=" + Login_username
				+ ", Login_password=" + Login_password + ", StationID="
				+ StationID + ", MarkSearch=" + MarkSearch
				+ "]";
	}
	
	
	/**
	 * Logged in only when MarkSearch, trimmed, equals "1"; the default "0" and null both give
	 * false.
	 */
	public boolean isLoginOK()
	{
		boolean isLoginOK = false;
		if(this.MarkSearch != null && this.MarkSearch.trim().equals("1"))
		{
			isLoginOK = true;
		}
		return isLoginOK;
	}
	
		/**
		 * Same six status texts as the Douban enum except for the country message; nothing shown
		 * reads status.
		 */
		public enum EnumMarkSearch {
			ONE("1  成功"),
			TWO("2 失败"),
			Three("3 Wrong email address or password "),
			Four("4 Internal error"),
			Five("5  Pandora is not available in your country.Set up a control proxy (see manpage)"),
			Six(" 6  Invalid partner login.");
			
			// 成员变量
			private String status;
			
			// 构造方法
			private EnumMarkSearch(String status) {
				this.status = status;
			}
		}
}
