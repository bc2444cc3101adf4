/*
 * Gives each list and collection cell, header and footer kind a fixed string identifier. toString
 * returns that identifier instead of the constant's name, so a constant can be passed wherever the
 * string form is expected. An extra equals overload compares the identifier with the string form
 * of a KeychainStringSuffixMapping.
 */
package com.veltarix.onelink.Helpers.Utils;

import com.veltarix.onelink.core.models.KeychainStringSuffixMapping;

/**
 * Enum to define various cell identifiers used throughout the app
 */
public enum  CellIdentifierConstants {
    /**
     * The identifier does not always equal the constant name, as here, where "StringActionCell"
     * adds a prefix the name lacks.
     */
    actionCell("StringActionCell"),
    editCell("StringEditCell"),
    accessoryDetailHistoryCell("AccessoryDetailHistoryCell"),
    accessoryListCell("AccessoryListCell"),
    serviceNameFooterView("ServiceNameFooterView"),
    buttonCell("ButtonCell"),
    slideOutTableViewMenuItem("SlideOutTableViewMenuItem"),
    selectProductTableViewCell("SelectProductTableViewCell"),
    createYourSpaceInputCell("CreateYourSpaceInputCell"),
    createYourSpaceLocationCell("CreateYourSpaceLocationCell"),
    OLHActionSheetItemCell("OLHActionSheetItemCell"),
    whatYouNeedTableViewCell("WhatYouNeedTableViewCell"),
    checkMarkCell("CheckMarkCell"),
    temperatureUnitCell("TemperatureUnitCell"),
    stringHeader("StringHeader"),
    stringFooter("StringFooter"),
    switchCell("SwitchCell"),
    showPMeshCell("ShowPMeshCell"),
    showToastsCell("ShowToastsCell"),
    blockPrimeMDNSCell("BlockPrimeMDNSCell"),
    installModeTableViewCell("InstallModeTableViewCell"),
    instructionCell("InstructionCell"),
    locationInstallInstructionCell("LocationInstallInstructionCell"),
    notificationCell("NotificationCell"),
    roomAccessoryCell("RoomAccessoryCell"),
    deviceInstructionNoteTableViewCell("DeviceInstructionNoteTableViewCell"),
    deviceInstructionPrecautionTableViewCell("DeviceInstructionPrecautionTableViewCell"),
    deviceInstructionTableViewCell("DeviceInstructionTableViewCell"),
    roomChangeFooter("RoomChangeFooter"),
    genericImageHelpCell("GenericImageHelpCell"),
    envirocamListCell("EnvirocamListCell"),
    bulletCell("BulletCell"),
    envirocamDetailHistoryCell("EnvirocamDetailHistoryCell"),
    headerCell("HeaderCell"),
    musicGroupCell("MusicGroupCell"),
    openSpeakerCollection("OpenSpeakerCollectionViewCell"),
    addSpeakerCollection("AddSpeakerCollectionViewCell"),
    OLHAcceleratorCollection("OLHAcceleratorCollectionViewCell"),
    deviceGlidingCollection("DeviceGlidingCollectionViewCell");

    /**
     * The identifier handed to the constructor; it is fixed per constant and never changes.
     */
    private final String mValue;

    CellIdentifierConstants(String value) { mValue = value; }

    /**
     * This overloads rather than overrides Object.equals, so equals(Object) keeps identity
     * comparison; the match is made on text only, for example accessoryListCell matches any
     * mapping whose toString is "AccessoryListCell".
     */
    public boolean equals(KeychainStringSuffixMapping characteristic) {
        return mValue.equals(characteristic.toString());
    }

    /**
     * name() still returns the Java constant name; for example openSpeakerCollection.name() is
     * "openSpeakerCollection" while toString() is "OpenSpeakerCollectionViewCell".
     */
    @Override
    public String toString() {
        return mValue;
    }
}
