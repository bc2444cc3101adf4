/*
 * Called with no arguments each time an accessory cell finishes refreshing its sensors.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

public interface AccessoryListAdapterCallback {
   public void callback();
}
