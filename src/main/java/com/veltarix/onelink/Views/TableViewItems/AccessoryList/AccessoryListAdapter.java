/*
 * Supplies the accessory list rows from a list of data models. Each new row inflates the cell
 * layout and, for the three supported types, builds an AccessoryCell whose ViewHolder is kept in
 * the row's tag. A recycled row wraps that stored holder in a new AccessoryCell, or builds one if
 * the holder is missing. Every getView call then re-runs init, so the row always shows the
 * accessory at that position. setData swaps the list and asks the list view to redraw.
 */
package com.veltarix.onelink.Views.TableViewItems.AccessoryList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;

import java.util.List;

public class AccessoryListAdapter extends BaseAdapter {
    Context context;
    /**
     * Holds the list it was given without copying it, and setData replaces it.
     */
    List<OneLinkAccessoryDataModel> filteredAccessories;
    AccessoryListAdapterCallback accessoryListAdapterCallback;

    static class ViewHolder {
        OneLinkAccessoryDataModel accessory;
        AccessoryCell.ViewHolder accessoryCellViewHolder;
    }

    public AccessoryListAdapter(Context context, List<OneLinkAccessoryDataModel> accessories, AccessoryListAdapterCallback accessoryListAdapterCallback) {
        this.context = context;
        this.filteredAccessories = accessories;
        this.accessoryListAdapterCallback = accessoryListAdapterCallback;
    }

    @Override
    public int getCount() {
        return this.filteredAccessories.size();
    }

    @Override
    public Object getItem(int i) {
        return this.filteredAccessories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ids are based on position, offset by 100. For example, position 3 gives 103, so an
        // id follows the row and not the accessory.
        return i + 100;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        AccessoryCell accCell = null;

        // The accessory at the requested position decides which cell, if any, is bound to the row.
        final OneLinkAccessoryDataModel acc = this.filteredAccessories.get(i);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.accessory_list_view_cell, parent, false);

                viewHolder = new ViewHolder();

                // Unsupported types leave accessoryCellViewHolder null, and the cell section is
                // not made visible here.
                switch (acc.mAccessoryType) {
                    case prime:
                    case primeJrBattery:
                    case primeJrHardwire:
                        LinearLayout accessoryCellContent = view.findViewById(R.id.accessoryCell);
                        accessoryCellContent.setVisibility(View.VISIBLE);

                        accCell = new AccessoryCell(this.context, accessoryCellContent);
                        viewHolder.accessoryCellViewHolder = accCell.getViewHolder();
                        break;
                    default:
                        break;
                }

                // The tag holds the row holder, so a recycled view can be matched to its cell
                // views.
                view.setTag(viewHolder);
            }
        } else {
            // A recycled view carries the holder set when it was first inflated.
            viewHolder = (ViewHolder) view.getTag();

            switch (acc.mAccessoryType) {
                case prime:
                case primeJrBattery:
                case primeJrHardwire:
                    // A recycled view whose earlier row was an unsupported type has a null cell
                    // holder, so its cell is built from the layout here.
                    if (viewHolder.accessoryCellViewHolder == null) {
                        LinearLayout accessoryCellContent = view.findViewById(R.id.accessoryCell);
                        accessoryCellContent.setVisibility(View.VISIBLE);
                        accCell = new AccessoryCell(this.context, accessoryCellContent);
                        viewHolder.accessoryCellViewHolder = accCell.getViewHolder();
                    } else {
                        // Wraps the stored holder in a new cell. The init call below rebinds it.
                        accCell = new AccessoryCell(this.context, viewHolder.accessoryCellViewHolder);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs on every bind, new or recycled, so the row's views are refreshed for the accessory
        // now at this position.
        switch (acc.mAccessoryType) {
            case prime:
            case primeJrBattery:
            case primeJrHardwire:
                if (accCell != null) {
                    accCell.init(acc, accessoryListAdapterCallback);
                }
                break;
        }

        if (viewHolder != null) {
            // Records which accessory the row now shows.
            viewHolder.accessory = acc;
        }

        return view;
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, which makes the list view call getView
     * again for the visible rows.
     */
    public void setData(List<OneLinkAccessoryDataModel> newData) {
        this.filteredAccessories = newData;
        this.notifyDataSetChanged();
    }
}
