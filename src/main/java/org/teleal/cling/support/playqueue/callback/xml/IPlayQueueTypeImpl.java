/*
 * Static predicates that classify a queue's ListName by comparing it with the IPlayQueueType
 * constants. Each returns false for a null name. Most use a case-sensitive endsWith, so a name
 * with any prefix, such as the device prefix, still matches. isExtLocalQueue and isExtUSBDiskQueue
 * need the exact string, isExtPandoraRadio ignores case, and isExtQPlay searches anywhere in the
 * upper-cased name.
 */
package org.teleal.cling.support.playqueue.callback.xml;

public class IPlayQueueTypeImpl implements IPlayQueueType{

	public static boolean isExtRemoteLocalQueue(String ListName) {
		// Example: "Android_abc_RemoteLocal" passes here whether or not "Android_abc" is this
		// device's prefix.
		return (ListName!=null)?ListName.endsWith(ExtRemoteLocalSuffix):false;
	}
	//本地点播列表的ListName="Android_设备标识_RemoteLocal"
	public static boolean isExtLocalQueue(String ListName) {
		return (ListName!=null)?ListName.equals(ExtLocalQueue):false;
	}

	//TuneIn 队列ListName="TuneIn"
	public static boolean isExtTuneRadio(String ListName){
		return (ListName!=null)?ListName.endsWith(ExtTuneRadio):false;
	}
	//潘多拉队列ListName="Pandora"
	public static boolean isExtPandoraRadio(String ListName){
		// Both sides are upper-cased, so "mypandora" matches as well as "Pandora".
		return (ListName!=null)?ListName.toUpperCase().endsWith(ExtPandoraRadio.toUpperCase()):false;
	}	
	//天天动听队列的ListName以"天天动听"或"ttpod_search"结尾
	public static boolean isExtTianTianMusic(String ListName) {
		// True either for a name ending in ExtTianTianMusicSuffix or for one ending in
		// ExtTTPodSearchSuffix, such as ExtTTPodSearch.
		return (ListName!=null)?(ListName.endsWith(ExtTianTianMusicSuffix) || isExtTTPODSearch(ListName)):false;
	}

	
	public static boolean isExtSpotify(String ListName) {
		// Case-sensitive: a name ending in "spotify" in lower case does not match "SPOTIFY".
		return (ListName!=null)?(ListName.endsWith(ExtSpotify)):false;
	}
	
	//喜马拉雅列表的ListName="Ximalaya"
	public static boolean isExtXimalayaMusic(String ListName){
		return (ListName!=null)?ListName.endsWith(ExtXimalaya):false;
	}
	
	private static boolean isExtTTPODSearch(String ListName) {
		return (ListName!=null)?(ListName.endsWith(ExtTTPodSearchSuffix) ):false;
	}   
	
	/**
	 * <NetSourceName>AndroidFFFFFFFF天天动听搜索</NetSourceName>
	 * 区分是本地点播还是天天动听搜索的地方.  <SongName>播放歌曲名_#~ttpodsearch</SongName>
	 */
	public static boolean isExtTTPODSearchSource(String ListName) {
		// Tests the network source name against ExtTianTianMusicSearchSuffix, while
		// isExtTTPODSearchName tests a song name against ExtTianTianMusicSuffixSearch.
		return (ListName!=null)?(ListName.endsWith(ExtTianTianMusicSearchSuffix) ):false;
	}  	
	
	/**
	 * 区分是本地点播还是天天动听搜索的地方.  <SongName>播放歌曲名_#~ttpodsearch</SongName>
	 */
	public static boolean isExtTTPODSearchName(String ListName) {
		return (ListName!=null)?(ListName.endsWith(ExtTianTianMusicSuffixSearch) ):false;
	}  		

	//USB队列的ListName="USBDiskQueue"
	public static boolean isExtUSBDiskQueue(String ListName) {
		// Exact comparison, so "xUSBDiskQueue" is rejected even though it ends with the constant.
		return (ListName!=null)?(ListName.equals(ExtUSBDiskQueue) ):false;
	}   
	
	//豆瓣队列ListName="Douban"
	public static boolean isExtDoubanRadio(String ListName){
		return (ListName!=null)?(ListName.endsWith(ExtDoubanRadio)):false;
	}	
	
	//自定义队列ListName="WiimuCustomList"
	public static boolean isExtCustomListQueue(String ListName){
		return (ListName!=null)?(ListName.endsWith(ExtCustomListQueue)):false;
	}	

	
	//最近播放
	public static boolean isExtRecentlyQueue(String ListName){
		return (ListName!=null)?(ListName.endsWith(ExtRecentlyQueue)):false;
	}	
	
	//我的收藏
	public static boolean isExtFavouriteQueue(String ListName){
		// Also true for names ending in ExtMyFavouriteQueue, which has the same value.
		return (ListName!=null)?(ListName.endsWith(ExtFavouriteQueue)):false;
	}	
	//ListName="iHeartRadio"
	public static boolean isExtIHeartRadio(String ListName){
		return (ListName!=null)?(ListName.endsWith(EXTIHeartRadio)):false;
	}
	
	public static boolean isExtQPlay(String ListName){
		// The name is upper-cased first, so "myqplaylist" matches because it contains "QPLAY"
		// after conversion.
		return (ListName!=null)?(ListName.toUpperCase().contains(EXTQPLAY)):false;
	}	
}
