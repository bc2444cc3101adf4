/*
 * Lists the item kinds used to build generic cells and what-you-need items. Neither constructor
 * switch handles custom, which leaves their fields at defaults.
 */
package com.veltarix.onelink.Products.structs;

public enum AccessoryWhatYouNeedType {
    batteryAlarm,
    mountingBracket,
    screwAnchors,
    pencil,
    ladder,
    philipsScrewdriver,
    drill,
    hammer,
    wifi,
    powerOutlet,
    notificationLowBattery,
    notificationCO,
    notificationSmoke,
    notificationOutOfRangeTemperature,
    notificationOutOfRangeHumidity,
    notificationRespiration,
    alexaTalkingWeatherCell,
    alexaTalkingMusicCell,
    alexaTalkingTimerCell,

    custom
}
