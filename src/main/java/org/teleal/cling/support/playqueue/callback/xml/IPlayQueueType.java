/*
 * Names the list-name strings and suffixes that tell play queues apart. IPlayQueueTypeImpl tests a
 * ListName against them, mostly by suffix. The device-specific constants are built once, when the
 * interface is initialised, by joining ExtLocalPreffix with a suffix, so they depend on the value
 * PhoneUUIDBuilder returns at that moment.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import org.lanvalia.mediaserver.PhoneUUIDBuilder;

public interface IPlayQueueType {
	/**
	 * 本地设备标识前缀，用作ExtLocalQueue、ExtTianTianMusic和ExtTTPodSearch
	 */
	public static final String ExtLocalPreffix = "Android_"+ PhoneUUIDBuilder.uuidBuild();	
	/**
	 * 本地队列的一律为XX_RemoteLocal类型
	 */
	final static public String ExtRemoteLocalSuffix = "_RemoteLocal";
	/**
	 * isExtLocalQueue needs this whole value exactly, while isExtRemoteLocalQueue checks only the
	 * trailing ExtRemoteLocalSuffix, so another device's local queue passes the second test but
	 * not the first.
	 */
	public static final String ExtLocalQueue = ExtLocalPreffix + ExtRemoteLocalSuffix;//local
	public static final String ExtTianTianMusicSearchSuffix = "天天动听搜索";
	public static final String ExtTTPodSearchSuffix = "ttpod_search"; 
	public static final String ExtTianTianMusicSuffix = "天天动听";//tt
	
	/**
	 * <NetSourceName>AndroidFFFFFFFF天天动听搜索</NetSourceName>
	 * 区分是本地点播还是天天动听搜索的地方.  <SongName>播放歌曲名_#~ttpodsearch</SongName>
	 */
	public static final String ExtTianTianMusicSuffixSearch = "_#~ttpodsearch"; 
	/**
	 * isExtQPlay looks for this text anywhere in the upper-cased name, not only at its end.
	 */
	public final static String EXTQPLAY = "QPLAY";   
	public static final String ExtTianTianDongTingSuffix = "_#~ttdt"; //- 天天动听推荐列表的在ListName后面加上_#"~"ttdt  即只加suffix
	public static final String EXTIHeartRadio = "iHeartRadio";
	/**
	 * Ends with ExtTTPodSearchSuffix, so isExtTianTianMusic accepts it through its search-suffix
	 * check.
	 */
	public static final String ExtTTPodSearch = ExtLocalPreffix + ExtTTPodSearchSuffix; 
	/**
	 * Ends with ExtTianTianMusicSuffix, which isExtTianTianMusic matches directly.
	 */
	public static final String ExtTianTianMusic = ExtLocalPreffix + ExtTianTianMusicSuffix;			
	public static final String ExtTuneRadio = "TuneIn"; //TuneIn 队列.
	public static final String ExtTotalQueue = "TotalQueue";
	public static final String ExtCurrentQueue = "CurrentQueue";
	public static final String ExtDoubanRadio = "Douban";  	//豆瓣ListName="Douban"
	public static final String ExtPandoraRadio = "Pandora";  //潘多拉ListName="Pandora"
	public static final String ExtHistoryQueue = "HistoryDiskQueue";
	/**
	 * ExtFavouriteQueue and ExtMyFavouriteQueue hold the same string, so either can be used to
	 * build or test a name.
	 */
	public static final String ExtFavouriteQueue = "MyFavouriteQueue";
	public static final String ExtMyFavouriteQueue = "MyFavouriteQueue";
	public static final String ExtUSBDiskQueue = "USBDiskQueue";//U盘队列是USBDiskQueue
	public static final String ExtXimalaya = "Ximalaya";  //喜马拉雅列表的ListName="Ximalaya"
	public static final String ExtXimalayaSuffix = "_#~xmly";  //喜马拉雅列表的在ListName后面加上_#"~"xmly  即只加suffix
	public final static String ExtSpotify = "SPOTIFY";	
	/**
	 * Ends in lower case, whereas ExtSpotify is upper case; isExtSpotify compares case-sensitively
	 * against ExtSpotify.
	 */
	public final static String ExtSpotifySuffix = "_#~spotify";	
	public static final String ExtDownloadSuffix = "_#~download"; //下载队列的ListName="aaa_#~download" 
	public static final String ExtTFCardSuffix = "_#~mytfcard";//TF卡队列.
	public static final String ExtCustomListQueue = "WiimuCustomList";			//自定义歌单
	public static final String ExtRecentlyQueue = "RecentlyQueue";//最近播放
}
