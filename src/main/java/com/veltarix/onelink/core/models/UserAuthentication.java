/*
 * Holds an HTTP Basic authorization value, given directly or built by OkHttp from an email and
 * password, and decodes it back into both parts.
 */
package com.veltarix.onelink.core.models;

import java.nio.charset.Charset;

import okhttp3.Credentials;

import okio.ByteString;

public class UserAuthentication {
    private final String value;

    public UserAuthentication(String value)
    {
        this.value = value;
    }

    public UserAuthentication(String email, String password)
    {
        this.value =  Credentials.basic(email, password);
    }

    // Returns an array with two elements
    // Position 0 is email
    // Position 1 is password
    public String[] extractCredentials()
    {
        String encoded = value.substring("Basic ".length());
        String[] values = ByteString.decodeBase64(encoded)
                .string(Charset.forName("ISO-8859-1")).split(":", 2);
        return values;
    }

    public String getValue() {
        return value;
    }
}
