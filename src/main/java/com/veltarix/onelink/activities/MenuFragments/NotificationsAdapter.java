/*
 * Adapts a list of notification maps for a ListView, one notifications_cell row per entry showing
 * title, type, message and a formatted time. The list is kept by reference, so later edits show
 * once the adapter is told the data changed.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltarix.onelink.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsAdapter extends BaseAdapter {
    private Context context;
    static String LOG_TAG = "NotificationsAdapter";
    /**
     * Each map needs non-null "title", "type", "message" and "timestamp" values, and the
     * timestamp's text must parse as a long count of seconds.
     */
    private List<HashMap<String,Object>> notificationItems;

    public NotificationsAdapter(Context context, List<HashMap<String,Object>> notificationItems) {
        this.context = context;
        this.notificationItems = notificationItems;
    }

    @Override
    public int getCount() {
        return notificationItems.size();
    }

    @Override
    public Object getItem(int location) {
        return notificationItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.notifications_cell, parent, false);

        Map<String, Object> info = notificationItems.get(position);
        // Logs the full entry at debug level every time a row is bound.
        Log.d(LOG_TAG, info.toString());

        TextView title = (TextView) rowView.findViewById(R.id.notif_title);
        TextView type = (TextView) rowView.findViewById(R.id.notif_type);
        TextView message = (TextView) rowView.findViewById(R.id.notif_message);
        TextView date = (TextView) rowView.findViewById(R.id.notif_date);

        title.setText(info.get("title").toString());
        type.setText(info.get("type").toString());

        message.setText(info.get("message").toString());

        // Seconds become milliseconds; e.g. "1" becomes 1000.
        Long smsTimeInMilis = Long.parseLong(info.get("timestamp").toString()) * 1000L;

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        // Month abbreviation, day, 12-hour time and AM/PM marker, matching the detail screen.
        String dateTimeFormatString = "MMM d, h:mmaa";
        date.setText(DateFormat.format(dateTimeFormatString, smsTime).toString());

        return rowView;
    }

}
