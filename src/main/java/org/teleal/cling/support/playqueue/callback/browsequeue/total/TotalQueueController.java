/*
 * Parses a whole play-list document. It first reads the TotalQueue and CurrentPlayList name, then
 * routes each List-numbered block inside PlayListInfo by its Source or Name tag to the TTPod,
 * Pandora or Douban handler. Parsed entries are appended to TotalQueueItem.QueueList in document
 * order.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.TTPodHandler;

/**
 * Parses the <PlayListInfo> XML into a TotalQueueItem with one source item per List entry.
 */
public class TotalQueueController {
	final static String ListRoot = "ListRoot";
	final static String ListRootStart = "<" + ListRoot + ">";
	final static String ListRootEnd = "</" + ListRoot + ">";
	public static TotalQueueItem convert2TotalQueueItem(String instr) {
		TotalQueueItem tqitem = new TotalQueueItem();
		//获取当前源
		String namepattern = "<TotalQueue>(.*)</TotalQueue>\r?\n?<CurrentPlayList>\r?\n?<Name>(.*)</Name>\r?\n?</CurrentPlayList>";
	     Pattern pn = Pattern.compile(namepattern,Pattern.DOTALL | Pattern.MULTILINE);
	     Matcher mn = pn.matcher(instr);
	     while(mn.find()){
	     tqitem.TotalQueue = mn.group(1);
	     tqitem.CurrentName = mn.group(2);}
		//把各个List元素统一替换成ListRoot
	     instr = instr.replaceAll("<List[0-9]+>", ListRootStart).replaceAll("</List[0-9]+>", ListRootEnd);
		 String itempattern = "^<PlayListInfo>(.*)</PlayListInfo>$";//结构不能乱
	     Pattern p = Pattern.compile(itempattern,Pattern.DOTALL | Pattern.MULTILINE);
	     Matcher m = p.matcher(instr);
	     while(m.find()){
		     String instr1 = m.group(1);
		     // Splitting on the end tag drops it, so it is appended again below; pieces that are
		     // only whitespace, such as the tail after the last block, are skipped.
		     String[] instrAS = instr1.split(ListRootEnd);
		     int len = instrAS.length;
		     for(int i = 0; i < len; i++)
		     {
		    	 String instrtmp =  instrAS[i];
		    	 if(instrtmp.trim().length()> 0)
		    	 {
		    		 instrtmp = instrAS[i] + ListRootEnd;
		    		 SourceItemBase sibase = null;
		    		 // The checks run in this order and the first hit wins; a block that matches
		    		 // none leaves sibase null and is dropped.
		    		 if(instrtmp.contains("<Source>天天动听</Source>"))
		    		 {
		    			 TTPodHandler ttposthandler = new TTPodHandler(instrtmp);
		    			 sibase = ttposthandler.parse();
		    		 }
		    		 else if(instrtmp.contains("<Name>Pandora</Name>"))
		    		 {
		    			 PandoraHandler tmphandler = new PandoraHandler(instrtmp);
			    		 sibase = tmphandler.parse();
		    		 }
		    		 else if(instrtmp.contains("<Source>Pandora</Source>"))
		    		 {
		    			 PandoraHandler tmphandler = new PandoraHandler(instrtmp);
			    		 sibase = tmphandler.parse();
		    		 }
		    		 else if(instrtmp.contains("<Name>Douban</Name>"))
		    		 {
		    			 DoubanHandler tmphandler = new DoubanHandler(instrtmp);
			    		 sibase = tmphandler.parse();
		    		 }
		    		 else if(instrtmp.contains("<Source>Douban</Source>"))
		    		 {
		    			 DoubanHandler tmphandler = new DoubanHandler(instrtmp);
			    		 sibase = tmphandler.parse();
		    		 }
		    		 
		    		 if(sibase != null)
		    		 {
		    			 tqitem.QueueList.add(sibase);
		    		 }		    		 
		    	 }		    	 
		     }
	     }
		return tqitem;
	}

}
