/*
 * Stores a row count plus two more counts. Every constructor chains to the three-argument one, and
 * the defaults are 3 per row and -1 for the other two.
 */
package com.veltarix.onelink.Products.structs;

public class AccessoryWhatYouNeedItemsPerRow {
    int itemsPerRow;
    int iPhone;
    int iPad;

    public AccessoryWhatYouNeedItemsPerRow() {
        this(3, -1, -1);
    }

    public AccessoryWhatYouNeedItemsPerRow(int _itemsPerRow) {
        this(_itemsPerRow, -1, -1);
    }

    public AccessoryWhatYouNeedItemsPerRow(int _itemsPerRow, int _iPhone, int _iPad) {
        this.itemsPerRow = _itemsPerRow;
        this.iPhone = _iPhone;
        this.iPad = _iPad;
    }
}
