// Stand-in for the Cling UPnP library: an object of DIDL-Lite content (an item or a container) with its properties
// and resources.
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

    /** The upnp:class of an object, e.g. object.item.audioItem.musicTrack. */
    public static class Class {

        private final String value;

        public Class(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Class && value.equals(((Class) o).value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }
    }

    /** A property element of an object, written as prefix:descriptorName. */
    public abstract static class Property<V> {

        private final String namespacePrefix;
        private final String descriptorName;
        private final V value;

        protected Property(String namespacePrefix, String descriptorName, V value) {
            this.namespacePrefix = namespacePrefix;
            this.descriptorName = descriptorName;
            this.value = value;
        }

        public String getNamespacePrefix() {
            return namespacePrefix;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        public V getValue() {
            return value;
        }

        /** The properties of the upnp namespace. */
        public static class UPNP {

            public static class ALBUM extends Property<String> {
                public ALBUM(String value) {
                    super("upnp", "album", value);
                }
            }

            public static class ARTIST extends Property<PersonWithRole> {
                public ARTIST(PersonWithRole value) {
                    super("upnp", "artist", value);
                }
            }

            public static class ALBUM_ART_URI extends Property<URI> {
                public ALBUM_ART_URI(URI value) {
                    super("upnp", "albumArtURI", value);
                }
            }
        }
    }

    private String id;
    private String parentID;
    private String title;
    private String creator;
    private boolean restricted = true;
    private WriteStatus writeStatus;
    private Class clazz;
    private final List<Res> resources = new ArrayList<Res>();
    private final List<Property> properties = new ArrayList<Property>();

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public WriteStatus getWriteStatus() {
        return writeStatus;
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }

    public Class getClazz() {
        return clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public void addResource(Res res) {
        resources.add(res);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void addProperty(Property property) {
        properties.add(property);
    }

    /** Puts the property in place of the first one of its kind, or adds it. */
    public void replaceFirstProperty(Property property) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getClass() == property.getClass()) {
                properties.set(i, property);
                return;
            }
        }
        properties.add(property);
    }

    /** The values of the properties of that kind, in order. */
    @SuppressWarnings("unchecked")
    public <V> List<V> getPropertyValues(java.lang.Class<? extends Property<V>> kind) {
        List<V> values = new ArrayList<V>();
        for (Property p : properties) {
            if (kind.isInstance(p)) values.add((V) p.getValue());
        }
        return values;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") id " + id + ": " + title;
    }
}
