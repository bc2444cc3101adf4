package com.veltarix.onelink.Managers.enums;

/**
 * Describes the various user states that may exist in the local app.
 *
 */

public enum UserState {
    /**
     * The integer values are exposed through toInt, so they must stay stable and ordered as
     * listed.
     */
    noUserExists(0),
    anonymousUserExists(1),
    anonymousUserLoggedIn(2),
    namedUserExists(3),
    namedUserLoggedIn(4);


    private final int mValue;
    UserState(int value) {
        this.mValue = value;
    }

    public int toInt() {
        return mValue;
    }
}
