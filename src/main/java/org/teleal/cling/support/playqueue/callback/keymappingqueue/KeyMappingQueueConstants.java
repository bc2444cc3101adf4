/*
 * Builds and parses the XML queue context for the key-mapping list named KeyMappingQueue. The
 * writer puts each KeyItem fragment inside numbered Key1, Key2 ... elements under a KeyList root,
 * after a ListName and MaxNumber header. The reader rewrites those numbered tags to a plain Key
 * and passes the text to a SAX handler that rebuilds KeyItem objects in document order. The
 * handler keeps the current element name, the item being filled and one buffer per field, so it
 * relies on events arriving in order.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KeyMappingQueueConstants {

    /**
     * Written, encoded, as the ListName of every outgoing list. The parser ignores ListName on the
     * way back.
     */
    public static final String ListName = "KeyMappingQueue";

    /**
     * Sent as MaxNumber in the header. getSetKeyMappingQueueContext does not trim the list to this
     * size.
     */
    public static final int MaxMappingSize = 10;

    private KeyMappingQueueConstants() {}

    /**
     * Passing null gives a KeyList that holds only the ListName and MaxNumber header and no Key
     * elements.
     */
    public static String getClearMappingQueueContext() {
        return getSetKeyMappingQueueContext(null);
    }

    /**
     * Numbering starts at 1, so three items become Key1, Key2 and Key3. An item with a blank Name
     * still gets its numbered element, only empty, so the items after it keep their positions.
     */
    public static String getSetKeyMappingQueueContext(List<KeyItem> keyItems) {
        String strKeyList = "";
        strKeyList = strKeyList + "<?xml version=\"1.0\"?>";
        strKeyList = strKeyList + "<KeyList> ";
        strKeyList = strKeyList + "<ListName>"+XmlUtilPlayQueue.Encode(ListName)+"</ListName>";
        strKeyList = strKeyList + "<MaxNumber>"+MaxMappingSize+"</MaxNumber> ";

        if (keyItems != null) {
            for (int i = 0; i < keyItems.size(); i++) {
                // The index is one-based. On reading back, the tag pattern accepts only one or two
                // digits, that is Key1 to Key99.
                int index = i + 1;
                strKeyList = strKeyList + "<Key" + index
                        + ">" + keyItems.get(i).getKeyItemXml()
                        + "</Key"
                        + index + ">";
            }
        }
        strKeyList = strKeyList + "</KeyList>";
        return strKeyList;
    }

    /**
     * Removes the numbers from the Key tags and parses the result. Parser and configuration errors
     * reach the caller, and a null queueContext throws NullPointerException at replaceAll. Because
     * the method is synchronized, calls run one at a time, although each call builds its own
     * parser and handler.
     */
    public synchronized static List<KeyItem> convertFromQueueContext(String queueContext) throws Exception {
        String queueContext_filter = new String();

        List<KeyItem> keyItems = new ArrayList<KeyItem>();
        // Numbered tags <Key1>..<Key99> are normalised to <Key> for the parser
        queueContext_filter = queueContext.replaceAll("<Key\\d{1,2}>","<Key>");
        // Closing tags are rewritten in a second pass. After both passes <Key3>...</Key3> becomes
        // <Key>...</Key>, so the handler needs to know only one name.
        queueContext_filter = queueContext_filter.replaceAll("</Key\\d{1,2}>","</Key>");
        Log.e("tuneBrowseProxy","parsePageFromxml ==> parser===>"+queueContext_filter);
        keyItems = parse(queueContext_filter);
        return keyItems;
    }

    /**
     * Runs a new SAX parser over the whole string. parse blocks until the document ends, so the
     * handler's list is complete when it is returned.
     */
    private static List<KeyItem> parse(String keyItemXmlList) throws ParserConfigurationException, SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser = factory.newSAXParser();
        DefaultHandlerKeyItem DH = new DefaultHandlerKeyItem();
        parser.parse(new ByteArrayInputStream(keyItemXmlList.getBytes()), DH);

        return DH.getKeyItems();
    }

    /**
     * SAX handler that turns each Key element into a KeyItem. startElement records the tag and
     * resets the matching buffer, characters appends text to that buffer, and endElement copies
     * the buffer into the item or, for Key, closes the item.
     */
    static class DefaultHandlerKeyItem extends DefaultHandler{
        List<KeyItem> keyItems = new ArrayList<KeyItem>();
        /**
         * The item being built. It is null outside a Key element, so endElement ignores field end
         * tags seen there.
         */
        KeyItem keyItem;
        /**
         * There is one buffer per field because characters may deliver a field's text in several
         * chunks. Each buffer is replaced at its start tag, so text from the previous Key does not
         * carry over.
         */
        StringBuffer sbName = new StringBuffer();//备注：用于存放Name;
        StringBuffer sbUrl  = new StringBuffer();//备注：用于存放Url;
        StringBuffer sbPicUrl  = new StringBuffer();//备注：用于存放PicUrl;
        StringBuffer sbMeta = new StringBuffer();//备注：用于存放Metadata;
        StringBuffer sbSource = new StringBuffer();//备注：用于存放Source;
        /**
         * Name of the element most recently started. End tags do not clear it, so whitespace after
         * a field's end tag is appended to that field's buffer. That text is never read, because
         * the buffer was already copied and is reset at the next start tag.
         */
        String qName = null;

        public List<KeyItem> getKeyItems() {
            return keyItems;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            Log.e("tuneBrowseProxy","parsePageFromxml:"+new String(ch, start, length));
            // Text before the first start tag is skipped because qName is still null.
            if (qName != null) {
                String  Value= new String(ch, start, length);
                // Text directly inside Key, such as whitespace between its child elements, is
                // dropped.
                if(qName.equals("Key")){

                }else if (qName.equals("Name")){
                    sbName.append(Value);
                }else if(qName.equals("Url")){
                    sbUrl.append(Value);
                }else if(qName.equals("Metadata")){
                    sbMeta.append(Value);
                }else if(qName.equals("PicUrl")){
                    sbPicUrl.append(Value);
                }else if(qName.equals("Source")){
                    sbSource.append(Value);
                }
            }
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            // Both checks are needed. Field end tags outside a Key, and the closing KeyList, find
            // keyItem null and do nothing.
            if((qName != null) && (keyItem != null)) {
                if (qName.equals("Key")) {
                    // A Key counts as radio when its Url is non-empty, so getKeyItemXml later
                    // writes Url and Metadata again. With no Url element the field keeps its empty
                    // default and the flag stays false.
                    if ((keyItem.Url != null) && (keyItem.Url.length() > 0)) {
                        keyItem.isRadioKey = true;
                    }
                    keyItems.add(keyItem);
                    // Clearing the item stops stray field tags after this Key from overwriting it.
                    keyItem = null;

                    Log.e("tuneBrowseProxy", "parsePageFromxml: end"+qName+"==>"+keyItems.size());
                } else if (qName.equals("Name")) {
                    // Only Name is decoded. Url, Metadata, PicUrl and Source are stored exactly as
                    // the parser delivered them.
                    keyItem.Name = XmlUtilPlayQueue.Decode(sbName.toString());
                    Log.e("tuneBrowseProxy", "parsePageFromxml: end" + qName + "==>" + keyItem.Name);
                } else if (qName.equals("Url")) {
                    keyItem.Url = sbUrl.toString();
                    Log.e("tuneBrowseProxy", "parsePageFromxml: end" + qName + "==>" + keyItem.Url);
                } else if (qName.equals("Metadata")) {
                    keyItem.Metadata = sbMeta.toString();
                    Log.e("tuneBrowseProxy", "parsePageFromxml: end" + qName + "==>" + keyItem.Metadata);
                } else if (qName.equals("PicUrl")) {
                    keyItem.PicUrl = sbPicUrl.toString();
                } else if (qName.equals("Source")) {
                    keyItem.Source = sbSource.toString();
                }
            }

        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            Log.e("tuneBrowseProxy","parsePageFromxml:start"+qName);
            // Recorded before the branch so that characters knows which buffer to fill.
            this.qName = qName;
            if(qName != null) {
                if (qName.equals("Key")) {
                    // A new KeyItem starts with empty-string fields, so a Key that lacks some
                    // child element keeps those defaults.
                    keyItem = new KeyItem();
                }else if(qName.equals("Name")){
                    sbName =  new StringBuffer();
                }else if(qName.equals("Url")){
                    sbUrl =  new StringBuffer();
                }else if(qName.equals("Metadata")){
                    sbMeta = new StringBuffer();
                }else if(qName.equals("PicUrl")){
                    sbPicUrl = new StringBuffer();
                }else if(qName.equals("Source")){
                    sbSource = new StringBuffer();
                }
            }
        }
    }

}
