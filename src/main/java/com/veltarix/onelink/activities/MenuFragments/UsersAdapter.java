/*
 * Adapts a list of user maps for a ListView, one users_cell row per entry showing title, type and
 * a formatted time. The list is kept by reference rather than copied.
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

public class UsersAdapter extends BaseAdapter {
    private Context context;
    static String LOG_TAG = "NotificationsAdapter";
    /**
     * Each map needs non-null "title", "type" and "timestamp" values, and the timestamp's text
     * must parse as a long count of seconds.
     */
    private List<HashMap<String,Object>> userItems;

    public UsersAdapter(Context context, List<HashMap<String,Object>> userItems) {
        this.context = context;
        this.userItems = userItems;
    }

    @Override
    public int getCount() {
        return userItems.size();
    }

    @Override
    public Object getItem(int location) {
        return userItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call inflates a fresh row.
        View rowView = inflater.inflate(R.layout.users_cell, parent, false);

        Map<String, Object> info = userItems.get(position);
        Log.d(LOG_TAG, info.toString());

        TextView title = (TextView) rowView.findViewById(R.id.user_title);
        TextView type = (TextView) rowView.findViewById(R.id.user_type);
        TextView date = (TextView) rowView.findViewById(R.id.user_date);

        title.setText(info.get("title").toString());
        type.setText(info.get("type").toString());

        // Seconds become milliseconds; e.g. "2" becomes 2000.
        Long smsTimeInMilis = Long.parseLong(info.get("timestamp").toString()) * 1000L;

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        String dateTimeFormatString = "MMM d, h:mmaa";
        // Month abbreviation, day, 12-hour time and AM/PM marker in the default time zone.
        date.setText(DateFormat.format(dateTimeFormatString, smsTime).toString());

        return rowView;
    }

}
