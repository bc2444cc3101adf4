/*
 * Holds the parsed play-list state; both lookups scan QueueList in insertion order.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.ArrayList;
import java.util.List;

public class TotalQueueItem {
	public String TotalQueue = "";//TotalQueue	PlayList01|Normal|Off
	public String CurrentName = "";//CurrentPlayList	PlayList3
	public List<SourceItemBase> QueueList = new ArrayList<SourceItemBase>();
	
	/**
	 * Matches the Source field exactly and returns a new list, which is empty when nothing
	 * matches.
	 */
	public List<SourceItemBase> findSourceItemsByName(String name)
	{
		List<SourceItemBase> sourceitems = new ArrayList<SourceItemBase>();
		for(SourceItemBase si : QueueList)
		{
			if(si.Source != null && si.Source.equals(name))
			{
				sourceitems.add(si);
			}
		}
		return sourceitems;
	}
	
	/**
	 * Matches Name, not Source, against "Pandora" and returns the first hit, or null if there is
	 * none.
	 */
	public SourceItemBase findPandora()
	{
		SourceItemBase xsibase = null;
		for(SourceItemBase si : QueueList)
		{
			if(si.Name != null && si.Name.equals("Pandora"))
			{
				xsibase = si;
				break;
			}
		}
		return xsibase;
	}
	
}
