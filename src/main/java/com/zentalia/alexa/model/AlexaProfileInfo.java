/*
 * Public profile settings: url starts with a default endpoint, and every other field starts empty.
 */
package com.zentalia.alexa.model;

public class AlexaProfileInfo {
    public String name = "";
    public String dsn = "";
    public String url = "https://profile-server.example:3000";
    public String client_id = "";
    public String client_secret = "";
}
