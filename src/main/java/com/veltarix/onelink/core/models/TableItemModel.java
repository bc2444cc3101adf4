/*
 * Describes one row of a settings table: the item type chosen at construction fixes the row's main
 * label, the kind of cell it is drawn with and, for some items, the activity to open next.
 * getNibNameFromType turns the cell kind into a layout name, and ItemSectionAndCell groups item
 * types under a section title so a table can be built section by section. This class never changes
 * subText or isModal from their defaults.
 */
package com.veltarix.onelink.core.models;

import android.content.Context;

import com.veltarix.onelink.R;
import com.veltarix.onelink.activities.settings.ChooseAnnouncementSettingsActivity;
import com.veltarix.onelink.activities.settings.ChooseEqualizerSettingsActivity;
import com.veltarix.onelink.activities.settings.LanguageSettingsActivity;

import java.util.List;

public class TableItemModel {

    public enum TableViewCellType {
        stringActionCell,
        switchCell,
        textFieldCell,
        stringCell,
        buttonCell,
        unknown
    }


    //Table Item Enum

    public enum TableItemType {
        firmware,
        checkForUpdate,
        serial,
        button,
        notifications,
        battery,
        deviceID,
        home,
        announcement,
        room,
        language,
        IPAddress,
        cloverDCBatteryReplacement,
        restartDevice,
        unpairDevice,
        equalizer
    }


    // Properties
    public TableItemType type;
    /**
     * Field initializers run before the constructor body, so these defaults apply to any type that
     * mapTypeToCells leaves untouched, such as serial, whose main text stays empty.
     */
    public String mainText = "";
    public String subText = "";
    public TableViewCellType cellType = TableViewCellType.stringActionCell;
    public Class nextActivity = null;
    public Boolean isModal = false;
    /**
     * Used only by mapTypeToCells to read string resources.
     */
    private Context context;


    // Constructor
    public TableItemModel(Context activityCotext, TableItemType typeOfItem) {
        // context must be assigned before mapTypeToCells runs, because every case that sets
        // mainText reads resources through it; a null context throws for all types except serial
        // and checkForUpdate.
        context = activityCotext;
        type = typeOfItem;

        mapTypeToCells();
    }

    /**
     * stringActionCell, stringCell and unknown all map to StringActionCell, so those rows share a
     * layout and differ only in cellType; textFieldCell, which no item type here selects, maps to
     * StringEditCell.
     */
    public String getNibNameFromType() {
        String resName;
        switch (cellType) {
            case stringActionCell:
                resName = "StringActionCell";
                break;
            case stringCell:
                resName = "StringActionCell";
                break;
            case switchCell:
                resName = "SwitchCell";
                break;
            case buttonCell:
                resName = "ButtonCell";
                break;
            case textFieldCell:
                resName = "StringEditCell";
                break;
            case unknown:
                resName = "StringActionCell";
                break;
            default:
                resName = "StringActionCell";
                break;
        }
        return resName;
    }

    /**
     * For example, announcement keeps the default stringActionCell and sets nextActivity to
     * ChooseAnnouncementSettingsActivity, while battery becomes a stringCell with no next
     * activity.
     */
    private void mapTypeToCells() {
        switch (type) {
            case firmware:
                mainText = context.getResources().getString(R.string.Firmware1Version);
                cellType = TableViewCellType.stringCell;
                break;
            case serial:
                cellType = TableViewCellType.stringCell;
                break;
            case button:
                mainText = context.getResources().getString(R.string.FACTORY_RESET_STRING);
                cellType = TableViewCellType.buttonCell;
                break;
            case notifications:
                mainText = context.getResources().getString(R.string.Notifica1Receivations);
                cellType = TableViewCellType.switchCell;
                break;
            case battery:
                mainText = context.getResources().getString(R.string.BATTERY_LIFE);
                cellType = TableViewCellType.stringCell;
                break;
            case deviceID:
                mainText = context.getResources().getString(R.string.DeviceID1Devicetifier);
                cellType = TableViewCellType.stringCell;
                break;
            case home:
                mainText = context.getResources().getString(R.string.HomeTabl1Home);
                cellType = TableViewCellType.stringCell;
                break;
            case announcement:
                mainText = context.getResources().getString(R.string.Announce1Announcement);
                nextActivity = ChooseAnnouncementSettingsActivity.class;
                break;
            case equalizer:

                mainText = context.getResources().getString(R.string.EQUALIZER);
                nextActivity = ChooseEqualizerSettingsActivity.class;
                break;
            // room and cloverDCBatteryReplacement keep the default action cell but set no
            // nextActivity.
            case room:
                mainText = context.getResources().getString(R.string.RoomTabl1Room);
                break;
            case language:

                mainText = context.getResources().getString(R.string.Language1Language);
                nextActivity = LanguageSettingsActivity.class;
                break;
            case IPAddress:
                mainText = context.getResources().getString(R.string.IP_ADDRESS_STRING);
                cellType = TableViewCellType.stringCell;
                break;
            case cloverDCBatteryReplacement:
                mainText = context.getResources().getString(R.string.LOW_BATTERY_REPLACEMENT_SETTINGS);
                break;
            case unpairDevice:
                mainText = context.getResources().getString(R.string.UNPAIR_DEVICE);
                cellType = TableViewCellType.stringActionCell;
                break;
            case restartDevice:
                mainText = context.getResources().getString(R.string.RESTART_DEVICE_STRING);
                cellType = TableViewCellType.stringActionCell;
                break;
            // checkForUpdate keeps every default: empty main text, action cell and no next
            // activity.
            case checkForUpdate:
                break;
            default:
                break;
        }
    }


    // Create a static class ItemSectionAndCell
    public static class ItemSectionAndCell {
        /**
         * Stores the caller's list reference as given, so later changes to that list show up here.
         */
        public ItemSectionAndCell(String sectionName, List<TableItemType> cellTypes) {
            sectionTitle = sectionName;
            types = cellTypes;
        }

        public String sectionTitle;
        public List<TableItemType> types;
    }

}
