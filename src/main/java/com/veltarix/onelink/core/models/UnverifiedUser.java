/*
 * Pairs an email with an auth token; a null email becomes an empty string, while a null token
 * stays null.
 */
package com.veltarix.onelink.core.models;

public class UnverifiedUser {
    public String email;
    public String authentication;

    public UnverifiedUser(String emailAddress, String authToken) {
        if (emailAddress == null) {
            emailAddress = "";
        }
        this.email = emailAddress;
        this.authentication = authToken;
    }
}
