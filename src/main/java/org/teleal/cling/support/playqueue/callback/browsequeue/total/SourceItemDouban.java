/*
 * Douban source entry filled by DoubanHandler. It adds login, station, paging and account counters
 * to the inherited fields, all kept as strings with "0" or empty defaults; isLoginOK reads the
 * MarkSearch code, and static getters return the fixed collect-state and collect-action words.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/**
 *结构-收藏电台
 */
public class SourceItemDouban extends SourceItemBase{
	public String Login_username = "";
	public String Login_password = "";
	public String AutoGenerate = "0";
	public String StationLimit = "0";
	public String MarkSearch = "0";   //1为登录成功
	public String StationID = "0";    //当前收藏的ID
	public String Description = "";   //宣传标签宣传或描述
	public String Group_name = "";    //收藏分组名
	public String Collected = "";     //是否收藏
	public String MaxTrackNumber = "";     //最大的TrackNumber
	public String CurrentPage = "0";
	public String TotalPages = "0";
	public String Tracks = "0";
	public String Icon = "";
	public String UserID = "0";
	public String LikeNum = "0";
	public String BannedNum = "0";
	public String PlayedNum = "0";
	public String ProStatus = "";
	public String ProExprieDate = "";   
	
	private static String DoubanCollectTypeTrue = "true";
	private static String DoubanCollectTypeFalse = "false";
	private static String DoubanCollectTypeDisabled = "disabled";
	private static String DoubanCollectActionTrue = "collect";
	private static String DoubanCollectActionFalse = "uncollect";

	@Override
	public String toString() {
		return "SourceItemDouban [Name=" + Name + ", Source=" + Source
				+ ", SearchUrl=" + SearchUrl
				+ ", Quality=" + Quality + ", UpdateTime=" + UpdateTime
				+ ", LastPlayIndex=" + LastPlayIndex + ", TrackNumber="
				+ TrackNumber + ", Login_username=" + Login_username
				+ ", Login_password=" + Login_password + ", StationID="
				+ StationID + ", StationLimit=" + StationLimit
				+ ", AutoGenerate=" + AutoGenerate + ", MarkSearch="
				+ MarkSearch + ", icon=" + Icon + ", userID=" + UserID
				+ ", likeNum=" + LikeNum + ", bannedNum=" + BannedNum
				+ ", playedNum=" + PlayedNum + ", proStatus=" + ProStatus
				+ ", proExprieDate=" + ProExprieDate + ", tracks=" + Tracks
				+ ", Description=" + Description + ", Group_name=" + Group_name
				+ ", Collected=" + Collected + ", TotalPages=" + TotalPages + ", CurrentPage=" 
				+ CurrentPage + ", MaxTrackNumber=" + MaxTrackNumber + "]";
	}
	
	
	/**
	 * Trims MarkSearch and compares it with "1", so " 1" counts as logged in, while null, the
	 * default "0" or "2" do not.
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
			 * Maps the MarkSearch codes 1 to 6 to readable status texts; the texts are held only
			 * in status, and isLoginOK checks the raw string instead.
			 */
			public enum EnumMarkSearch {
				ONE("1  成功"),
				TWO("2 失败"),
				Three("3 Wrong email address or password "),
				Four("4 Internal error"),
				Five("5  Douban is not available in your country.Set up a control proxy (see manpage)"),
				Six(" 6  Invalid partner login.");
				
				// 成员变量
				private String status;
				
				// 构造方法
				private EnumMarkSearch(String status) {
					this.status = status;
				}
				
				
			}


			/**
			 * The collect-state words are "true", "false" and "disabled". They live in private
			 * static fields that only these getters read, so callers get fixed strings.
			 */
			public static String getCollectTypeTrue() {
				return DoubanCollectTypeTrue;
			}


			public static String getCollectTypeFalse() {
				return DoubanCollectTypeFalse;
			}


			public static String getCollectTypeDisabled() {
				return DoubanCollectTypeDisabled;
			}


			/**
			 * Action words for changing collection: "collect" here, and "uncollect" from
			 * getCollectActionFalse.
			 */
			public static String getCollectActionTrue() {
				return DoubanCollectActionTrue;
			}


			public static String getCollectActionFalse() {
				return DoubanCollectActionFalse;
			}		
}
