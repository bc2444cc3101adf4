/*
 * On create it builds one label per RoomType with room.description, gives them to a
 * CheckMarkListAdapter and starts an AnnouncementReadOperation for the current accessory; a tap
 * starts a RoomAnnouncementOperation. Each callback posts its work with runOnUiThread, since the
 * adapter must be changed on the UI thread. The current accessory is fetched from
 * OneLinkDataManager at each call and not kept.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ListView;

import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.Products.operations.secureAPI.AnnouncementReadOperation;
import com.veltarix.onelink.Products.operations.secureAPI.RoomAnnouncementOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkAccessoryType;
import com.veltarix.onelink.core.models.RoomType;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the room names the accessory can announce itself with and lets the user pick one; the
 * check mark follows what the accessory reports, and moves on a tap only once the accessory
 * accepted the new room.
 */
public class ChooseAnnouncementSettingsActivity extends Activity {

    /** Row positions map one to one onto this list. */
    List<RoomType> announcements = RoomType.allValues();
    /**
     * Created in onCreate before getSelectedRow starts the read, so the callbacks find it set.
     */
    CheckMarkListAdapter announcementListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_setting);

        OLHTextView navBarTitle = findViewById(R.id.title);
        navBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        navBarTitle.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(this));
        navBarTitle.setText(R.string.Announce1Announcement);

        findViewById(R.id.choose_setting_close_btn).setOnClickListener(v -> finish());
        findViewById(R.id.choose_setting_back_btn).setOnClickListener(v -> finish());

        // Labels are added in the order of announcements, which keeps a row's position usable as
        // an index into that list.
        List<String> labels = new ArrayList<>();
        for (RoomType room : announcements) {
            labels.add(room.description(this));
        }
        announcementListAdapter = new CheckMarkListAdapter(this, labels);
        ListView tableView = findViewById(R.id.settingsList);
        tableView.setAdapter(announcementListAdapter);
        tableView.setOnItemClickListener((parent, view, position, id) -> didSelectAnnouncement(position));

        // Until the read returns no row is checked; if the read fails none stays checked and a
        // toast tells the user.
        getSelectedRow();
    }

    /**
     * Sends the room of the row to the current accessory; only a prime accessory announces, so for
     * any other a tap does nothing.
     */
    void didSelectAnnouncement(int position) {
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        if (accessory != null && accessory.mAccessoryType == OneLinkAccessoryType.prime) {
            // position is captured by the callback, so a success checks the row that was tapped
            // for this request, and an error leaves the earlier check in place.
            new RoomAnnouncementOperation(accessory, announcements.get(position), error -> runOnUiThread(() -> {
                if (error != null) {
                    ToastManager.showAlways("Cannot set announcement.\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                } else {
                    announcementListAdapter.setSelectedPosition(position);
                }
            })).main();
        }
    }

    /**
     * Reads the accessory's current room and checks its row; RoomType.init maps an unknown code to
     * NoLocation.
     */
    void getSelectedRow() {
        // With no current accessory nothing is read and the list stays unchecked without a
        // message.
        OneLinkAccessoryDataModel accessory = OneLinkDataManager.getInstance().currentAccessory();
        if (accessory != null) {
            new AnnouncementReadOperation(accessory, (error, announcement) -> runOnUiThread(() -> {
                if (error != null) {
                    ToastManager.showAlways("Cannot read current announcement...\nPlease make sure you are on the same WiFi network as your Onelink Safe and Sound.");
                } else {
                    // If the RoomType is not in announcements, indexOf returns -1, the same value
                    // as NONE, so every row stays unchecked.
                    announcementListAdapter.setSelectedPosition(announcements.indexOf(RoomType.init(announcement)));
                }
            })).main();
        }
    }
}
