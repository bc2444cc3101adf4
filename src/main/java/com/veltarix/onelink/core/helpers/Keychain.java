/*
 * Wraps one SecurePreferences file, keychain.xml, as a lazily created singleton for reading,
 * saving, removing and listing string entries. Each call passes the key name, not the value, to
 * OnboardingManager for reporting.
 */
package com.veltarix.onelink.core.helpers;

import android.util.Log;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.Managers.OnboardingManager;
import com.veltarix.onelink.Managers.enums.UserKeychainKeys;
import com.securepreferences.SecurePreferences;

import java.util.Map;

public class Keychain {
    private static final String LOG_TAG = Keychain.class.getSimpleName();

    private static Keychain instance;
    SecurePreferences securePreferences;
    //---------------------------------------------------
    // initialize the singleton
    Keychain() {
        // Only getInstance should construct; building a second instance after one exists throws.
        if (instance != null) {
            throw new RuntimeException("need to use 'getInstance' method to get instance");
        }
        securePreferences = new SecurePreferences(Application.getInstance().getApplicationContext()
                , "KEYCHAIN_PASSWORD_PLACEHOLDER", "keychain.xml");
    }
    public static Keychain getInstance() {
        if (instance == null) {
            instance = new Keychain();
        }
        return instance;
    }
    public String loadString(String key) {
        Log.d(LOG_TAG, "securePreferences loadString: key: " + key);
        OnboardingManager.getInstance().securePreferencesLoadString("key: " + key);
        // Returns null when the key is absent.
        return securePreferences.getString(key, null);
    }
    public void save(String key, String value) {
        SecurePreferences.Editor editor = securePreferences.edit();
        editor.putString(key, value);
        OnboardingManager.getInstance().genericMessage("securePreferences save: key: " + key );
        // apply() updates the in-memory values at once and writes the file in the background,
        // reporting no failure to the caller.
        editor.apply();
    }

    public void delete(String key){
        OnboardingManager.getInstance().genericMessage("Deleting keychain item: " + key);
        SecurePreferences.Editor editor = securePreferences.edit();
        // Removing an absent key changes nothing.
        editor.remove(key);
        OnboardingManager.getInstance().genericMessage("securePreferences delete: key: " + key );
        editor.apply();
    }

    public void clear() {
        OnboardingManager.getInstance().genericMessage("SecurePreferences clear...");
        SecurePreferences.Editor editor = securePreferences.edit();
        Map<String, String> allEntries = securePreferences.getAll();
        // Every key present is removed, not just the ones listed in UserKeychainKeys. getAll()
        // gives the stored (hashed) keys, which remove() would hash again, so the file is cleared
        // as a whole.
        for (String key : allEntries.keySet()) {
            // The loop only reports each stored key; the removal itself is done by clear() below.
            OnboardingManager.getInstance().genericMessage("SecurePreferences remove: entry: " + key );
        }
        editor.clear();
        editor.apply();
    }

    /**
     * Builds one line per UserKeychainKeys constant, using the constant's toString as the key and
     * an empty string when absent. Entries stored under other keys are not listed, and only key
     * names go to the log.
     */
    public String showAll(){
        String toastMesage = "";
        securePreferences.edit();
        for (UserKeychainKeys entry : UserKeychainKeys.values()) {
            toastMesage += "\nsecurePreferences: " + entry + " = " + securePreferences.getString(entry.toString(), "");
            Log.d(LOG_TAG, "securePreferences: " + entry);
        }
        return toastMesage;
    }
}
