/*
 * Holds string key-value settings for one playback in a HashMap: put overwrites earlier values,
 * get returns null for absent keys, and toDebugString prints one "key: value" line per entry in
 * hash order.
 */
package com.Obletra.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class PlaybackParams {

    private Map<String, String> params = new HashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String toDebugString() {

        StringBuilder sb = new StringBuilder();

        for (Map.Entry entry : params.entrySet()) {
            sb.append(entry.getKey() + ": " + entry.getValue());
            sb.append(System.getProperty("line.separator"));
        }

        return sb.toString();
    }

    public String get(String key) {
        if (!params.containsKey(key)) {
            return null;
        }

        return params.get(key);
    }
}
