/*
 * Names three login states, each with a string value that toString returns and mutable user slots
 * shared by every reference to that constant.
 */
package com.veltarix.onelink.Managers;

import com.veltarix.onelink.core.models.UnverifiedUser;
import com.veltarix.onelink.core.models.User;

public enum UserLogInState {
    loggedOut("loggedOut"),
    unverified("unverified"),
    loggedIn("loggedIn");

    private final String mValue;
    public User user;
    public UnverifiedUser unverifiedUser;


    UserLogInState(final String state) {
        mValue = state;
    }



    /**
     * Overloads rather than overrides Object.equals, so it applies only when the argument's static
     * type is UserLogInState; a null argument throws.
     */
    public boolean equals(UserLogInState otherState) {
        return mValue.equals(otherState.toString());
    }

    @Override
    public String toString() {
        return mValue;
    }

}
