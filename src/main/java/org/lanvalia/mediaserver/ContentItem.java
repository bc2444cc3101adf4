package org.lanvalia.mediaserver;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class ContentItem {

    private DIDLObject content;

    private Service service;

    private Device device;

    private String id;

    private Boolean isContainer;

    private Boolean isParentItem = false;

    public String DlnaID;

    public String DlnaTitle;

    public ContentItem(String dlnaID, String dlnaTitle)
    {
        DlnaID = dlnaID;
        DlnaTitle = dlnaTitle;
        // Such an entry carries no DIDL object: it is neither container nor item, known by its id.
        this.id = dlnaID;
        this.isContainer = false;
    }

    public ContentItem(Container container , Service service, Boolean isParent){
        this.service = service;
        this.content = container;
        this.id = container.getId();
        this.isContainer = true;
        this.isParentItem = isParent;
    }

    public ContentItem(Item item, Service service){
        this.service = service;
        this.content = item;
        this.id = item.getId();
        this.isContainer = false;
    }

    public boolean IsParentItem(){
        return isParentItem;
    }

    public Container getContainer(){
        return isContainer ? (Container)content : null;
    }

    public Item getItem(){
        return isContainer ? null : (Item)content;
    }

    public Service getService() {return service;}

    public Boolean isContainer()
    {
        return isContainer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentItem that = (ContentItem) o;
        // Equality compares only the DIDL id, so a container and an item sharing an id are equal.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Hashing uses the id, as equals does.
        return id.hashCode();
    }

    @Override
    public String toString() {
        // Containers get a leading space before the title; a parent entry always shows "Super
        // Level" whatever its title; an entry made from a DLNA id and title shows that title.
        return isParentItem ? "Super Level" : content == null ? DlnaTitle : isContainer ?  " " + content.getTitle() : content.getTitle();
    }
}
