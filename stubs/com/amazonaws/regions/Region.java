// Stands in for com.amazonaws.regions.Region of the AWS Android SDK (aws-android-sdk-core).
package com.amazonaws.regions;

public final class Region {
    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }

    public String getName() {
        return region.getName();
    }

    /** The region's name, as in "iot." + region + ".amazonaws.com". */
    @Override
    public String toString() {
        return getName();
    }
}
