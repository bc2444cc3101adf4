/*
 * Joins one fixed base address with resource paths to give every account, portal, data-source and
 * device endpoint the app calls, and returns the fixed tokens used with them. Each method builds a
 * new string on every call and keeps no state. The Devices paths all share the DEVICES_URL prefix.
 */
package com.veltarix.onelink.core.services;

/**
 * Tokens and addresses of the account and device portal. The values here are placeholders for
 * the real service.
 */
public class ServiceConstants {

    static final String BASE_URL = "https://portal.vendor.example/api/v1";

    public static class Tokens {
        public static String planId() {
            return "PLAN_ID_PLACEHOLDER";
        }

        public static String onelinkToken() {
            return "ONELINK_TOKEN_PLACEHOLDER";
        }
    }

    public static class Paths {
        /**
         * The singular "/user" path is separate from the plural users() path that the per-user
         * paths below build on.
         */
        public static String user() {
            return BASE_URL + "/user";
        }

        public static String users() {
            return BASE_URL + "/users";
        }

        /**
         * Ends with "/" because the account's email is appended.
         */
        public static String accounts() {
            return BASE_URL + "/accounts/";
        }

        /**
         * For example usersToken("42") gives users() + "/42/token".
         */
        public static String usersToken(String id) {
            return users() + "/" + id + "/token";
        }

        public static String resetPassword() {
            return BASE_URL + "/reset_password";
        }

        public static String thisPortals() {
            return BASE_URL + "/portals";
        }

        public static String portalByID(String id) {
            return thisPortals() + "/" + id;
        }

        /**
         * The id and count are inserted as given, so the id must already be a valid path segment.
         * For example dataSourceByID("abc", 10) ends in "/data-sources/abc/data?limit=10".
         */
        public static String dataSourceByID(String id, int count) {
            return BASE_URL + "/data-sources/" + id + "/data?limit=" + count;
        }

        /**
         * This is the same path as dataSourceByID, without the limit query.
         */
        public static String saveListToDataSource(String id) {
            return BASE_URL + "/data-sources/" + id + "/data";
        }

        public static String updateUserPreferences(String id) {
            return users() + "/" + id + "/preferences";
        }

        public static String mapUsers() {
            return BASE_URL + "/user_links";
        }

        public static class Devices {
            /**
             * Package-private and built once from BASE_URL; each method below appends one action
             * to it.
             */
            static final String DEVICES_URL = BASE_URL + "/devices";

            public static String access() {
                return DEVICES_URL + "/access";
            }

            public static String getData() {
                return DEVICES_URL + "/get_data";
            }

            public static String setData() {
                return DEVICES_URL + "/set_data";
            }

            public static String subscribe() {
                return DEVICES_URL + "/subscribe";
            }

            public static String unsubscribe() {
                return DEVICES_URL + "/unsubscribe";
            }

            public static String setBadgeCount() {
                return DEVICES_URL + "/badge_count";
            }
        }
    }
}
