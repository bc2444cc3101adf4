/*
 * Shows one notification passed in the launching intent as a serializable "notification" map. It
 * fills the title, message, type and a formatted time, and its back button finishes the activity.
 */
package com.veltarix.onelink.activities.MenuFragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.R;

import java.util.Calendar;
import java.util.HashMap;

public class NotificationDetailActivity extends AppCompatActivity {
    HashMap<String, Object> notification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        // The map must hold non-null "title", "message", "type" and "timestamp" values; a missing
        // key makes the toString calls below throw.
        notification = (HashMap<String, Object>) getIntent().getSerializableExtra("notification");

        TextView title = findViewById(R.id.nd_title);
        TextView message = findViewById(R.id.nd_message);
        TextView type = findViewById(R.id.nd_type);
        TextView date = findViewById(R.id.nd_date);

        title.setText(notification.get("title").toString());
        message.setText(notification.get("message").toString());
        type.setText(notification.get("type").toString());

        // The timestamp text is a count of seconds and is scaled to milliseconds; e.g. "90"
        // becomes 90000.
        Long smsTimeInMilis = Long.parseLong(notification.get("timestamp").toString()) * 1000L;

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        // Gives the month abbreviation, day, 12-hour time and AM/PM marker in the device's default
        // time zone.
        date.setText(DateFormat.format("MMM d, h:mmaa", smsTime).toString());

        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.nd_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
