/*
 * Adapts a fixed array of strings to list rows, reusing a recycled row and only resetting its
 * text. getItem returns the string itself and getItemId its index, so a click listener can go from
 * the position back to items.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarix.onelink.R;

/**
 * Plain text rows for the support list dialog (reasons, devices); a row's position is the index
 * into items.
 */
public class ListSupportAdapter extends BaseAdapter {

    private final String[] items;
    private final Context context;

    public ListSupportAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Same row as the space list that shares the dialog layout.
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row layout params suited to the
            // list without adding it there.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_space_dialog_item_cell, parent, false);
        }
        // Looked up on every bind, as no holder is cached; a recycled row keeps its old text until
        // this call replaces it.
        TextView name = convertView.findViewById(R.id.spaceName);
        name.setText(items[position]);
        return convertView;
    }
}
