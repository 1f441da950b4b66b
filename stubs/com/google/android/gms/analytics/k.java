// Stand-in for Google Analytics v4 Tracker (obfuscated name used by the app): nothing is sent
// anywhere; each hit is kept in `hits` (with the screen name set by Q0 under "&cd").
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class k {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    /** setScreenName */
    public void Q0(String screenName) {
        this.screenName = screenName;
    }

    /** send */
    public void O0(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }
}
