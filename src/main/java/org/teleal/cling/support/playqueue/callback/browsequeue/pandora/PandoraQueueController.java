/*
 * Hands an XML string to PandoraHandler and casts its parse result to SourceItemPandora, the same
 * path DoubanQueueController follows; a result of another type fails the cast.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.pandora;

import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraHandler;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Parses a Pandora source item from XML.
 */
public class PandoraQueueController {
	public static SourceItemPandora withXmlConvert(String InputStream)
	{
		SourceItemPandora SItem =null;
		PandoraHandler handler = new PandoraHandler(InputStream);
		SItem = (SourceItemPandora)handler.parse();
		return SItem;
	}
}
