/*
 * Callback interface whose done method receives an accessory list cell's view.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

import android.view.View;

public interface AccessoryListCellRenderedCallback {
    public void done(View accessoryCellView);
}
