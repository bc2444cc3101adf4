/*
 * Expandable list adapter that turns the accessory list into one group per accessory. Each group
 * has a header with the room name in upper case and exactly one child row. The child row holds one
 * notification card per entry in the accessory's queue. Cards are sized from the top activity's
 * display: 65% of its width and 45% of its height, with 15 dp margins. Group and child objects are
 * not exposed, and IDs are all 0, so views read the list directly by position.
 */
package com.veltarix.onelink.ViewControllers.IssuesList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkNotification;
import com.veltarix.onelink.utils.MeasureUtils;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

public class GlidingCollectionViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    List<OneLinkAccessoryDataModel> notifiedAccessories;

    static private class GroupHolder {
        OLHTextView title;
    }

    static private class ViewHolder {
        LinearLayout glidingChildLinearLayout;
    }

    public GlidingCollectionViewAdapter(Context context, List<OneLinkAccessoryDataModel> notifiedAccessories) {
        mContext = context;
        this.notifiedAccessories = notifiedAccessories;
    }

    @Override
    public int getGroupCount() {
        // The group count follows the list's size at each call, so a null list would fail here.
        return notifiedAccessories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has a single child, and that one row holds all of the accessory's cards.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This new holder is replaced by the recycled view's tag when a view is reused.
        GroupHolder holder = new GroupHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.gliding_header_cell, parent, false);
            holder.title = (OLHTextView) convertView.findViewById(R.id.glidingHeader);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupHolder) convertView.getTag();
        }

        OneLinkAccessoryDataModel accessory = notifiedAccessories.get(groupPosition);
        holder.title.setCustomFont(OLHFont.oneLinkMainTitleText());
        holder.title.setTextColor(OneLinkColor.oneLinkDarkHeader);
        // With no room name, a recycled header keeps the text it showed before.
        if (accessory != null && accessory.mRoomName !=null) {
            holder.title.setText(accessory.mRoomName.toUpperCase());
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater childInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the XML root's layout parameters are not applied
            // to this row.
            convertView = childInflater.inflate(R.layout.gliding_child_cell, null);
            holder.glidingChildLinearLayout = (LinearLayout) convertView.findViewById(R.id.glidingChildLinearLayout);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        OneLinkAccessoryDataModel accessory = notifiedAccessories.get(groupPosition);
        // A recycled row may still hold another accessory's cards, so it is cleared and rebuilt on
        // every bind.
        holder.glidingChildLinearLayout.removeAllViews();
        // An empty queue leaves the row with no cards.
        for (OneLinkNotification notification: accessory.notificationsQueue) {
            DeviceGlidingCollectionViewCell cell = new DeviceGlidingCollectionViewCell(mContext);
            cell.setAccessory(accessory);
            cell.setNotification(notification);

            // Without a top activity, cards are added with the container's default layout
            // parameters and no background or elevation.
            Activity topActivity = LifeCycleManager.getInstance().topActivity;
            if (topActivity != null) {
                DisplayMetrics dm = new DisplayMetrics();
                topActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // For example, a 1080×1920 display gives cards 702 px wide and 864 px high.
                int height = (int)(dm.heightPixels * 0.45);
                int width = (int)(dm.widthPixels * 0.65);

                LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(width, height);
                cellLayoutParams.setMargins(MeasureUtils.getPixelsFromDp(15), MeasureUtils.getPixelsFromDp(15), MeasureUtils.getPixelsFromDp(15), MeasureUtils.getPixelsFromDp(15));
                cell.setLayoutParams(cellLayoutParams);

                // The black background and 5 dp elevation are applied only from API 21, where
                // elevation is supported.
                if (Build.VERSION.SDK_INT >= 21) {
                    cell.setBackgroundColor(Color.BLACK);
                    cell.setElevation(MeasureUtils.getPixelsFromDp(5));
                }
            }

            holder.glidingChildLinearLayout.addView(cell);
        }

        return convertView;
    }
}
