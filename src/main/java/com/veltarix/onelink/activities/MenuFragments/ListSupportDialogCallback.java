/*
 * Receives the position of the row picked in a list dialog.
 */
package com.veltarix.onelink.activities.MenuFragments;

public interface ListSupportDialogCallback {
    void execute(int which);
}
