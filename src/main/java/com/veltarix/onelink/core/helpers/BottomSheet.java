/*
 * Keeps a caller-built view in a field and returns it from onCreateView each time the dialog is
 * created, first taking it out of any old parent and sizing it to full width and the given height.
 * onStart then expands the sheet once the dialog exists, or dismisses the fragment when it has no
 * view. The view and height live only in fields set by newInstance, not in arguments.
 */
package com.veltarix.onelink.core.helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Bottom sheet dialog around a view built by the caller. The same instance can be shown again
 * after it was dismissed; the view keeps its state in between.
 */
public class BottomSheet extends BottomSheetDialogFragment {

    private View contentView;
    private int contentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * @param context      context the content view was built with
     * @param contentView  the view shown in the sheet
     * @param heightLayoutParam height of the content, a size in pixels or
     *                     ViewGroup.LayoutParams.WRAP_CONTENT / MATCH_PARENT
     */
    public static BottomSheet newInstance(Context context, View contentView, int heightLayoutParam) {
        BottomSheet sheet = new BottomSheet();
        sheet.contentView = contentView;
        sheet.contentHeight = heightLayoutParam;
        return sheet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            // Recreated by the system: the caller's view is gone, so there is nothing to show.
            return null;
        }
        // A view shown before is still attached to the previous dialog's container.
        ViewGroup oldParent = (ViewGroup) contentView.getParent();
        if (oldParent != null) {
            // A view can have only one parent; returning it while still attached elsewhere would
            // make adding it to the new container throw IllegalStateException.
            oldParent.removeView(contentView);
        }
        // New params each time, so the height given to newInstance applies whatever the old
        // container set; for example 400 gives a full-width view 400 pixels tall.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (contentView == null) {
            // dismissAllowingStateLoss still works after the activity saved its state, where a
            // plain dismiss would throw.
            dismissAllowingStateLoss();
            return;
        }
        // Open fully, so a content taller than the default peek height is not cut off.
        Dialog dialog = getDialog();
        // design_bottom_sheet is the support library's frame inside the bottom sheet dialog; if it
        // is not found, the sheet keeps its default state.
        View sheet = dialog != null ? dialog.findViewById(android.support.design.R.id.design_bottom_sheet) : null;
        if (sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
