/*
 * Builds the display data for one list cell from an AccessoryWhatYouNeedType. The constructor
 * reads the cell text from the application's string resources, or from a fixed literal for a few
 * types. It also picks a drawable resource id and chooses the cell identifier that decides which
 * cell layout the list uses. All lookups go through Application.getInstance(), so the application
 * object must exist before any instance is built.
 */
package com.veltarix.onelink.Products.structs;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Helpers.Utils.CellIdentifierConstants;
import com.veltarix.onelink.R;

public class AccessoryGenericCellData implements Parcelable {
    public CharSequence text = "";
    public CharSequence subText = "";
    /**
     * Holds a drawable resource id, not a name. It stays 0 for the notification and Alexa types
     * because their cases assign no drawable.
     */
    public int imageName = 0;
    /**
     * This is the default layout for item rows. Only mountingBracket switches to instructionCell,
     * while the notification and Alexa types switch to notificationCell.
     */
    public CellIdentifierConstants cellIdentifier = CellIdentifierConstants.whatYouNeedTableViewCell;

    @Override
    public int describeContents() {
        // Returns 0 per the Parcelable contract, which signals that the contents hold no special
        // objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Fills text, image id and cell identifier from the given type. For example, drill gives the
     * drill string, need_drill_icon and the default whatYouNeedTableViewCell. notificationCO gives
     * its string, image 0 and notificationCell.
     */
    public AccessoryGenericCellData(AccessoryWhatYouNeedType whatYouNeedType) {
        // Resources come from the application context, so these lookups don't need an activity.
        Resources res = Application.getInstance().getApplicationContext().getResources();
        switch (whatYouNeedType) {
            case batteryAlarm:
                this.text = res.getString(R.string.WhatYouN1BatternAlarm);
                this.imageName = R.drawable.need_alarm_icon;
                break;
            case mountingBracket:
                this.text = res.getString(R.string.WhatYouN2Mountiracket);
                this.imageName = R.drawable.need_bracket_icon;
                // This is the only item type that uses the instruction cell layout.
                this.cellIdentifier = CellIdentifierConstants.instructionCell;
                break;
            case screwAnchors:
                this.text = res.getString(R.string.WhatYouN3Screwnnchors);
                this.imageName = R.drawable.need_screws_icon;
                break;
            case pencil:
                this.text = res.getString(R.string.WhatYouN4Pencil);
                this.imageName = R.drawable.onboarding_pencil;
                break;
            case ladder:
                // Set from a literal rather than a string resource, so this label is the same in
                // every locale.
                this.text = "Ladder";
                this.imageName = R.drawable.onboarding_ladder;
                break;
            case philipsScrewdriver:
                this.text = res.getString(R.string.SCREWDRIVER);
                this.imageName = R.drawable.onboarding_screwdriver;
                break;
            case drill:
                this.text = res.getString(R.string.WhatYouN6Drill);
                this.imageName = R.drawable.need_drill_icon;
                break;
            case hammer:
                this.text = res.getString(R.string.WhatYouN7Hammer);
                this.imageName = R.drawable.need_hammer_icon;
                break;
            case wifi:
                this.text = res.getString(R.string.ONBOARDING_WIFI_PASSWORD);
                this.imageName = R.drawable.onboarding_wifi;
                break;
            case powerOutlet:
                this.text = res.getString(R.string.WALL_OUTLET);
                this.imageName = R.drawable.onboarding_power_outlet;
                break;
            case notificationCO:
                this.text = res.getString(R.string.ONBOARDING_NOTIFICATION_CO);
                // Notification rows keep imageName at 0 and rely on notificationCell for their
                // layout.
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case notificationSmoke:
                this.text = res.getString(R.string.ONBOARDING_NOTIFICATION_SMOKE);
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case notificationLowBattery:
                this.text = res.getString(R.string.ONBOARDING_NOTIFICATION_LOW_BATTERY);
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case notificationOutOfRangeHumidity:
                this.text = res.getString(R.string.ONBOARDING_NOTIFICATION_OUT_OF_RANGE_HUMIDITY);
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case notificationOutOfRangeTemperature:
                this.text = res.getString(R.string.ONBOARDING_NOTIFICATION_OUT_OF_RANGE_TEMPERATURE);
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case notificationRespiration:
                this.text = "Abnormal respiration rate is detected";
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case alexaTalkingWeatherCell:
                // The Alexa prompts are literal text shown in notification-style cells.
                this.text = "Alexa, what’s the weather?";
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case alexaTalkingMusicCell:
                this.text = "Alexa, play Spotify.";
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            case alexaTalkingTimerCell:
                this.text = "Alexa, set a timer for 15 minutes.";
                this.cellIdentifier = CellIdentifierConstants.notificationCell;
                break;
            // Every constant except custom has a case above, so only custom lands here. It keeps
            // empty text, image 0 and whatYouNeedTableViewCell.
            default:
                break;
        }
    }

    /**
     * Leaves every field at its declared default: empty text and subText, image 0 and
     * whatYouNeedTableViewCell.
     */
    public AccessoryGenericCellData() {

    }
}
