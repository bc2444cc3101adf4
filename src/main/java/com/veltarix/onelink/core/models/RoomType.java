/*
 * Lists room locations, each holding a key string that toString returns and that names the Android
 * string resource with its localized label. intValue and init convert between constants and the
 * integer codes 0 to 14, and allValues, allRawValues and allRawLocalValues return every room in
 * declaration order as constants, keys or localized labels. Labels are looked up at call time
 * through the Context passed in, so each key must match a string resource name.
 */
package com.veltarix.onelink.core.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum RoomType {
    NoLocation("NO_LOCATION"),
    Basement("BASEMENT"),
    ChildsBedroom("CHILD_BEDROOM"),
    Den("DEN"),
    DiningRoom("DINING_ROOM"),
    Downstairs("DOWNSTAIRS"),
    FamilyRoom("FAMILY_ROOM"),
    GuestBedroom("GUEST_BEDROOM"),
    Hallway("HALLWAY"),
    Kitchen("KITCHEN"),
    LivingRoom("LIVING_ROOM"),
    MasterBedroom("MASTER_BEDROOM"),
    Office("OFFICE"),
    UtilityRoom("UTILITY_ROOM"),
    LaundryRoom("LAUNDRY_ROOM");

    /**
     * Mutable through setValue; because each enum constant is a single shared instance, a change
     * affects toString, equalsValue and resource lookups for that room everywhere in the process.
     */
    private String mValue;

    private RoomType(String value) {
        mValue = value;
    }

    public void setValue(String newValue) {
        mValue = newValue;
    }

    /**
     * Case-sensitive comparison against the key; a null otherName gives false.
     */
    public boolean equalsValue(String otherName) {
        return (mValue.equals(otherName));
    }

    /**
     * Compares keys, since toString returns the key; a null value throws NullPointerException.
     */
    public boolean equalsValue(RoomType value) {
        return (mValue.equals(value.toString()));
    }

    public static List<RoomType> allValues() {
        return Arrays.asList(NoLocation, Basement, ChildsBedroom, Den, DiningRoom, Downstairs, FamilyRoom, GuestBedroom, Hallway, Kitchen, LivingRoom, MasterBedroom, Office, UtilityRoom, LaundryRoom);
    }

    /**
     * Keys in declaration order, so the first entry is NO_LOCATION.
     */
    public static List<String> allRawValues() {
        List<String> rawValues = new ArrayList<>(RoomType.allValues().size());
        for (RoomType room : RoomType.allValues()) {
            rawValues.add(room.toString());
        }
        return rawValues;
    }

    /**
     * If no string resource has the key's name, getIdentifier returns 0 and getString throws
     * Resources.NotFoundException.
     */
    public String description(Context ctx) {
        int resID = ctx.getResources().getIdentifier(this.mValue, "string", ctx.getPackageName());
        String roomDescription = ctx.getString(resID);
        return roomDescription;
    }

    /**
     * Does not read this constant; every call returns all fifteen labels in the same order as
     * allRawValues.
     */
    public List<String> allRawLocalValues(Context ctx) {
        List<String> rawValues = new ArrayList<>(RoomType.allRawValues().size());
        for (String room : RoomType.allRawValues()) {
            int resID = ctx.getResources().getIdentifier(room, "string", ctx.getPackageName());
            rawValues.add(ctx.getString(resID));
        }
        return rawValues;
    }

    /**
     * For example, Kitchen gives 9, and init(9) gives Kitchen back.
     */
    public Integer intValue() {
        return this.mapToInt();
    }

    public static RoomType init(int index) {
        return mapToRoomType(index);
    }

    /**
     * Codes are written out explicitly, so they stay fixed if the constants are reordered; they
     * currently run 0 to 14 in declaration order, and the default is unreachable because every
     * constant has a case.
     */
    private Integer mapToInt() {
        Integer roomType = 0;
        switch (this) {
            case NoLocation:
                roomType = 0;
                break;
            case Basement:
                roomType = 1;
                break;
            case ChildsBedroom:
                roomType = 2;
                break;
            case Den:
                roomType = 3;
                break;
            case DiningRoom:
                roomType = 4;
                break;
            case Downstairs:
                roomType = 5;
                break;
            case FamilyRoom:
                roomType = 6;
                break;
            case GuestBedroom:
                roomType = 7;
                break;
            case Hallway:
                roomType = 8;
                break;
            case Kitchen:
                roomType = 9;
                break;
            case LivingRoom:
                roomType = 10;
                break;
            case MasterBedroom:
                roomType = 11;
                break;
            case Office:
                roomType = 12;
                break;
            case UtilityRoom:
                roomType = 13;
                break;
            case LaundryRoom:
                roomType = 14;
                break;
            default:
                roomType = 0;
                break;
        }

        return roomType;
    }

    /**
     * Inverse of mapToInt; any index outside 0 to 14, such as -1 or 15, yields NoLocation, so
     * out-of-range codes decode without an exception.
     */
    private static RoomType mapToRoomType(int index) {
        RoomType roomType = NoLocation;
        switch (index) {
            case 0:
                roomType = NoLocation;
                break;
            case 1:
                roomType = Basement;
                break;
            case 2:
                roomType = ChildsBedroom;
                break;
            case 3:
                roomType = Den;
                break;
            case 4:
                roomType = DiningRoom;
                break;
            case 5:
                roomType = Downstairs;
                break;
            case 6:
                roomType = FamilyRoom;
                break;
            case 7:
                roomType = GuestBedroom;
                break;
            case 8:
                roomType = Hallway;
                break;
            case 9:
                roomType = Kitchen;
                break;
            case 10:
                roomType = LivingRoom;
                break;
            case 11:
                roomType = MasterBedroom;
                break;
            case 12:
                roomType = Office;
                break;
            case 13:
                roomType = UtilityRoom;
                break;
            case 14:
                roomType = LaundryRoom;
                break;
            default:
                roomType = NoLocation;
                break;

        }
        return roomType;
    }

    /**
     * Returns the key, not the constant name, so ChildsBedroom prints as CHILD_BEDROOM, while
     * valueOf still expects the constant name.
     */
    @Override
    public String toString() {
        return this.mValue;
    }
}
