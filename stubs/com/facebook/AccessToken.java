// Stand-in for the Facebook SDK AccessToken: the user id and the profile that the log-in answer carried.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String userId;
    final JSONObject profile;

    public AccessToken(String userId, JSONObject profile) {
        this.userId = userId;
        this.profile = profile;
    }

    /** getUserId */
    public String r() {
        return userId;
    }
}
