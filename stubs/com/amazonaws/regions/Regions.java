// Stands in for com.amazonaws.regions.Regions of the AWS Android SDK (aws-android-sdk-core): the
// region the app's cloud lives in.
package com.amazonaws.regions;

public enum Regions {
    /**
     * One region only, unlike the SDK enum.
     */
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
