/*
 * A SAX handler that fills one source item from the text of named child elements, on top of the
 * total-queue parser it extends. startElement records the name of the open element, and characters
 * adds text to one shared buffer when that name is in its list. endElement then trims the buffer
 * into the matching field and starts a new buffer. Seven fields are written through the base item
 * type; the other twenty-one are written only when the item is the subclass instance the
 * constructor creates. Each override calls its superclass method first, and the item is logged
 * when the document ends.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoubanHandler extends SimpleTotalQueueParseHandler {

    /**
     * Holds the name of the element opened most recently. It is null only until the first
     * startElement call. endElement never clears it, so text that comes after a closing tag is
     * still tied to the last element that was opened.
     */
    String qName = null;
    /**
     * A single buffer is shared by all 28 fields. It stays null until the first text arrives for a
     * listed element. From then on endElement replaces it with a fresh, empty buffer after each
     * listed element, so it is never null again.
     */
    StringBuffer sb = null;

    public DoubanHandler(String source) {
        super(source);
        // This replaces the item that the superclass constructor left in the inherited field with
        // the subclass instance. That is what lets the cast branches in endElement store the extra
        // fields.
        sourceItem = new SourceItemDouban();
    }

    /**
     * Collects the text of the most recently opened element when it is one of the known fields.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        // The superclass sees every text chunk before this filter runs, so its own parsing does
        // not depend on the list below.
        super.characters(ch, start, length);
        // Text that comes before the first element is ignored here, because no name has been
        // recorded yet.
        if (qName != null) {
            // A SAX parser may split the text of one element into several calls. Adding each chunk
            // to the buffer, instead of replacing it, keeps the whole value together.
            String Value = new String(ch, start, length);
            // Every branch does the same append, so the chain only works as a filter on the
            // element name. endElement checks the same 28 names, and a new field has to be added
            // to both methods. If it is added only here, its text stays in the buffer and is
            // carried into the next field. If it is added only there, it is stored as blank or as
            // leftover whitespace.
            if (qName.equals("Name")) {
                // The buffer is created lazily. The first listed element that sends any text
                // creates it, and endElement keeps it non-null from then on.
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Source")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("SearchUrl")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("PicUrl")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Quality")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("UpdateTime")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("LastPlayIndex")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("TrackNumber")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Login_username")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Login_password")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("AutoGenerate")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("StationLimit")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("MarkSearch")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("StationID")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Description")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Group_name")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Collected")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("MaxTrackNumber")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("CurrentPage")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("TotalPages")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Tracks")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("Icon")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("UserID")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("LikeNum")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("BannedNum")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("PlayedNum")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("ProStatus")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            } else if (qName.equals("ProExprieDate")) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(Value);
            }
        }
    }

    /**
     * Remembers the name of the element being opened.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The superclass is called first so that it processes the tag before the element name is
        // changed. The name is then kept until another element opens, not until this one closes.
        super.startElement(uri, localName, qName, attributes);
        this.qName = qName;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // This is the closing tag's own name, not the stored field. So a field is stored when its
        // element closes, whatever element was opened last.
        if (qName != null) {
            // If a name appears more than once in the document, each closing tag overwrites the
            // value. The last one wins.
            if (qName.equals("Name")) {
                // While the buffer is still null, an element with no text leaves its field
                // unchanged. After that, an empty element stores "" or trimmed whitespace. For
                // example, a blank PicUrl that follows Name becomes "".
                if (sb != null) {
                    // trim() removes whitespace that carries over from the previous field. Trace
                    // for <Name> My List </Name> then a newline then <Source>x</Source>: Name
                    // becomes "My List" and the buffer is reset. The newline arrives while the
                    // stored name is still Name, so the buffer holds "\n". After "x" the buffer
                    // holds "\nx", and Source is stored as "x".
                    sourceItem.Name = sb.toString().trim();
                    // A new buffer is started so that this value is not carried into the next
                    // field.
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Source")) {
                if (sb != null) {
                    sourceItem.Source = sb.toString().trim();
                    sb = new StringBuffer();
                }
            } else if (qName.equals("SearchUrl")) {
                if (sb != null) {
                    sourceItem.SearchUrl = sb.toString().trim();
                    sb = new StringBuffer();
                }
            } else if (qName.equals("PicUrl")) {
                if (sb != null) {
                    // The cast is guarded: if the item is not the subclass instance, the text is
                    // dropped. The buffer is still reset below, so the text does not leak into the
                    // next field.
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).PicUrl = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Quality")) {
                // Quality, UpdateTime, LastPlayIndex and TrackNumber are stored as trimmed strings
                // with no number parsing. Any text, including an empty value, is accepted as it
                // is.
                if (sb != null) {
                    sourceItem.Quality = sb.toString().trim();
                    sb = new StringBuffer();
                }
            } else if (qName.equals("UpdateTime")) {
                if (sb != null) {
                    sourceItem.UpdateTime = sb.toString().trim();
                    sb = new StringBuffer();
                }
            } else if (qName.equals("LastPlayIndex")) {
                if (sb != null) {
                    sourceItem.LastPlayIndex = sb.toString().trim();
                    sb = new StringBuffer();
                }
            } else if (qName.equals("TrackNumber")) {
                if (sb != null) {
                    sourceItem.TrackNumber = sb.toString().trim();
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Login_username")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Login_username = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Login_password")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Login_password = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("AutoGenerate")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).AutoGenerate = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("StationLimit")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).StationLimit = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("MarkSearch")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).MarkSearch = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("StationID")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).StationID = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Description")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Description = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Group_name")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Group_name = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Collected")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Collected = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("MaxTrackNumber")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).MaxTrackNumber = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("CurrentPage")) {
                if (sb != null) {
                    // CurrentPage and TotalPages are kept as raw trimmed text on the subclass
                    // only. Turning them into numbers is left to whoever reads the item.
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).CurrentPage = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("TotalPages")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).TotalPages = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Tracks")) {
                if (sb != null) {
                    // Tracks collects only the text that arrives while Tracks is the element
                    // opened most recently. Once a child element opens, the text belongs to that
                    // child's name instead.
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Tracks = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("Icon")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).Icon = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("UserID")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).UserID = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("LikeNum")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).LikeNum = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("BannedNum")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).BannedNum = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("PlayedNum")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).PlayedNum = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("ProStatus")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).ProStatus = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            } else if (qName.equals("ProExprieDate")) {
                if (sb != null) {
                    if (sourceItem instanceof SourceItemDouban) {
                        ((SourceItemDouban) sourceItem).ProExprieDate = sb.toString().trim();
                    }
                    sb = new StringBuffer();
                }
            }
        }
    }

    public void endDocument() throws SAXException {
        // The superclass finishes its own end-of-document work first. The filled item is then
        // written to the error-level log under the tag "label".
        super.endDocument();
        Log.e("label", "parse ok----------" + sourceItem);
    }


}
