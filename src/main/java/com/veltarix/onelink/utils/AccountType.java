/*
 * Lists the account kinds; each constant carries a string equal to its own name, which toString
 * returns.
 */
package com.veltarix.onelink.utils;

public enum AccountType {
    onelink("onelink"), alexa("alexa"), alexaSkill("alexaSkill"), amazonMyMusic("amazonMyMusic"), spotify("spotify"), iheartradio("iheartradio"), pandora("pandora"), tunein("tunein"), siriusxm("siriusxm"), amazonMusic("amazonMusic");

    private final String mValue;

    AccountType(String value) {
        this.mValue = value;
    }

    /**
     * Overloads rather than overrides Object.equals by comparing the string values; a null
     * argument throws NullPointerException.
     */
    public boolean equals(AccountType value) {
        return mValue.equals(value.toString());
    }

    @Override
    public String toString() {
        return mValue;
    }
}
