/*
 * Hands an XML string to DoubanHandler and casts the parse result to SourceItemDouban; a null
 * result is returned as null, while a result of another type fails the cast.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import org.teleal.cling.support.playqueue.callback.browsequeue.DoubanHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * Parses a Douban source item from XML.
 */
public class DoubanQueueController {
	public static SourceItemDouban withXmlConvert(String InputStream)
	{
		SourceItemDouban SItem =null;
		DoubanHandler handler = new DoubanHandler(InputStream);
		SItem = (SourceItemDouban)handler.parse();
		return SItem;
	}
}
