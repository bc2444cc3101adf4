/*
 * Holds a user's identity and credentials, loading email, id, token and authentication from the
 * Keychain when constructed and writing them back through saveValuesToKeychain. password is never
 * read from or written to the Keychain, and the token is kept as a one-entry map keyed
 * Authorization. resetUser and clearKeychain both remove stored credentials, but resetUser keeps
 * the email, while clearKeychain removes all four entries from storage and leaves the fields
 * untouched.
 */
package com.veltarix.onelink.core.models;

import com.veltarix.onelink.Managers.enums.UserKeychainKeys;
import com.veltarix.onelink.core.helpers.Keychain;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class User {
    public String id;
    public String email;
    public String password;
    public String meta;
    public Map<String, String> token;
    public String authentication;

    public User() {
        loadValuesFromKeychain();
    }

// MARK: - Getter methods

    private void loadValuesFromKeychain() {
        String userEmail = Keychain.getInstance().loadString(UserKeychainKeys.email.toString());
        if (userEmail != null) {
            this.email = userEmail;
        }

        String userId = Keychain.getInstance().loadString(UserKeychainKeys.userID.toString());
        if (userId != null) {
            this.id = userId;
        }

        final String tokenString = Keychain.getInstance().loadString(UserKeychainKeys.token.toString());
        if (tokenString != null) {
            // The stored string is wrapped as is; it already holds the full header value, because
            // saveValuesToKeychain stores the map's Authorization entry unchanged.
            this.token = new HashMap<String, String>() {{ put("Authorization", tokenString); }};
        }

        String auth = Keychain.getInstance().loadString(UserKeychainKeys.authentication.toString());
        if (auth != null) {
            this.authentication = auth;
        }
    }

// MARK: - Setter methods

    public void saveValuesToKeychain() {
        // An empty email, id or authentication is treated like null and deletes the stored entry,
        // but the token is deleted only when the map or its entry is null, so an empty token
        // string is saved.
        if (email != null && !Objects.equals(email, "")) {
            Keychain.getInstance().save(UserKeychainKeys.email.toString(), email);
        } else {
            Keychain.getInstance().delete(UserKeychainKeys.email.toString());
        }

        if (id != null && !Objects.equals(id, "")) {
            Keychain.getInstance().save(UserKeychainKeys.userID.toString(), id);
        } else {
            Keychain.getInstance().delete(UserKeychainKeys.userID.toString());
        }

        if (token != null && (token.get("Authorization") != null)) {
            Keychain.getInstance().save(UserKeychainKeys.token.toString(), token.get("Authorization"));
        } else {
            Keychain.getInstance().delete(UserKeychainKeys.token.toString());
        }

        if (authentication != null && (!Objects.equals(authentication, ""))) {
            Keychain.getInstance().save(UserKeychainKeys.authentication.toString(), authentication);
        } else {
            Keychain.getInstance().delete(UserKeychainKeys.authentication.toString());
        }
    }

// MARK: - Authentication methods

    public void clearKeychain() {
        Keychain.getInstance().delete(UserKeychainKeys.email.toString());
        Keychain.getInstance().delete(UserKeychainKeys.userID.toString());
        Keychain.getInstance().delete(UserKeychainKeys.token.toString());
        Keychain.getInstance().delete(UserKeychainKeys.authentication.toString());
    }

    /**
     * Encodes the email and password just entered, replacing what was stored before.
     */
    public void encodeAuthenticationInfo() {
        encodeAuthenticationInfo(true);
    }

    /**
     * With combineNewValues false, an existing authentication is kept; the public overload passes
     * true, so it re-encodes whenever email and password are both set and otherwise leaves
     * authentication unchanged.
     */
    void encodeAuthenticationInfo(boolean combineNewValues) {
        // Encoding is only possible if we have an email and password
        if (authentication == null || combineNewValues) {
            if (email != null && password != null) {
                UserAuthentication ua = new UserAuthentication(this.email, this.password);
                authentication = ua.getValue();
            }
        }
    }

    /**
     * Builds a new map without changing this.token; for example, abc becomes Authorization: Token
     * abc.
     */
    public Map<String, String> stringToToken(final String tokenString) {
        return new HashMap<String, String>() {{ put("Authorization", buildTokenValue(tokenString)); }};
    }

    private String buildTokenValue(String tokenString) {
        return "Token " + tokenString;
    }

    /**
     * Clears authentication, token and id, then saves, which deletes their Keychain entries; email
     * stays stored and password is untouched.
     */
    public void resetUser() {
        authentication = null;
        token = null;
        id = null;
        saveValuesToKeychain();
    }
}
