// Stand-in for the Cling UPnP library: writes and reads DIDL-Lite XML (containers, items,
// their dc/upnp properties and res elements).
package org.teleal.cling.support.contentdirectory;

import java.io.StringReader;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DIDLParser {

    public static final String NS_DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    public static final String NS_DC = "http://purl.org/dc/elements/1.1/";
    public static final String NS_UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    /** The DIDL-Lite document of the content; with nestedItems, a container holds its children. */
    public String generate(DIDLContent content, boolean nestedItems) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"").append(NS_DIDL).append("\" xmlns:dc=\"").append(NS_DC)
                .append("\" xmlns:upnp=\"").append(NS_UPNP).append("\">");
        for (Container c : content.getContainers()) writeContainer(sb, c, nestedItems);
        for (Item i : content.getItems()) writeObject(sb, "item", i, null);
        return sb.append("</DIDL-Lite>").toString();
    }

    public String generate(DIDLContent content) throws Exception {
        return generate(content, false);
    }

    public DIDLContent parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // not every parser knows the feature
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        if (!"DIDL-Lite".equals(root.getLocalName())) {
            throw new IllegalArgumentException("Not a DIDL-Lite document: " + root.getNodeName());
        }
        DIDLContent content = new DIDLContent();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if ("container".equals(e.getLocalName())) content.addContainer(readContainer(e));
            else if ("item".equals(e.getLocalName())) content.addItem(readItem(e));
        }
        return content;
    }

    private void writeContainer(StringBuilder sb, Container c, boolean nested) {
        StringBuilder children = new StringBuilder();
        if (nested) {
            for (Container child : c.getContainers()) writeContainer(children, child, true);
            for (Item child : c.getItems()) writeObject(children, "item", child, null);
        }
        writeObject(sb, "container", c, children.toString());
    }

    private void writeObject(StringBuilder sb, String tag, DIDLObject o, String children) {
        sb.append('<').append(tag);
        attribute(sb, "id", o.getId());
        attribute(sb, "parentID", o.getParentID());
        attribute(sb, "restricted", o.isRestricted() ? "1" : "0");
        if (o instanceof Container && ((Container) o).getChildCount() != null) {
            attribute(sb, "childCount", String.valueOf(((Container) o).getChildCount()));
        }
        sb.append('>');
        element(sb, "dc:title", o.getTitle(), null);
        element(sb, "dc:creator", o.getCreator(), null);
        if (o.getWriteStatus() != null) element(sb, "upnp:writeStatus", o.getWriteStatus().name(), null);
        for (DIDLObject.Property p : o.getProperties()) {
            Object v = p.getValue();
            String role = v instanceof PersonWithRole ? ((PersonWithRole) v).getRole() : null;
            String text = v instanceof PersonWithRole ? ((PersonWithRole) v).getName() : v == null ? null : v.toString();
            element(sb, p.getNamespacePrefix() + ":" + p.getDescriptorName(), text, role == null ? null : " role=\"" + escape(role) + "\"");
        }
        if (o.getClazz() != null) element(sb, "upnp:class", o.getClazz().getValue(), null);
        for (Res r : o.getResources()) {
            StringBuilder attrs = new StringBuilder();
            if (r.getProtocolInfo() != null) attribute(attrs, "protocolInfo", r.getProtocolInfo().toString());
            if (r.getSize() != null) attribute(attrs, "size", r.getSize().toString());
            if (r.getDuration() != null) attribute(attrs, "duration", r.getDuration());
            element(sb, "res", r.getValue() == null ? "" : r.getValue(), attrs.toString());
        }
        if (children != null) sb.append(children);
        sb.append("</").append(tag).append('>');
    }

    private static void attribute(StringBuilder sb, String name, String value) {
        if (value != null) sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    private static void element(StringBuilder sb, String name, String text, String attrs) {
        if (text == null) return;
        sb.append('<').append(name).append(attrs == null ? "" : attrs).append('>')
                .append(escape(text)).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private Container readContainer(Element e) {
        String count = e.getAttribute("childCount");
        Container c = new Container(attr(e, "id"), attr(e, "parentID"), childText(e, NS_DC, "title"),
                childText(e, NS_DC, "creator"), new DIDLObject.Class(childText(e, NS_UPNP, "class")),
                count.length() > 0 ? Integer.valueOf(count) : null);
        readCommon(e, c);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element) || !NS_DIDL.equals(n.getNamespaceURI())) continue;
            if ("container".equals(n.getLocalName())) c.addContainer(readContainer((Element) n));
            else if ("item".equals(n.getLocalName())) c.addItem(readItem((Element) n));
        }
        return c;
    }

    private Item readItem(Element e) {
        String clazz = childText(e, NS_UPNP, "class");
        String id = attr(e, "id"), parentID = attr(e, "parentID");
        String title = childText(e, NS_DC, "title"), creator = childText(e, NS_DC, "creator");
        Item item;
        // Only music tracks and images (a class starting with theirs) become typed items here, and
        // every other class gives a plain Item, while Cling's parser builds the matching subclass
        // for many more upnp classes.
        if (clazz != null && clazz.startsWith(MusicTrack.CLASS.getValue())) {
            item = new MusicTrack(id, parentID, title, creator, null, null);
        } else if (clazz != null && clazz.startsWith(ImageItem.CLASS.getValue())) {
            item = new ImageItem(id, parentID, title, creator);
        } else {
            item = new Item(id, parentID, title, creator, clazz == null ? null : new DIDLObject.Class(clazz));
        }
        readCommon(e, item);
        return item;
    }

    private void readCommon(Element e, DIDLObject o) {
        String restricted = e.getAttribute("restricted");
        o.setRestricted("1".equals(restricted) || "true".equalsIgnoreCase(restricted));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element c = (Element) n;
            String name = c.getLocalName(), text = c.getTextContent();
            // Only album, artist, albumArtURI and writeStatus are read from the upnp namespace
            // here, and other upnp and dc properties such as genre or date are dropped, while
            // Cling's parser keeps them as properties.
            if (NS_UPNP.equals(c.getNamespaceURI())) {
                if ("album".equals(name)) o.addProperty(new DIDLObject.Property.UPNP.ALBUM(text));
                else if ("artist".equals(name)) o.addProperty(new DIDLObject.Property.UPNP.ARTIST(new PersonWithRole(text, attr(c, "role"))));
                else if ("albumArtURI".equals(name)) o.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(text.trim())));
                else if ("writeStatus".equals(name)) o.setWriteStatus(WriteStatus.valueOf(text.trim()));
            } else if (NS_DIDL.equals(c.getNamespaceURI()) && "res".equals(name)) {
                String info = attr(c, "protocolInfo"), size = attr(c, "size");
                Res res = new Res(info == null ? null : new ProtocolInfo(info), size == null ? null : Long.valueOf(size), text.trim());
                res.setDuration(attr(c, "duration"));
                o.addResource(res);
            }
        }
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static String childText(Element e, String ns, String localName) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }
}
