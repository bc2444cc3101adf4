/*
 * Callback interface with a single method, changed, which takes no arguments.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

public interface AccessoryStatusChangedCallback {
    void changed();
}
