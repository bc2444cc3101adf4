/*
 * Shows the settings of the current home's current accessory as an always-expanded list of
 * sections. On create it reads that accessory from OneLinkDataManager, asks it for its sections,
 * and gives both to an AccessorySettingsAdapter. Taps on rows are routed by item type: device ID,
 * firmware, restart and unpair call the matching adapter method, and any other item may open the
 * activity its model names. Both the close and back buttons simply finish the screen.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.TableItemModel;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

import java.util.List;

public class AccessorySettingsActivity extends Activity {

    String LOG_TAG = AccessorySettingsActivity.class.getSimpleName();
    TextView title;
    ExpandableListView homeSettingsList;
    OneLinkAccessoryDataModel accessory;
    AccessorySettingsAdapter homeSettingsListAdapter;

    /**
     * Holds the same list the adapter renders, so the group and child positions of a click index
     * the row the user saw.
     */
    List<TableItemModel.ItemSectionAndCell> sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_settings);

        OLHTextView navBarTitle = (OLHTextView)this.findViewById(R.id.title_menu_fragment);
        navBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        navBarTitle.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(Application.getInstance().getApplicationContext()));

        // Requires a current home with a current accessory to be set before launch; a null home
        // here throws NullPointerException.
        accessory = OneLinkDataManager.getInstance().getCurrentHome().currentAccessory;
        homeSettingsList = (ExpandableListView) findViewById(R.id.accessory_settings_list);
        title = (TextView) findViewById(R.id.accessory_settings_title);

        //set data to list adapter
        sections = accessory.getSectionsByDevice();
        Log.d(LOG_TAG, "sections = " + sections);
        homeSettingsListAdapter = new AccessorySettingsAdapter(this, sections, accessory);
        homeSettingsList.setAdapter(homeSettingsListAdapter);
        setListener();
    }

    private void setListener() {

        findViewById(R.id.accessory_setting_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessorySettingsActivity.this.finish();
            }
        });

        findViewById(R.id.accessory_setting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessorySettingsActivity.this.finish();
            }
        });

        // Returning true consumes the header tap, so the list never collapses a section; the
        // adapter expands every group as it is drawn.
        homeSettingsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        homeSettingsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Rebuilds the model from the type at the tapped position, the same way the
                // adapter does when drawing the row, so its type and next activity match what is
                // shown.
                TableItemModel tableModel = new TableItemModel(AccessorySettingsActivity.this, sections.get(groupPosition).types.get(childPosition));
                switch (tableModel.type) {
                    case deviceID: homeSettingsListAdapter.showDeviceIDAlert(); break;
                    case firmware: homeSettingsListAdapter.showFirmwareVersion(); break;
                    case restartDevice: homeSettingsListAdapter.didPressRestart(); break;
                    case unpairDevice: homeSettingsListAdapter.onUnpairDeviceClick(); break;
                    default: {
                        // Only items with a target class that are not marked modal open a new
                        // screen; modal items and items without a target do nothing here.
                        if(tableModel.nextActivity != null && !tableModel.isModal) {
                            Intent intent = new Intent(AccessorySettingsActivity.this, tableModel.nextActivity);
                            startActivity(intent);
                        }
                    } break;
                }
                // Returning false leaves the click marked as not handled by this listener.
                return false;
            }
        });

    }
}
