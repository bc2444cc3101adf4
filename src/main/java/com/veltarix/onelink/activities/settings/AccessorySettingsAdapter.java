/*
 * Feeds an ExpandableListView with one group per settings section and one row per item type,
 * drawing each row through a reused AccessorySettingsContainerCell whose inner cell is picked by
 * the item's cell type. Row content is rebuilt on every bind from a new TableItemModel plus live
 * values read from the accessory, such as serial number, battery level, room, home name and stored
 * IP. The activity calls the public action methods when rows are tapped, and the button row calls
 * back into the adapter directly. Those actions show dialogs and spinners on the activity
 * LifeCycleManager reports as topmost.
 */
package com.veltarix.onelink.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.OneLinkDataManager;
import com.veltarix.onelink.Products.operations.secureAPI.RestartDeviceOperation;
import com.veltarix.onelink.R;
import com.veltarix.onelink.Views.Onboarding.SpinnerUtilityView.SpinnerUtility;
import com.veltarix.onelink.Views.SlideOutMenuActivity;
import com.veltarix.onelink.Views.TableViewItems.Generics.AccessorySettingsContainerCell;
import com.veltarix.onelink.Views.TableViewItems.Generics.ButtonCell;
import com.veltarix.onelink.Views.TableViewItems.Generics.StringActionCell;
import com.veltarix.onelink.Views.TableViewItems.Generics.StringEditCell;
import com.veltarix.onelink.Views.TableViewItems.Generics.SwitchCell;
import com.veltarix.onelink.core.helpers.OneLinkAlertDialog;
import com.veltarix.onelink.core.helpers.UnpairAction;
import com.veltarix.onelink.core.interfaces.CommonCallback;
import com.veltarix.onelink.core.models.AlarmState;
import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;
import com.veltarix.onelink.core.models.OneLinkAccessoryDataModel;
import com.veltarix.onelink.core.models.OneLinkCharacteristicMapping;
import com.veltarix.onelink.core.models.OneLinkHomeDataModel;
import com.veltarix.onelink.core.models.TableItemModel;

import java.util.List;
import java.util.Locale;

public class AccessorySettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Each section carries a title and an ordered list of item types; group and child positions
     * index straight into it.
     */
    private List<TableItemModel.ItemSectionAndCell> sections;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Source of every live value shown in a row and the target of unpair, factory reset and
     * restart.
     */
    private OneLinkAccessoryDataModel accessory;

    public AccessorySettingsAdapter(Context context, List<TableItemModel.ItemSectionAndCell> sections, OneLinkAccessoryDataModel accessory) {
        this.sections = sections;
        // The inflater comes from the given context and is used only for section headers.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.accessory = accessory;
    }

    @Override
    public int getGroupCount() {
        return this.sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.sections.get(groupPosition).types.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.sections.get(groupPosition).types.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, so a group id is its index and a child id is its index
        // within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        ((ExpandableListView)parent).expandGroup(groupPosition);
        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.accessory_settings_header_cell, parent, false);
            holder = new GroupHolder();
            holder.title = (TextView) convertView.findViewById(R.id.accessory_settings_header_text);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // A section without a title gets an empty, upper-cased header instead of failing on null.
        String headerTitle = this.sections.get(groupPosition).sectionTitle;
        if (headerTitle == null) {
            headerTitle = "";
        }
        holder.title.setText(headerTitle.toUpperCase());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

        // One container class serves every row, so a recycled view can hold any cell type; the
        // switch below picks the matching inner cell from it.
        if (convertView == null) {
            convertView = new AccessorySettingsContainerCell(mContext);
        }

        TableItemModel tableModel = new TableItemModel(mContext, this.sections.get(groupPosition).types.get(childPosition));
        switch (tableModel.cellType) {
            case stringActionCell:
            case stringCell: {
                StringActionCell actionCell = ((AccessorySettingsContainerCell)convertView).getStringActionCell();

                // Plain stringCell rows are shown as not actionable; stringActionCell rows are
                // actionable.
                actionCell.updateActionable(tableModel.cellType != TableItemModel.TableViewCellType.stringCell);

                // The model's texts are set first, and the type-specific cases below may overwrite
                // either of them with live values.
                actionCell.mainText.setText(tableModel.mainText);
                actionCell.subText.setText(tableModel.subText);

                if(accessory.settingsIssues.contains(tableModel.type)) {
                //TODO: setSettingsIssueCell?
                }

                switch (tableModel.type) {
                    // Prefers the serial number characteristic, falling back to the thing name
                    // when it is null. If reading throws, the thing name is shown only when AWS
                    // IoT is enabled and the name is non-empty; otherwise the model's text stays.
                    case serial: {
                        try {
                            Object snObject = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.serialNumber, null);
                            String serialNumber = (snObject != null? snObject.toString() : null);
                            if (serialNumber != null) {
                                actionCell.mainText.setText(serialNumber);
                            } else {
                                OnboardingManager.getInstance().generalError("Serial number null in AccessorySettingsAdapter");
                                serialNumber = accessory.thingName();
                                if (serialNumber != null) {
                                    actionCell.mainText.setText(serialNumber);
                                }
                            }
                        } catch (Exception e) {
                            OnboardingManager.getInstance().genericMessage("Caught exception in AccessorySettingsAdapter: " + e.getLocalizedMessage());
                            if (accessory.isAWSIoTEnabled() && !accessory.thingName().isEmpty()) {
                                actionCell.mainText.setText(accessory.thingName());
                            }
                        }
                    }break;
                    case battery: {
                        try {
                            // A null or non-numeric value throws and is swallowed, leaving the
                            // model's subtext. Above 10 the level is shown as a percentage, for
                            // example 57 becomes "57%"; 10 or below shows the low-battery string
                            // instead.
                            int batteryLevel = Integer.valueOf(accessory.getCharacteristicValue(OneLinkCharacteristicMapping.batteryLevel, null).toString());
                            if (batteryLevel > 10) {
                                actionCell.subText.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
                            } else {
                                actionCell.subText.setText(R.string.LOW_BATTERY);
                            }
                        } catch (Exception e) {
                            // do nothing 
                        }
                    }break;
                    case room: {
                        actionCell.subText.setText(accessory.mRoomName);
                        // When the accessory has a home, only that home's administrators see the
                        // room row as actionable.
                        if(accessory.getHome() != null) {
                            actionCell.updateActionable(accessory.getHome().isAdministrator);
                        }
                    }break;
                    case home: {
                        // The home name comes from the data manager's current home, not the
                        // accessory's own home, and stays unchanged when there is none.
                        OneLinkHomeDataModel home = OneLinkDataManager.getInstance().getCurrentHome();
                        if (home != null) {
                            actionCell.subText.setText(home.displayHomeName());
                        }
                    }break;
                    // These two rows show a disclosure indicator because tapping them opens an
                    // informational dialog through the activity.
                    case deviceID: actionCell.disclosureIndicator.setVisibility(View.VISIBLE); break;
                    case firmware: actionCell.disclosureIndicator.setVisibility(View.VISIBLE); break;
                    case IPAddress: {
                        String ip = accessory.loadStringValue(KeychainStringSuffixMapping.ip);
                        if(ip != null) {
                            if (ip.startsWith("http://")) {
                                ip = ip.replaceFirst("http://", "");
                            }
                            actionCell.subText.setText(ip);
                        }
                    }break;
                }

            }break;
            case buttonCell: {
                ButtonCell buttonCell = ((AccessorySettingsContainerCell)convertView).getButtonCell();

                if(accessory.settingsIssues.contains(tableModel.type)) {
                    //TODO: setSettingsIssueCell?
                }

                // Every button cell triggers a factory reset, whatever its item type; only its
                // label comes from the model.
                buttonCell.buttonPressed = this::onFactoryResetClick;

                buttonCell.button.setText(tableModel.mainText);

            }break;
            case switchCell: {
                SwitchCell switchCell = ((AccessorySettingsContainerCell)convertView).getSwitchCell();

                if(accessory.settingsIssues.contains(tableModel.type)) {
                    //TODO: setSettingsIssueCell?
                }

                switchCell.mainText.setText(tableModel.mainText);

                if(tableModel.type == TableItemModel.TableItemType.notifications) {
                    //TODO: make sure notifications exist
                    switchCell.mainSwitch.setChecked(accessory.loadStringValue(KeychainStringSuffixMapping.apns) != null);
                    // Toggling hands the new state and the cell to updateNotifications, which
                    // shows a spinner for the request.
                    switchCell.switchPressed = new SwitchCell.SwitchPressedCallback() {
                        @Override
                        public void callback(boolean state, SwitchCell cell) {
                            AccessorySettingsAdapter.this.updateNotifications(state, cell);
                        }
                    };
                }
            }break;
            case textFieldCell: {
                StringEditCell editCell = ((AccessorySettingsContainerCell)convertView).getStringEditCell();

                if(accessory.settingsIssues.contains(tableModel.type)) {
                    //TODO: setSettingsIssueCell?
                }

                editCell.mainText.setText(tableModel.mainText);

                switch (tableModel.type) {

                }

                editCell.edittext.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every row is selectable, which lets the activity's child click listener receive taps.
        return true;
    }

    public void showDeviceIDAlert() {
        if(accessory != null) {
            // The accessory's mName is shown as the device identifier; a null or blank name shows
            // no dialog.
            String deviceIdentifier = accessory.mName;
            if (deviceIdentifier != null && !deviceIdentifier.trim().isEmpty() && mContext != null) {
                OneLinkAlertDialog.showInformationalDialog(mContext.getResources().getString(R.string.DeviceID1Devicetifier), deviceIdentifier);
            }
        }
    }

    public void showFirmwareVersion() {
        if(accessory != null) {
            // Nothing is shown when the firmware characteristic is missing or its text is blank.
            Object firmwareValue = accessory.getCharacteristicValue(OneLinkCharacteristicMapping.firmwareVersion, null);
            if (firmwareValue != null)
            {
                String fwVersion = firmwareValue.toString();
                if (fwVersion != null && !fwVersion.trim().isEmpty() && mContext != null) {
                    OneLinkAlertDialog.showInformationalDialog(mContext.getResources().getString(R.string.Firmware1Version), fwVersion);
                }
            }
        }
    }

    // Accessory Remove

    public void onUnpairDeviceClick() {
        // Unpairs without a factory reset; onFactoryResetClick takes the same path with the reset
        // flag set.
        this.removeAccessoryFromHome(this.accessory, false);
    }

    public void onFactoryResetClick() {
        this.removeAccessoryFromHome(this.accessory, true);
    }

    /**
     * Builds the unpair action with three callbacks: the first removes the spinner, the second
     * reopens SlideOutMenuActivity with FLAG_ACTIVITY_CLEAR_TOP so activities above an existing
     * instance are cleared, and the third does nothing. The confirmation alert is shown only when
     * a top activity exists; otherwise nothing happens.
     */
    void removeAccessoryFromHome(OneLinkAccessoryDataModel accessory, boolean factoryResetDevice) {
        UnpairAction unpairAction = new UnpairAction(accessory, OneLinkDataManager.getInstance().getCurrentHome(),
                factoryResetDevice,
                new CommonCallback() {
                    @Override
                    public void completionHandler(Object response, Exception error) {
                        SpinnerUtility.getInstance().removeSpinner();
                    }
                },
                new CommonCallback() {
                    @Override
                    public void completionHandler(Object response, Exception error) {
                        Activity activity = LifeCycleManager.getInstance().topActivity;
                        if (activity != null) {
                            Intent intent = new Intent(activity, SlideOutMenuActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }
                },
                new CommonCallback() {
                    @Override
                    public void completionHandler(Object response, Exception error) {
                    }
                });

        Activity activity = LifeCycleManager.getInstance().topActivity;
        if( activity != null) {
            unpairAction.showUnpairAlertController(activity);
        }

    }

    // Restart Accessory

    public void didPressRestart() {
        alertForRestartAccessory(this.accessory);
    }

    /**
     * While the accessory reports smoke or CO detected, the dialog explains why and offers only
     * cancel, so a restart cannot be confirmed. Otherwise OK restarts the device. The layout is
     * inflated from the adapter's context, but the dialog is built on the top activity, and
     * nothing is shown without one.
     */
    private void alertForRestartAccessory(final OneLinkAccessoryDataModel localDeviceToRemove) {
        AlarmState alarmState = localDeviceToRemove.getAlarmState();
        final Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if(topActivity != null && mContext != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View embeddedLayout = inflater.inflate(R.layout.dialog, null);
            TextView titleView = (TextView) embeddedLayout.findViewById(R.id.title);
            TextView messageView = (TextView) embeddedLayout.findViewById(R.id.message);
            titleView.setText(R.string.RESTART_DEVICE_STRING);

            AlertDialog.Builder builder = new AlertDialog.Builder(topActivity,R.style.OLDialogTheme);
            // Cancelable, so a back press or outside tap closes the dialog without a restart.
            builder.setCancelable(true);

            builder.setView(embeddedLayout);

            if(alarmState == AlarmState.SMOKE_DETECTED || alarmState == AlarmState.CO_DETECTED) {
                messageView.setText(R.string.RESTART_DEVICE_ALARM_DIALOG_TEXT);
            } else {
                messageView.setText(R.string.RESTART_DEVICE_DIALOG_TEXT);
                builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartAccessory(localDeviceToRemove);
                    }
                });
            }

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    void restartAccessory(OneLinkAccessoryDataModel accessory) {
        // The result callback ignores the error, so the user gets no feedback on whether the
        // restart succeeded.
        RestartDeviceOperation operation = new RestartDeviceOperation(accessory, new RestartDeviceOperation.RestartDeviceOperationCallback() {
                    @Override
                    public void callback(Error error) {
                    }
                }
        );
        operation.main();
    }

    /**
     * Requires a top activity; with none, this throws NullPointerException.
     */
    void navigateOut() {
        LifeCycleManager.getInstance().topActivity.finish();
    }

    void updateNotifications(boolean state, SwitchCell cell) {
        // The spinner is shown before the request and removed in its completion whatever the
        // error, so the completion handler must always be called.
        SpinnerUtility.getInstance().displaySpinner();
        OneLinkDataManager.getInstance().updateNotifications(state, cell, new CommonCallback() {
            @Override
            public void completionHandler(Object response, Exception error) {
                SpinnerUtility.getInstance().removeSpinner();
            }
        });
    }

    /**
     * Replaces both the sections and the accessory, then asks the list to redraw every row from
     * the new data.
     */
    public void setData(List<TableItemModel.ItemSectionAndCell> sections, OneLinkAccessoryDataModel accessory) {
        this.sections = sections;
        this.accessory = accessory;
        notifyDataSetChanged();
    }


    /**
     * Stored as the header view's tag so a recycled header reuses its title view without another
     * lookup.
     */
    public static class GroupHolder {
        TextView title;
    }
    public static class ChildHolder {
        TextView mainText, subText;
        Button btn;
        EditText edittext;
    }
}
