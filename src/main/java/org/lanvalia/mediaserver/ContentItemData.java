/*
 * Keeps one shared set of search results: AlbumInfo entries keyed by id, cover URLs keyed by id,
 * and a count that callers set themselves. The stored URLs hold the marker "##", which
 * getItemsWithIP and queryImgUrlByIP swap for a given ip in fresh copies, leaving the stored
 * values unchanged. Methods that touch searchAudios lock mutex, so adding, clearing and reading
 * can run on different threads. getSpecialList and getSingerList work only on the list they are
 * given and touch no shared state.
 */
package org.lanvalia.mediaserver;

import android.util.Log;

import com.bravevan.library.model.AlbumInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

public class ContentItemData {

    /**
     * The single instance is built when the class loads, and callers reach it through me().
     */
    private static ContentItemData me = new ContentItemData();
	  private List<AlbumInfo> searchResults = new ArrayList<AlbumInfo>();
	  /**
	   * Guards searchAudios (and searchResults) across threads; each use is a lock followed by a
	   * finally unlock.
	   */
	  ReentrantLock mutex = new ReentrantLock();
	  public Map<String,String> searchCovers=new HashMap<String,String>();
	  public Map<String,AlbumInfo> searchAudios=new HashMap<String,AlbumInfo>();
	  private int audioSize=0;
    private ContentItemData(){}

    public static ContentItemData me(){
        return me;
    }
    
    public void setAudioSize(int audioSize){
    	this.audioSize=audioSize;
    }
    
    /**
     * Returns the number last given to setAudioSize, not the size of searchAudios; it is 0 until
     * setAudioSize is called.
     */
    public int getCount(){
      return audioSize;
    }

    /**
     * Empties only searchAudios; searchCovers and audioSize keep their values.
     */
    public void clear(){
    	mutex.lock();
    	try{
    		searchAudios.clear();
    	}finally{
    		mutex.unlock();
    	}
    }
    
    @Deprecated
    private void addItems(List<AlbumInfo> contentItems){
    	mutex.lock();
    	try{
    		searchResults = contentItems;
        }finally{
            mutex.unlock();
        }
    }
    
    public void addItem(String id,AlbumInfo result){
    	mutex.lock();
    	
    	try{
    		// A second put with the same id replaces the earlier entry.
    		searchAudios.put(id, result);
    	}finally{
            mutex.unlock();
        }
    }
    
    public List<AlbumInfo> getItems(){
    	mutex.lock();
    	try{
    		// Returns a new list so callers can walk it after the lock is released; the order
    		// follows the HashMap and is not the order of insertion.
    		List<AlbumInfo> results=new ArrayList<AlbumInfo>();
    		results.addAll(searchAudios.values());
    		return results;
    	}finally{
            mutex.unlock();
        }
    }
    
    /**
     * Keeps the first entry for each distinct album, in input order. Albums X, Y, X give [X, Y],
     * using quadratic pairwise comparison.
     */
    public List<AlbumInfo> getSpecialList(List<AlbumInfo> audioInfos){
    	List<AlbumInfo> mSpecialList=new ArrayList<AlbumInfo>();
    	for(int i=0;i<audioInfos.size();i++)
    	{
    		int j;
    		for(j=0;j<mSpecialList.size();j++)
        	{
    			if(mSpecialList.get(j).album.equals(audioInfos.get(i).album))
    			{
    				break;
    			}
        	}
    		if(j>=mSpecialList.size()){
    			mSpecialList.add(audioInfos.get(i));
    		}
    	}
    	return mSpecialList;
    }
    /**
     * Keeps the first entry per artist and adds one to that entry's songCount for every song by
     * the artist, so the objects passed in are changed. With counts starting at 0, artists A, B, A
     * give [A with 2, B with 1].
     */
    public List<AlbumInfo> getSingerList(List<AlbumInfo> audioInfos){
    	List<AlbumInfo> mSingerList=new ArrayList<AlbumInfo>();
    	for(int i=0;i<audioInfos.size();i++)
    	{
    		int j;
    		for(j=0;j<mSingerList.size();j++)
        	{
    			if(mSingerList.get(j).artist.equals(audioInfos.get(i).artist))
    			{
    				mSingerList.get(j).songCount++;
    				break;
    			}
        	}
    		if(j>=mSingerList.size()){
    			mSingerList.add(audioInfos.get(i));
    			// j equals the old size here, so it indexes the entry just appended.
    			mSingerList.get(j).songCount++;
    		}
    	}
    	return mSingerList;
    }

    public List<AlbumInfo> getItemsWithIP(String ip){
    	mutex.lock();
    	try{
    		List<AlbumInfo> items=new ArrayList<AlbumInfo>();
    		items.addAll(searchAudios.values());
    		List<AlbumInfo> itemsResult=new ArrayList<AlbumInfo>();
    		for(AlbumInfo s:items){
    			// Each result is a new object, so the ip substitution never reaches the stored
    			// entries.
    			AlbumInfo resultInfo=new AlbumInfo();
    			resultInfo.album = s.album;
    			resultInfo.albumArtURI = s.albumArtURI;
    			resultInfo.artist = s.artist;
    			resultInfo.creator = s.creator;
    			resultInfo.title = s.title;
    			resultInfo.playUri = s.playUri;
    			resultInfo.playUri=resultInfo.playUri.replace("##",ip);  
    			resultInfo.sourceType = IPlayQueueType.ExtLocalQueue;
    			itemsResult.add(resultInfo);
    			Log.i("mediaserver","PLAYURL:"+resultInfo.playUri);
    		}
    		return itemsResult;
    	}finally{
            mutex.unlock();
        }
    }
    
    /**
     * Reads searchCovers without taking mutex. The keys are copied to an array first, and each
     * cover URL has "##" replaced by ip in the returned map.
     */
    public Map<String,String> queryImgUrlByIP(String ip){
    	Map<String,String> covers=new HashMap<String,String>();
    	Set<String> idSet=searchCovers.keySet();
    	 for(String id:idSet.toArray(new String[0])){
    			covers.put(id, searchCovers.get(id).replace("##",ip));
    		}
    		return covers;
    }

}
