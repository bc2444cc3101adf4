/*
 * Checks whether a string parses as a JSON object with a shared Gson instance.
 */
package com.veltarix.onelink.utils;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson gson = new Gson();

    private JsonUtil() {

    }

    public static boolean isJSONValid(String jsonInString) {
        boolean valid = false;

        try {
            // Only text wrapped in braces is parsed, so "[1]" returns false; null input throws
            // inside the try and also returns false.
            if (jsonInString.startsWith("{") && jsonInString.endsWith("}")) {
                gson.fromJson(jsonInString, Object.class);
                valid = true;
            }
        } catch (Exception ignored) {
            valid = false;
        }

        return valid;
    }
}
