// Stand-in for the Cling UPnP library: a media type, type/subtype (teleal-common).
package org.teleal.common.util;

public class MimeType {

    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }
    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
