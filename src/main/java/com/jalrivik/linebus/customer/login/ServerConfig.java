/*
 * Builds the app's server endpoints from AppEnvironment.environment once, when the class loads,
 * and holds push and session tokens on one shared instance. Environments 1, 2 and 3 select
 * different API bases, and any other value falls back to the base used for 2. The track base has
 * its own host only for 1. The tokens live only in this object's fields, and nothing here saves
 * them.
 */
package com.jalrivik.linebus.customer.login;

import android.os.Environment;

import com.jalrivik.linebus.customer.AppEnvironment;

import java.net.MalformedURLException;
import java.net.URL;

public class ServerConfig {
    public static final int environmentId = AppEnvironment.environment;
    // 1 is the real server; other values let the track map draw fixed test coordinates.
    public static final int serverMode = 1;
    public static final String authCodeUrl = getBaseUrl() + "/api/auth/generateauthcode";
    public static final String authCodeLoginUrl = getBaseUrl() + "/api/auth/authCodeLogin";
    public static final String versionCheckUrl = getBaseUrl() + "/api/app/version/check";

    private String pushToken;
    private String sessionToken;
    /**
     * Evaluated at class load from the external storage root plus a fixed folder name.
     */
    public static final String cacheDir = Environment.getExternalStorageDirectory() + "/ecm-customer-cache/";

    public static final String appConfigUrl = getBaseUrl() + "/api/configuration/app";
    /**
     * This field must stay above the two track URLs because static fields initialise in text
     * order. If it moved below them, trackBaseUrl would still be null and both URLs would begin
     * with "null".
     */
    public static final String trackBaseUrl = getTrackBaseUrl();
    public static final String scheduleTrackUrl = trackBaseUrl + "schedule/op-track";
    public static final String busTrackUrl = trackBaseUrl + "bus/op-track";

    private ServerConfig() { }

    /**
     * Returns the host part of the base URL; a malformed base is logged and gives an empty string.
     */
    static String getHost() {
        String baseUrl = getBaseUrl();
        try {
            URL url = new URL(baseUrl);
            return url.getHost();
        } catch (MalformedURLException ex) {
            Logger.logException(ex.getMessage(), ex);
            return "";
        }
    }

    public static String getBaseUrl() {
        if (AppEnvironment.environment == 1) {
            return "https://www.rider-portal.example";
        } else if (AppEnvironment.environment == 2) {
            return "https://dev.rider-portal.example";
        } else if (AppEnvironment.environment == 3) {
            return "https://beta.rider-portal.example";
        }

        return "https://dev.rider-portal.example";
    }

    /**
     * The JVM creates the instance once, when the first call here loads InstanceHolder.
     */
    public static ServerConfig getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final ServerConfig instance = new ServerConfig();
    }

    private static String getTrackBaseUrl() {
        if (AppEnvironment.environment == 1) {
            return "http://geo.rider-portal.example/api/v1/";
        } else if (AppEnvironment.environment == 2) {
            return "http://203.0.113.10/api/v1/";
        } else if (AppEnvironment.environment == 3) {
            return "http://203.0.113.10/api/v1/";
        }

        return "http://203.0.113.10/api/v1/";
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
