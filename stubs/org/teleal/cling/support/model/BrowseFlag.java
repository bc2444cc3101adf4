// Stand-in for the Cling UPnP library: what a ContentDirectory Browse returns: an object's metadata or its children.
package org.teleal.cling.support.model;

public enum BrowseFlag {

    METADATA("BrowseMetadata"),
    DIRECT_CHILDREN("BrowseDirectChildren");

    private final String protocolString;

    BrowseFlag(String protocolString) {
        this.protocolString = protocolString;
    }

    public static BrowseFlag valueOrNullOf(String s) {
        for (BrowseFlag f : values()) {
            if (f.protocolString.equals(s)) return f;
        }
        return null;
    }

    @Override
    public String toString() {
        return protocolString;
    }
}
