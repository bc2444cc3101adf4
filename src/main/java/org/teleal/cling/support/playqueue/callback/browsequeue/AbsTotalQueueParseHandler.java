/*
 * Base for SAX handlers that read one total-queue source entry. The constructor stores the XML
 * text and a fresh item, and subclasses parse source and fill sourceItem, which parse then
 * returns.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the parsers for one source's entry of the total queue: holds the XML to parse and the
 * item that the parse fills. Subclasses may replace sourceItem with a source's own item type.
 */
public abstract class AbsTotalQueueParseHandler extends DefaultHandler {

	protected String source;
	protected SourceItemBase sourceItem;

	public AbsTotalQueueParseHandler(String source) {
		// Null XML becomes the empty string, so subclasses never need a null check on source.
		this.source = source == null ? "" : source;
		this.sourceItem = new SourceItemBase();
	}

	/**
	 * Parses source and returns the filled item.
	 */
	public abstract SourceItemBase parse();
}
