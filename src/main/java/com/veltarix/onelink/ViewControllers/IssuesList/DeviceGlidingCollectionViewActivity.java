/*
 * Full-screen issues list that shows the notification manager's accessories as an expandable list,
 * with one header and one row of notification cards per accessory. The title is built from the
 * overall status text with the minor-issue count put into it. The close button ends the activity.
 */
package com.veltarix.onelink.ViewControllers.IssuesList;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.veltarix.onelink.Managers.NotificationManager.OnelinkNotificationManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

public class DeviceGlidingCollectionViewActivity extends AppCompatActivity {

    ExpandableListView glidingListView;
    RelativeLayout closeButton;
    OLHTextView titleLabel;

    List<OneLinkAccessoryDataModel> notifiedAccessories;

    public DeviceGlidingCollectionViewActivity() {
        // This is read again in onCreate, so the adapter gets the list reference as it stands when
        // the screen is built.
        notifiedAccessories = OnelinkNotificationManager.getInstance().notificationAccessories;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_gliding_collection_view);

        titleLabel = (OLHTextView) findViewById(R.id.titleLabel);
        closeButton = (RelativeLayout) findViewById(R.id.closeButton);
        glidingListView = (ExpandableListView) findViewById(R.id.glidingListView);

        titleLabel.setCustomFont(OLHFont.oneLinkCellText());
        titleLabel.setTextColor(OneLinkColor.oneLinkDarkGrey);
        // The status text is used as a format string, and its placeholder takes the
        // multiple-minor-issue count.
        titleLabel.setText(String.format(OnelinkNotificationManager.getInstance().overallStatus.overallStatusText(), OnelinkNotificationManager.getInstance().multipleMinorIssueCount));

        notifiedAccessories = OnelinkNotificationManager.getInstance().notificationAccessories;
        GlidingCollectionViewAdapter glidingListAdapter = new GlidingCollectionViewAdapter(getApplicationContext(), notifiedAccessories);
        glidingListView.setAdapter(glidingListAdapter);
        // A null indicator removes the default expand arrow from the headers.
        glidingListView.setGroupIndicator(null);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
