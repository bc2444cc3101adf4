/*
 * Maps each user-data storage key to its stored string, so toString gives that string (for example
 * "UserId" for userID) instead of the constant name, and equals compares those strings.
 */
package com.veltarix.onelink.Managers.enums;

public enum UserKeychainKeys {
    authentication("UserAuthentication"),
    email("UserEmail"),
    userID("UserId"),
    token("Token"),
    awsSignupEmail("AWSSignUpEmail"),
    mobileToken("MobileToken"),
    firstRun("FirstRun"),
    termsAccepted("termsAccepted"),
    awsSubscriptionList("AWSSubscriptionList"),
    awsDeviceList("AWSDeviceList"),
    awsRemovedList("AWSRemovedList");

    private final String mValue;

    UserKeychainKeys(String state) {
        this.mValue = state;
    }

    public boolean equals(UserKeychainKeys state) {
        return (mValue.equals(state.toString()));
    }

    public String toString() {
        return mValue;
    }
}
