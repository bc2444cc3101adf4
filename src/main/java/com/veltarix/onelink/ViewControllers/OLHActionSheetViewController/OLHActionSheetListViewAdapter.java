/*
 * Turns a list of action items into text rows. Recycled rows are reused through the ViewHolder
 * kept in each row's tag, and a click handler can read the holder's public action to learn which
 * item was picked.
 */
package com.veltarix.onelink.ViewControllers.OLHActionSheetViewController;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

/**
 * Rows of an action sheet, one per action item, showing its title. Each row's tag is its
 * ViewHolder, which carries the row's action item.
 */
public class OLHActionSheetListViewAdapter extends BaseAdapter {

    private final Context context;
    private final List<OLHActionItem> actions;

    public OLHActionSheetListViewAdapter(Context context, List<OLHActionItem> actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never asked for a position in
        // it.
        return actions != null ? actions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.olh_action_sheet_item_cell, parent, false);
            holder = new ViewHolder();
            // The inflated cell is itself the OLHTextView, so the cast depends on the layout root
            // being one. The font is set only when the row is first made.
            holder.titleLabel = (OLHTextView) convertView;
            holder.titleLabel.setCustomFont(OLHFont.oneLinkLargeMainText());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The action is rebound every time, because a recycled row may have shown another item
        // before.
        holder.action = actions.get(position);
        holder.titleLabel.setText(holder.action.title);
        return convertView;
    }

    public static class ViewHolder {
        OLHTextView titleLabel;
        public OLHActionItem action;
    }
}
