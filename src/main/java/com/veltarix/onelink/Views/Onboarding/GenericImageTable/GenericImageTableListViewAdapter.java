/*
 * Turns a list of AccessoryGenericCellData into row views, choosing the cell class from each
 * item's cellIdentifier: notification, location install instruction, instruction, or a
 * what-you-need cell for any other value.
 */
package com.veltarix.onelink.Views.Onboarding.GenericImageTable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.veltarix.onelink.Helpers.Utils.CellIdentifierConstants;
import com.veltarix.onelink.Products.structs.AccessoryGenericCellData;
import com.veltarix.onelink.Views.Onboarding.LocationInstallInstructionCell;
import com.veltarix.onelink.Views.Onboarding.NotificationView.NotificationCell;
import com.veltarix.onelink.Views.TableViewItems.InstructionCell.InstructionCell;

import java.util.ArrayList;

public class GenericImageTableListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so later changes to the caller's list show up in the count
     * and rows the next time they are queried.
     */
    private ArrayList<AccessoryGenericCellData> items;

    public GenericImageTableListViewAdapter(Context context, ArrayList<AccessoryGenericCellData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are simply the positions.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        AccessoryGenericCellData item = items.get(position);
        CellIdentifierConstants cellIdentifier = item.cellIdentifier;
        switch (cellIdentifier){
            case notificationCell:
                return 0;
            case locationInstallInstructionCell:
                return 1;
            case instructionCell:
                return 2;
            default:
                return 3;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AccessoryGenericCellData item = this.items.get(i);
        CellIdentifierConstants cellIdentifier = item.cellIdentifier;
        LinearLayout layout = null;
        switch (cellIdentifier) {
            case notificationCell:
                // Notification and location cells take a callback that runs setup with this row's
                // item on the newly created cell.
                layout = new NotificationCell(this.context, (cell) -> {
                    ((NotificationCell) cell).setup(item);
                });
                break;
            case locationInstallInstructionCell:
                LocationInstallInstructionCell cell = new LocationInstallInstructionCell(this.context, (c) -> {
                    ((LocationInstallInstructionCell) c).setup(item);
                });
                layout = cell;
                break;
            case instructionCell:
                layout = new InstructionCell(this.context, item);
                break;
            default:
                layout = new WhatYouNeedTableViewCell(this.context, item);
                break;
        }

        return layout;
    }
}
