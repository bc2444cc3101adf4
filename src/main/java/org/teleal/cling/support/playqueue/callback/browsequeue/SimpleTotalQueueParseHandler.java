/*
 * Base SAX handler whose parse() feeds the XML held in source to a parser with this object as the
 * handler. Subclass callbacks therefore fill sourceItem, which is then returned.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * 
 * 通用简单各个总播放源的XML Parse父类
 */
public class SimpleTotalQueueParseHandler extends AbsTotalQueueParseHandler {

	public SimpleTotalQueueParseHandler(String source) {
		super(source);
	}
	/**
	 * Any exception is printed, logged and swallowed, so the item comes back with whatever fields
	 * were set before the failure.
	 */
	@Override
	public SourceItemBase parse() {
		try {
			InputStream in = new ByteArrayInputStream(source.getBytes("utf-8"));
			SAXParserFactory xmlParserFactory = SAXParserFactory.newInstance();
			try {
				xmlParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				// 解析器不支持这些特性时照常解析
			}
			SAXParser xmlParser = xmlParserFactory.newSAXParser();

			xmlParser.parse(in, this);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("Pandora", "--------------SimpleTotalQueueParseHandler--"+e);
		}
		return sourceItem;
	}
}
