/*
 * Plain holder for token data, with four public string fields that stay null until assigned;
 * expires_in is kept as text, not as a number.
 */
package com.zentalia.alexa.model;

public class AlexaLoginItem {
    public String access_token;
    public String refresh_token;
    public String token_type;
    public String expires_in;

    /**
     * Prints both tokens in full, along with the type and expiry.
     */
    public String toString() {
        return "AlexaLoginItem{" +
                "access_token='" + access_token + '\'' +
                ", refresh_token='" + refresh_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", expires_in='" + expires_in + '\'' +
                '}';
    }
}
