/*
 * Shows one row per label and checks at most one: the row whose index equals selectedPosition. The
 * owner sets the selection through setSelectedPosition, which redraws the visible rows. Any value
 * outside 0 to count minus 1, NONE included, leaves every row unchecked, because no position is
 * equal to it.
 */
package com.veltarix.onelink.activities.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

/**
 * Text rows with a check mark on the selected one, for the settings screens that choose one value
 * out of a list. Must be changed on the UI thread.
 */
class CheckMarkListAdapter extends BaseAdapter {

    /** Position of no row, for when nothing is selected. */
    static final int NONE = -1;

    private final Context context;
    private final List<String> labels;
    /**
     * Starts at NONE, so no row is checked until the owner sets one.
     */
    private int selectedPosition = NONE;

    CheckMarkListAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.check_mark_cell, parent, false);
        }
        OLHTextView label = convertView.findViewById(R.id.checkmark_text);
        label.setText(labels.get(position));
        // INVISIBLE keeps the icon's space, so the labels stay aligned.
        convertView.findViewById(R.id.checkmark_icon).setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    void setSelectedPosition(int position) {
        selectedPosition = position;
        // Without this the visible rows would keep their old check mark until they were bound
        // again, for example by scrolling.
        notifyDataSetChanged();
    }
}
