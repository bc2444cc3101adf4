/*
 * Wraps an items-per-row setting. The no-argument constructor uses the default of three items per
 * row.
 */
package com.veltarix.onelink.Products.structs;

public class AccessoryWhatYouNeedConfig {

    AccessoryWhatYouNeedItemsPerRow whatYouNeedItemsPerRow;

    public AccessoryWhatYouNeedConfig() {
        this(new AccessoryWhatYouNeedItemsPerRow());
    }

    public AccessoryWhatYouNeedConfig(AccessoryWhatYouNeedItemsPerRow _whatYouNeedItemsPerRow) {
        this.whatYouNeedItemsPerRow = _whatYouNeedItemsPerRow;
    }
}
